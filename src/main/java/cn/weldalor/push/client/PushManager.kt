package cn.weldalor.push.client

import cn.weldalor.im.chat.ChatManager
import com.obvalia.utils.LogEx
import org.json.JSONObject

/**
 * The app's push entry: the push channel hands each push JSON here.
 */
object PushManager {
    @JvmStatic
    fun onPushReceived(json: JSONObject) {
        ChatManager.instance().onPush(json)
    }

    /**
     * Hands a push on to the app's other push consumers; no screen of this app consumes pushes,
     * so it is only logged.
     */
    @JvmStatic
    fun dispatch(json: JSONObject) {
        LogEx.log("push: $json")
    }
}
