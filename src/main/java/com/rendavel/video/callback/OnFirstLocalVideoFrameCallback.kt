package com.rendavel.video.callback

/** Told the size of the first frame the local video source produced. */
interface OnFirstLocalVideoFrameCallback {
    fun onFirstLocalVideoFrame(width: Int, height: Int)
}
