/*
 * Stand-in for the AI real-time engine library (see IRtcEngine): the engine's events.
 */
package com.rendavel.libtencentai.interfaces

import android.os.Bundle
import com.rendavel.libtencentai.model.CustomMessage

interface IRtcEngineListener {
    /** The room was entered, [result] ms after asking. */
    fun onEnterRoom(result: Long)

    fun onExitRoom(reason: Int)

    fun onError(code: Int, message: String, extraInfo: Bundle?)

    fun onWarning(message: String?)

    fun onConnectionLost()

    fun onRemoteUserEnterRoom(userId: String?)

    fun onRemoteUserLeaveRoom(userId: String?, reason: Int)

    fun onReceiveMessage(userId: String, streamType: Int, payload: ByteArray)

    fun onCustomMessage(command: String?, message: CustomMessage?)
}
