package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.View
import android.widget.TextView
import cn.weldalor.im.voice.VoiceMessageContent
import com.obvalia.talk.baseui.utils.voice.VoicePlayer
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type

/**
 * A message row of a voice: the voice and how long it lasts. A tap plays it and marks it played,
 * and the next unread voice plays after it.
 */
class ChatMessageItemViewVoice(context: Context, type: Type, messageItem: MessageItem) :
    ChatMessageItemView(context, type, messageItem) {
    private lateinit var bubbles: List<TextView>
    private var url: String? = null

    override fun getLayoutId(): Int = R.layout.chat_item_text

    override fun initViews(rootView: View) {
        super.initViews(rootView)
        bubbles = listOf(rootView.findViewById(R.id.left)!!, rootView.findViewById(R.id.right)!!)
    }

    override fun setListeners() {
        bubbles.forEach { bubble ->
            bubble.setOnClickListener { play() }
            bubble.setOnLongClickListener(this)
        }
    }

    override fun bindContent(messageItem: MessageItem) {
        val voice = VoiceMessageContent().parse(messageItem.message.getContent())
        url = voice.url
        bubbles.forEach { it.text = context.getString(R.string.message_voice_duration, voice.voiceTime) }
    }

    private fun play() {
        VoicePlayer.instance().play(context, url ?: return)
        item.message.markReadVoice()
    }
}
