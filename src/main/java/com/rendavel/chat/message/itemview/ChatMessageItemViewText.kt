/*
 * Shows a text message, and stands in a label for picture, voice and video messages. The base
 * `bind` inflates `chat_item_text` once and calls `initViews` and then `setListeners`. On every
 * bind it calls `bindContent`, after the base has chosen which side is visible.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.View
import cn.weldalor.im.chat.data.ChatMessageType
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.widgets.LinkTextView

/**
 * A message row of text: the message's text, its links and phone numbers clickable, or what kind
 * of message it is.
 */
class ChatMessageItemViewText(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
    private lateinit var leftText: LinkTextView
    private lateinit var rightText: LinkTextView

    override fun getLayoutId(): Int = R.layout.chat_item_text

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        // The layout must hold `LinkTextView`s with the ids `left` and `right`; if either is
        // missing, the `!!` throws on the first bind.
        leftText = rootView.findViewById<LinkTextView>(R.id.left)!!
        rightText = rootView.findViewById<LinkTextView>(R.id.right)!!
    }

    override fun setListeners() {
        // A long press on either bubble goes to the base `onLongClick`, which offers delete, and
        // resend for a failed message.
        leftText.setOnLongClickListener(this)
        rightText.setOnLongClickListener(this)
    }

    override fun bindContent(messageItem: MessageItem) {
        // For example, a `kVoice` message shows the `message_voice` string instead of its content;
        // every other type shows the item's display text.
        val text = when (messageItem.message.getMessageType()) {
            ChatMessageType.kPicture -> context.getString(R.string.message_picture)
            ChatMessageType.kVoice -> context.getString(R.string.message_voice)
            ChatMessageType.kVideo -> context.getString(R.string.message_video)
            else -> messageItem.text
        }
        // Both sides get the same text because the base decides which one is visible. A null text
        // shows as empty.
        leftText.setClickableText(text?.toString() ?: "", true)
        rightText.setClickableText(text?.toString() ?: "", true)
    }
}
