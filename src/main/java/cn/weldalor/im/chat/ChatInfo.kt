package cn.weldalor.im.chat

import cn.weldalor.im.chat.data.ChatType
import java.io.Serializable

/**
 * A conversation: its type, its id (the peer's for a single chat, the group's otherwise) and its
 * newest message.
 */
class ChatInfo(val chatType: ChatType, val chatId: Long) : Serializable {
    var lastMessage: ChatMessage? = null
}
