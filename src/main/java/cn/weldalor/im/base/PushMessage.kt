package cn.weldalor.im.base

import cn.weldalor.im.chat.ChatMessage
import org.json.JSONObject

/**
 * A push as the IM reads it: an IM push (`type` 1) may carry a chat message as `msg`.
 */
class PushMessage {
    var isValid = false
        private set
    var chatMessage: ChatMessage? = null
        private set

    fun parse(json: JSONObject) {
        isValid = json.optInt("type") == 1
        chatMessage = json.optJSONObject("msg")?.let { ChatMessage.fromJson(it) }
    }
}
