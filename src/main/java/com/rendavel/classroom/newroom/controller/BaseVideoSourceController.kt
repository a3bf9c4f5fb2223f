package com.rendavel.classroom.newroom.controller

import android.app.Activity
import com.rendavel.classroom.faceunity.manager.OnFaceUnityControlManager
import com.rendavel.classroom.newroom.interfaces.IVideoFrameUploader
import com.rendavel.face.interfaces.IEffectSelectListener
import com.rendavel.face.interfaces.IFaceLogListener
import com.rendavel.face.interfaces.IFaceRender
import com.rendavel.face.interfaces.ISystemErrorListener
import com.rendavel.face.render.FaceRender
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.rtc.rtc.model.RtcEngineOptions
import com.rendavel.videosource.BaseVideoSource
import com.rendavel.video.callback.OnFirstLocalVideoFrameCallback
import com.rendavel.video.callback.OpenCameraFailureCallback
import java.util.function.IntConsumer
import java.util.function.Supplier

/**
 * The room's local video source and face renderer, kept in the room's fields through a
 * [VideoSourceState].
 */
object BaseVideoSourceController {
    /** Video sizes are multiples of this, as encoders take them. */
    private const val SIZE_ALIGN = 16

    /** Reads and writes the room's video source and face renderer. */
    interface VideoSourceState {
        var videoSource: BaseVideoSource?
        var faceRender: IFaceRender?
    }

    class FaceRenderParams(
        val activity: Activity,
        val state: VideoSourceState,
        val isLocal: Boolean,
        val frameUploader: IVideoFrameUploader?,
        val effectSelectListener: IEffectSelectListener?,
        val systemErrorListener: ISystemErrorListener?,
        val faceLogListener: IFaceLogListener?,
        val faceUnityManager: Supplier<OnFaceUnityControlManager?>?,
    )

    class VideoSourceParams(
        val activity: Activity,
        val state: VideoSourceState,
        val options: RtcEngineOptions?,
        val engine: RTCEngine?,
        val selfUserId: Long,
        val openCameraFailureCallback: OpenCameraFailureCallback?,
        val firstFrameCallback: OnFirstLocalVideoFrameCallback?,
    )

    /** The room's face renderer, made (logging to the room's listener) when it has none. */
    @JvmStatic
    fun createFaceRender(params: FaceRenderParams): IFaceRender {
        params.state.faceRender?.let { return it }
        val render = FaceRender(params.isLocal, params.systemErrorListener)
        render.setListener(params.faceLogListener)
        params.state.faceRender = render
        return render
    }

    /**
     * Makes the room's video source of the options' size (when it has none) and starts the local
     * video from it; nothing without an engine. The source tells the first frame and a camera that
     * failed to open to the params' callbacks.
     */
    @JvmStatic
    fun start(params: VideoSourceParams) {
        val engine = params.engine ?: return
        val options = params.options ?: RtcEngineOptions()
        val source = params.state.videoSource?.takeUnless { it.isReleased }
            ?: BaseVideoSource(params.activity, options.videoWidth, options.videoHeight, options.fps)
                .also { params.state.videoSource = it }
        source.setCallbacks(params.firstFrameCallback, params.openCameraFailureCallback)
        engine.startVideoSource(source)
    }

    @JvmStatic
    fun release(state: VideoSourceState) {
        state.videoSource?.release()
        state.videoSource = null
    }

    /**
     * The page's room state, on the main thread: with [switchLocalVideo] set, a [currentState]
     * above 0 starts the local video and 0 or less stops it; a [width] above 0 scales the local
     * video to it.
     */
    @JvmStatic
    fun updateRoomState(activity: Activity, engine: RTCEngine?, state: VideoSourceState, currentState: Int, switchLocalVideo: Boolean, width: Int) {
        activity.runOnUiThread {
            if (width > 0) {
                state.videoSource?.setOutputWidth(width)
            }
            if (switchLocalVideo && engine != null) {
                if (currentState > 0) engine.startLocalVideo() else engine.stopLocalVideo()
            }
        }
    }

    /** Hands [adjusted] the [size] rounded down to a multiple of 16 (at least 16); nothing for 0 or less. */
    @JvmStatic
    fun updateVideoSize(state: Int, size: Int, adjusted: IntConsumer) {
        if (size > 0) {
            adjusted.accept((size / SIZE_ALIGN * SIZE_ALIGN).coerceAtLeast(SIZE_ALIGN))
        }
    }
}
