/*
 * Adapts a ChatMessageItemList to a RecyclerView. Every holder is an empty FrameLayout. On each
 * bind, the adapter releases the row view in it, then creates and binds a fresh
 * ChatMessageItemView for the item's message type. The adapter keeps no copy of the list, so its
 * owner calls onListUpdate after changing it, and all rows are redrawn.
 */
package com.rendavel.chat.message

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import cn.weldalor.im.chat.data.ChatMessageType
import com.rendavel.chat.message.itemview.ChatMessageItemView
import com.rendavel.chat.message.itemview.ChatMessageItemViewText
import com.rendavel.chat.message.itemview.ChatMessageItemViewTip
import com.rendavel.chat.message.itemview.ChatMessageItemViewTransfer
import com.rendavel.chat.message.itemview.ChatMessageItemViewVideo
import com.rendavel.chat.message.itemview.ChatMessageItemViewVoice
import com.rendavel.chat.message.model.ChatMessageItemList
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type

/**
 * The rows of a chat screen, one per item of its list, each a row view for its kind of message.
 */
class ChatMessageRecyclerAdapter(private val context: Context, private val list: ChatMessageItemList,
                                 private val type: Type) : RecyclerView.Adapter<ChatMessageRecyclerAdapter.Holder>() {
    class Holder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    private var activity: Activity? = null

    /** The screen the rows open their pages from. */
    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    /** Takes the list as it now stands. */
    fun onListUpdate() {
        notifyDataSetChanged()
    }

    /**
     * Read from the list on every call, so it matches the list as it now stands.
     */
    override fun getItemCount(): Int = list.itemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list.itemAt(position)
        (holder.frame.getChildAt(0) as? ChatMessageItemView)?.release()
        holder.frame.removeAllViews()
        holder.frame.addView(createView(item).apply { bind(item) })
    }

    private fun createView(item: MessageItem): ChatMessageItemView {
        // Once setActivity has been called, the activity is used instead of the constructor
        // context.
        val context = activity ?: context
        // Tip, transfer, video and voice messages get their own views; every other type falls to
        // the text view.
        return when (item.message.getMessageType()) {
            ChatMessageType.kTip -> ChatMessageItemViewTip(context, type, item)
            ChatMessageType.kTransfer -> ChatMessageItemViewTransfer(context, type, item)
            ChatMessageType.kVideo -> ChatMessageItemViewVideo(context, type, item)
            ChatMessageType.kVoice -> ChatMessageItemViewVoice(context, type, item)
            else -> ChatMessageItemViewText(context, type, item)
        }
    }
}
