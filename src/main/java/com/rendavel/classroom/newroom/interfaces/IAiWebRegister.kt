package com.rendavel.classroom.newroom.interfaces

/**
 * What the AI classroom's page asks of the room: entering and leaving the AI room, sending it
 * commands and messages, the local video, and the camera preview over the page.
 */
interface IAiWebRegister {
    fun enterRoom(uid: Int, userId: String, userName: String, role: String)

    fun exitRoom()

    fun sendCommand(cmd: String, isMessage: Boolean)

    fun sendCustomMessage(code: Int, msg: String?)

    fun switchLocalVideo(start: Boolean)

    fun showVideoPreview(leftMargin: Int, topMargin: Int, width: Int, height: Int)

    fun onStartVideoPreview()

    fun onStopVideoPreview()

    fun onTakePhoto()
}
