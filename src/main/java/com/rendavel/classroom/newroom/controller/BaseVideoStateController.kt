package com.rendavel.classroom.newroom.controller

import android.view.Window
import android.view.WindowManager
import com.rendavel.rtc.rtc.RTCEngine
import com.rendavel.videosource.BaseVideoSource

/**
 * Turns the local and remote video on and off for the room, and keeps the local video off while
 * the room is in the background: a local video that was on when the room paused is turned on
 * again when it resumes. The screen is kept on while the room is shown.
 */
class BaseVideoStateController {
    private var pausing = false
    private var restoring = false
    private var onWhenPaused = false

    /** Lets the screen turn off and runs [disableVideo], which turns the local video off. */
    fun onPause(window: Window?, disableVideo: Runnable) {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        pausing = true
        try {
            disableVideo.run()
        } finally {
            pausing = false
        }
    }

    /** Keeps the screen on and runs [enableVideo] when the local video was on at the pause. */
    fun onResume(window: Window?, enableVideo: Runnable) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (!onWhenPaused) {
            return
        }
        onWhenPaused = false
        restoring = true
        try {
            enableVideo.run()
        } finally {
            restoring = false
        }
    }

    /**
     * Turns [uid]'s video on or off: a remote user's by receiving it or not; the local one, which
     * opens only with a ready camera and a video source, through the engine (the camera and the
     * video the room gets) when [updateState], else the camera alone. The local video turned on
     * again at resume runs [onRestored]. -1 without an engine or when refused.
     */
    fun setVideoEnabled(
        selfUserId: Long,
        uid: Long,
        open: Boolean,
        updateState: Boolean,
        engine: RTCEngine?,
        videoSource: BaseVideoSource?,
        cameraReady: Boolean,
        onRestored: Runnable?,
    ): Int {
        engine ?: return -1
        if (uid != selfUserId) {
            return engine.muteRemoteVideo(uid, !open)
        }
        if (pausing) {
            onWhenPaused = videoSource?.isStarted == true
        }
        if (open && (!cameraReady || videoSource == null)) {
            return -1
        }
        val code = when {
            updateState && open -> engine.startLocalVideo()
            updateState -> engine.stopLocalVideo()
            open -> videoSource?.start() ?: -1
            else -> 0.also { videoSource?.stop() }
        }
        if (code == 0 && open && restoring) {
            onRestored?.run()
        }
        return code
    }
}
