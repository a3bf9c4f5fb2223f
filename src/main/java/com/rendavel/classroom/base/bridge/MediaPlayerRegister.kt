package com.rendavel.classroom.base.bridge

import com.rendavel.web.IWebBridge
import org.json.JSONObject

/**
 * Tells the page how the media it asked to play is going: each change of state and the progress
 * (a playback position in ms with the percentage played), and a failed URL.
 */
class MediaPlayerRegister private constructor() : BridgeRegister() {
    fun register(bridge: IWebBridge) {
        attach(bridge)
    }

    fun notifyStateChanged(startTime: Long, progress: Int) {
        send("mediaPlayerStateChanged", JSONObject().put("startTime", startTime).put("progress", progress))
    }

    fun notifyError(time: Long, url: String?) {
        send("mediaPlayerError", JSONObject().put("time", time).put("url", url ?: ""))
    }

    fun notifyProgress(time: Long, progress: Int) {
        send("mediaPlayerProgress", JSONObject().put("time", time).put("progress", progress))
    }

    companion object {
        private val instance = MediaPlayerRegister()

        @JvmStatic
        fun getInstance(): MediaPlayerRegister = instance
    }
}
