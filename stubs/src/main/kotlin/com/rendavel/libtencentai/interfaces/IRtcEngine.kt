/*
 * Stand-in for the Tencent-based AI real-time engine library, which this build does not have: it
 * enters and leaves rooms at once and keeps what it is sent, for the AI classroom to run.
 */
package com.rendavel.libtencentai.interfaces

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.rendavel.libtencentai.model.RtcEngineParams

/**
 * A real-time room with an AI teacher: the user enters it, sends commands and messages, and turns
 * the local video on and off; the [IRtcEngineListener] hears what happens.
 */
interface IRtcEngine {
    fun setListener(listener: IRtcEngineListener?)

    fun enterRoom(params: RtcEngineParams)

    fun exitRoom()

    fun sendMessage(message: String)

    fun sendCommand(command: String)

    fun sendCustomMessage(code: Int, message: String?)

    fun startLocalVideo()

    fun stopLocalVideo()

    companion object {
        fun create(context: Context): IRtcEngine = LocalRtcEngine()
    }
}

/**
 * The stand-in engine: entering answers with the time it took, leaving a room it is in answers 0,
 * and what is sent in the room is kept in [sent] ("message:", "command:", "custom:<code>:").
 */
class LocalRtcEngine : IRtcEngine {
    private val main = Handler(Looper.getMainLooper())
    private var listener: IRtcEngineListener? = null
    var room: RtcEngineParams? = null
        private set
    var localVideo = false
        private set
    val sent = ArrayList<String>()

    override fun setListener(listener: IRtcEngineListener?) {
        this.listener = listener
    }

    override fun enterRoom(params: RtcEngineParams) {
        val start = SystemClock.elapsedRealtime()
        room = params
        main.post { listener?.onEnterRoom(SystemClock.elapsedRealtime() - start) }
    }

    override fun exitRoom() {
        room ?: return
        room = null
        localVideo = false
        main.post { listener?.onExitRoom(0) }
    }

    override fun sendMessage(message: String) = send("message:$message")

    override fun sendCommand(command: String) = send("command:$command")

    override fun sendCustomMessage(code: Int, message: String?) = send("custom:$code:${message ?: ""}")

    override fun startLocalVideo() {
        localVideo = room != null
    }

    override fun stopLocalVideo() {
        localVideo = false
    }

    private fun send(what: String) {
        if (room != null) {
            sent.add(what)
        }
    }
}
