/*
 * Processes one raw push payload for a chat. It parses the payload, delivers a new chat message
 * under the manager's mutex, then dispatches the payload to the push client and asks the manager
 * to fetch messages.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.base.PushMessage
import cn.weldalor.push.client.PushManager
import com.obvalia.account.AccountImpl
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class PushMessageHandler(private val jsonObject: JSONObject,
                                  private val manager: ChatManager,
                                  private val chatId: Long) {
    suspend fun run() {
        val message = PushMessage()
        message.parse(jsonObject)
        // Invalid payloads skip delivery but are still dispatched and still trigger a fetch.
        if (!message.isValid) {
            PushManager.dispatch(jsonObject)
            manager.requestMessages()
            return
        }

        val chatMessage = message.chatMessage ?: return

        manager.mutex.withLock {
            // A message counts as new when its id is unset (0 or below) or above maxMessageId;
            // with maxMessageId 50, id 50 is dropped and id 51 is delivered.
            if (chatId > 0 && AccountImpl.instance().userId == chatId && (chatMessage.getMsgId() <= 0 || chatMessage.getMsgId() > manager.maxMessageId)) {
                ChatManager.runReceivedMessageList(manager, 0L,
                        mutableListOf(chatMessage), Long.MIN_VALUE, chatId)
            }
        }

        PushManager.dispatch(jsonObject)
        manager.requestMessages()
    }
}
