package cn.weldalor.im.chat

import android.content.Context
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.group.GroupManager
import cn.weldalor.im.chat.utils.MemberInfoManager
import java.io.Serializable

/**
 * A conversation: its type, its id (the peer's for a single chat, the group's otherwise), its
 * newest message, the messages not yet seen, the draft left in it and whether it is pinned.
 */
class ChatInfo(val chatType: ChatType, val chatId: Long) : Serializable {
    val id: Long
        get() = chatId
    var lastMessage: ChatMessage? = null
    var unreadCount = 0
    var draft: String? = null
    var isTop = false

    /**
     * The group's name, or the peer's nickname, or else the id.
     */
    fun displayName(context: Context): String {
        val name = if (chatType == ChatType.kGroupChat) GroupManager.instance().getGroup(chatId).name
        else MemberInfoManager.instance().getMemberInfo(chatId).nickname
        return name.ifEmpty { chatId.toString() }
    }
}
