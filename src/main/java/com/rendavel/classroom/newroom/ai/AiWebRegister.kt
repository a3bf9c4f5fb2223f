package com.rendavel.classroom.newroom.ai

import com.rendavel.classroom.newroom.interfaces.IAiWebRegister
import com.rendavel.web.IWebBridge
import org.json.JSONObject

/**
 * The AI classroom's page calls on its bridge ("ai..." methods), handed to the [IAiWebRegister]
 * listener, and the AI room's events sent back to the page.
 */
object AiWebRegister {
    private var bridge: IWebBridge? = null
    private var listener: IAiWebRegister? = null

    fun registerBridge(bridge: IWebBridge) {
        this.bridge = bridge
        on("aiEnterRoom") { it.enterRoom(data.optInt("uid"), data.optString("userId"), data.optString("userName"), data.optString("role")) }
        on("aiExitRoom") { it.exitRoom() }
        on("aiSendCommand") { it.sendCommand(data.optString("cmd"), data.optBoolean("isMessage")) }
        on("aiSendCustomMessage") { it.sendCustomMessage(data.optInt("code"), data.optString("msg")) }
        on("aiSwitchLocalVideo") { it.switchLocalVideo(data.optBoolean("start")) }
        on("aiShowVideoPreview") {
            it.showVideoPreview(data.optInt("left"), data.optInt("top"), data.optInt("width"), data.optInt("height"))
        }
        on("aiStartVideoPreview") { it.onStartVideoPreview() }
        on("aiStopVideoPreview") { it.onStopVideoPreview() }
        on("aiTakePhoto") { it.onTakePhoto() }
    }

    fun setListener(listener: IAiWebRegister?) {
        this.listener = listener
    }

    /** The room was entered, [result] ms after asking. */
    fun notifyEnterRoom(result: Long) = send("aiEnterRoom", JSONObject().put("result", result))

    fun notifyExitRoom(code: Long) = send("aiExitRoom", JSONObject().put("code", code))

    fun notifyMessage(streamType: Int, message: String) =
        send("aiMessage", JSONObject().put("streamType", streamType).put("message", message))

    /** A user of the room [action]: "enter" or "leave". */
    fun notifyRemoteUser(userId: String, action: String) =
        send("aiRemoteUser", JSONObject().put("userId", userId).put("action", action))

    private class Call(val data: JSONObject)

    /** Takes the page's [method], answered with {} once the listener has it. */
    private fun on(method: String, action: Call.(IAiWebRegister) -> Unit) {
        bridge?.register(method) { data, reply ->
            listener?.let { Call(data).action(it) }
            reply.answer(JSONObject())
        }
    }

    private fun send(name: String, data: JSONObject) {
        bridge?.notify(name, data)
    }
}
