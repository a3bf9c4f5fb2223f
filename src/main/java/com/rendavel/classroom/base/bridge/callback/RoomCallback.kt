/*
 * Declares the room operations callers can invoke: reading and changing room state, joining and
 * exiting, sending params, and choosing the audio route.
 */
package com.rendavel.classroom.base.bridge.callback

import com.rendavel.web.callback.Callback
import com.obvalia.log.Param

interface RoomCallback {
    fun fetchRoomState(callback: Callback)

    fun requestRoomAction(action: Int, callback: Callback)

    fun sendRoomParams(params: Param)

    fun exitRoom()

    fun joinRoom(param: JoinRoomParams, callback: Callback)

    fun updateRoomState(currentState: Int, switchLocalVideo: Boolean, width: Int)

    fun setAudioRoute(route: Int)
}
