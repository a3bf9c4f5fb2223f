/*
 * Shows a tip message as a single text view: initViews looks it up and bindContent fills it with
 * the message text, while bindLeft and release have empty bodies.
 */
package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.View
import android.widget.TextView
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type

/**
 * 聊天消息项视图 - 提示
 *
 * @property tvMessage 消息文本控件
 */
class ChatMessageItemViewTip(context: Context, type: Type,
                             messageItem: MessageItem)
    : ChatMessageItemView(context, type, messageItem) {
    private var tvMessage: TextView? = null

    override fun bindLeft(messageItem: MessageItem) {

    }

    override fun getLayoutId(): Int {
        return R.layout.z
    }

    override fun initViews(rootView: View) {
        tvMessage = rootView.findViewById(R.id.K2)
    }

    override fun bindContent(messageItem: MessageItem) {
        // tvMessage is set only in initViews, so that must run first or the !! throws.
        tvMessage!!.text = messageItem.text
    }

    override fun release() {

    }

}
