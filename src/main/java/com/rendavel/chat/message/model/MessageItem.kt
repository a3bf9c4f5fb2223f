package com.rendavel.chat.message.model

import cn.weldalor.im.chat.ChatMessage

/**
 * A row of the chat: its message, and the text it shows.
 */
class MessageItem(val message: ChatMessage) {
    val text: CharSequence?
        get() = message.getDisplayContent()
}
