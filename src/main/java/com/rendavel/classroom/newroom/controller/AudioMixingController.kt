package com.rendavel.classroom.newroom.controller

import com.rendavel.classroom.base.bridge.WebBridgeRegister
import com.rendavel.rtc.callback.RtcCallback
import com.rendavel.rtc.rtc.RTCEngine
import org.json.JSONObject
import java.util.function.Supplier

/**
 * The room's music track: tells the page each state and the end the engine reports, and answers
 * the page's start once its track ends (0), is replaced (0), is stopped (0) or fails (-1). The
 * engine and the register are read at each call, as the room replaces them.
 */
class AudioMixingController(
    private val engine: Supplier<RTCEngine?>,
    private val register: Supplier<WebBridgeRegister?>,
) {
    private var pending: RtcCallback? = null
    private var url: String? = null

    /** A track at [url] started; [callback] is answered when it ends. */
    fun onStarted(url: String, callback: RtcCallback?) {
        answer(0)
        this.url = url
        pending = callback
    }

    /** One of RTCEngine's AUDIO_MIXING_STATE_ values; stopped without an engine. */
    fun getState(): Int = engine.get()?.getAudioMixingState() ?: RTCEngine.AUDIO_MIXING_STATE_STOPPED

    fun onStateChanged(state: Int, reason: Int) {
        register.get()?.notifyAudioMixingStateChanged(state, reason)
        when (state) {
            RTCEngine.AUDIO_MIXING_STATE_STOPPED -> answer(0)
            RTCEngine.AUDIO_MIXING_STATE_FAILED -> answer(-1)
        }
    }

    fun onFinished() {
        register.get()?.notifyAudioMixingFinished()
        answer(0)
    }

    /** Stops the track; its start is left unanswered, as the room is closing. */
    fun release() {
        pending = null
        url = null
        engine.get()?.stopAudioMixing()
    }

    private fun answer(code: Int) {
        val callback = pending ?: return
        pending = null
        callback.onResult(code, JSONObject().put("url", url))
    }
}
