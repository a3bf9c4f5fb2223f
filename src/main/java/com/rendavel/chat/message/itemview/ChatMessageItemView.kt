package com.rendavel.chat.message.itemview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type

/**
 * A message row. Its layout has the received side (`left`) and the sent side (`right`); the row
 * shows the side of its message, then the message itself.
 */
abstract class ChatMessageItemView(context: Context, protected val type: Type, messageItem: MessageItem) :
    FrameLayout(context), View.OnLongClickListener {
    private var left: View? = null
    private var right: View? = null
    private var item = messageItem
    private var laidOut = false

    abstract fun getLayoutId(): Int

    open fun initViews(rootView: View) {
        left = rootView.findViewById(R.id.left)
        right = rootView.findViewById(R.id.right)
    }

    open fun setListeners() {}

    /** Shows a received message. */
    open fun bindLeft(messageItem: MessageItem) {
        left?.visibility = VISIBLE
        right?.visibility = GONE
    }

    /** Shows a sent message. */
    open fun bindRight(messageItem: MessageItem) {
        left?.visibility = GONE
        right?.visibility = VISIBLE
    }

    open fun bindContent(messageItem: MessageItem) {}

    open fun release() {}

    /** A row has no menu of its own. */
    override fun onLongClick(v: View): Boolean = false

    /**
     * Shows the message, laying the row out the first time.
     */
    fun bind(messageItem: MessageItem = item) {
        item = messageItem
        if (!laidOut) {
            laidOut = true
            initViews(LayoutInflater.from(context).inflate(getLayoutId(), this, true))
            setListeners()
        }
        if (messageItem.message.isSend()) bindRight(messageItem) else bindLeft(messageItem)
        bindContent(messageItem)
    }
}
