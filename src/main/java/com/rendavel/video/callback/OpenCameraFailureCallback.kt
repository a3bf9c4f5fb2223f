package com.rendavel.video.callback

/**
 * Told that the camera could not be opened, so it may be restarted; the answer is whether the
 * restart went.
 */
interface OpenCameraFailureCallback {
    fun restartCamera(enable: Boolean): Boolean
}
