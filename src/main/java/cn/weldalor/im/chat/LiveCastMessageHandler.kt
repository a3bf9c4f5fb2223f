/*
 * Handles one live cast push for a chat. For type 9001 it refreshes cached peer member info,
 * parses the embedded message and passes it, under the manager's mutex, to the received-message
 * path. All other types are ignored.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.AccountImpl
import com.obvalia.account.image.MemberInfo
import com.obvalia.utils.LogEx
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject

internal class LiveCastMessageHandler(private val type: Int,
                                      private val jsonObject: JSONObject,
                                      private val manager: ChatManager,
                                      private val chatId: Long) {

    suspend fun run() {
        when(type) {
            // livecast push message type
            9001 -> {
                LogEx.log("livecast push message: ${jsonObject}")

                // Peer info is optional; when present it updates the member cache even if the
                // message below is missing or cannot be parsed.
                val peerInfo = jsonObject.optJSONObject("peerinfo")
                if (null != peerInfo) {
                    val memberInfo = MemberInfo().parse(peerInfo)
                    MemberInfoManager.getInstance().updateMemberInfo(memberInfo)
                }
                val msgJson = jsonObject.optJSONObject("msg") ?: return
                val message = ChatMessage.fromJson(msgJson) ?: return
                manager.mutex.withLock {
                    // Delivered only when chatId is positive and equals the current account's user
                    // id, so a chatId of 0 or another user's id drops the message.
                    if (chatId > 0 && AccountImpl.instance().userId == chatId) {
                        ChatManager.runReceivedMessages(manager,
                                mutableListOf(message), 0L, chatId)
                    }
                }
            }
            else -> return
        }
    }

}
