package com.rendavel.videosource

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.rendavel.video.callback.OnFirstLocalVideoFrameCallback
import com.rendavel.video.callback.OpenCameraFailureCallback

/**
 * Stand-in for the video SDK's camera source, which this build does not have. Starting it "opens"
 * the camera when the app holds the CAMERA permission and reports the first frame (of the set
 * size) one frame time later; without the permission it tells the [OpenCameraFailureCallback]
 * once, until a start goes through again. It produces no pictures.
 */
open class BaseVideoSource(context: Context, width: Int, height: Int, val fps: Int) {
    private val context = context.applicationContext
    private val handler = Handler(Looper.getMainLooper())
    private var firstFrameCallback: OnFirstLocalVideoFrameCallback? = null
    private var failureCallback: OpenCameraFailureCallback? = null
    private var failureReported = false
    private val firstFrame = Runnable { firstFrameCallback?.onFirstLocalVideoFrame(this.width, this.height) }

    var width = width
        private set
    var height = height
        private set
    var isStarted = false
        private set
    var isReleased = false
        private set
    var useFrontCamera = true
        private set

    fun setCallbacks(firstFrame: OnFirstLocalVideoFrameCallback?, failure: OpenCameraFailureCallback?) {
        firstFrameCallback = firstFrame
        failureCallback = failure
    }

    /** 0 when the camera is open; -1 when released or the camera can't open. */
    fun start(): Int {
        if (isReleased) {
            return -1
        }
        if (isStarted) {
            return 0
        }
        if (context.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!failureReported) {
                failureReported = true
                handler.post { failureCallback?.restartCamera(true) }
            }
            return -1
        }
        failureReported = false
        isStarted = true
        handler.postDelayed(firstFrame, 1000L / fps.coerceAtLeast(1))
        return 0
    }

    fun stop() {
        isStarted = false
        handler.removeCallbacks(firstFrame)
    }

    fun release() {
        stop()
        isReleased = true
        setCallbacks(null, null)
    }

    fun switchCamera(useFront: Boolean): Int {
        if (isReleased) {
            return -1
        }
        useFrontCamera = useFront
        return 0
    }

    /** Scales the frames to [width], keeping their shape; nothing for a width of 0 or less. */
    fun setOutputWidth(width: Int) {
        if (width > 0 && this.width > 0) {
            height = (height.toLong() * width / this.width).toInt()
            this.width = width
        }
    }
}
