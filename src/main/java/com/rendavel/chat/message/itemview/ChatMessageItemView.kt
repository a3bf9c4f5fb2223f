package com.rendavel.chat.message.itemview

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.Status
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
    protected var item = messageItem
        private set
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

    /**
     * A long press offers the chat's actions on the message: delete, and resend when it failed.
     */
    override fun onLongClick(v: View): Boolean {
        val message = item.message
        val chat = ChatManager.instance().let { it.getChat(it.chatInfo(message.chatType(), message.chatId())) } ?: return false
        val actions = listOfNotNull(R.string.message_delete, R.string.message_resend.takeIf { message.getStatus() == Status.FAILED })
        AlertDialog.Builder(context).setItems(actions.map { context.getString(it) }.toTypedArray()) { _, which ->
            if (actions[which] == R.string.message_delete) chat.deleteMessage(message) else chat.resendMessage(message)
        }.show()
        return true
    }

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
