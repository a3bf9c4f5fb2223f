package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.weldalor.im.chat.data.ChatMessageType
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type

/**
 * A message row of text: the message's text, or what kind of message it is.
 */
class ChatMessageItemViewText(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
    private lateinit var leftText: TextView
    private lateinit var rightText: TextView

    override fun getLayoutId(): Int = R.layout.chat_item_text

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        leftText = rootView.findViewById<TextView>(R.id.left)!!
        rightText = rootView.findViewById<TextView>(R.id.right)!!
    }

    override fun bindContent(messageItem: MessageItem) {
        val text = when (messageItem.message.getMessageType()) {
            ChatMessageType.kPicture -> context.getString(R.string.message_picture)
            ChatMessageType.kVoice -> context.getString(R.string.message_voice)
            ChatMessageType.kVideo -> context.getString(R.string.message_video)
            else -> messageItem.text
        }
        leftText.text = text
        rightText.text = text
    }
}
