package com.rendavel.web.callback

/**
 * Told how an audio upload ended.
 */
interface OnAudioUploaded {
    fun onSuccess(content: String)

    fun onFailed(errMsg: String)
}
