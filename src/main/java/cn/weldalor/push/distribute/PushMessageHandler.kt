package cn.weldalor.push.distribute

import org.json.JSONObject

/**
 * The shapes of the consumers a push is handed to by its type.
 */
object PushMessageHandler {
    /** Hears a push of the given type, with its body. */
    interface MessageHandler {
        fun onMessage(type: Int, message: JSONObject?)
    }
}
