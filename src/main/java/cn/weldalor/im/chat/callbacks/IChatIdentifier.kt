package cn.weldalor.im.chat.callbacks

import cn.weldalor.im.chat.data.ChatType

/**
 * Names a conversation: its type and its id.
 */
interface IChatIdentifier {
    fun chatType(): ChatType

    fun chatId(): Long
}
