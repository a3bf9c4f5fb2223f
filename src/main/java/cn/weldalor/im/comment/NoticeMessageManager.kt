package cn.weldalor.im.comment

import cn.weldalor.im.chat.data.ChatMessageType

/**
 * Notices are messages that land in the one notice conversation rather than a chat.
 */
class NoticeMessageManager private constructor() {
    /** No message type of this app is a notice. */
    fun isNoticeMessageType(type: ChatMessageType): Boolean = false

    companion object {
        private val instance = NoticeMessageManager()

        @JvmStatic
        fun instance() = instance
    }
}
