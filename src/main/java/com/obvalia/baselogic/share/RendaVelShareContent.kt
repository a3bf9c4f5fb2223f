package com.obvalia.baselogic.share

import cn.weldalor.im.chat.data.ChatMessageType
import java.io.Serializable

/**
 * Something shared into a chat: the kind of message it makes, whether it is rich text, and its
 * content.
 */
class RendaVelShareContent(
    private val type: ChatMessageType,
    private val richText: Boolean,
    private val content: String?
) : Serializable {
    fun messageType(): ChatMessageType = type

    fun isRichText(): Boolean = richText

    fun content(): String? = content
}
