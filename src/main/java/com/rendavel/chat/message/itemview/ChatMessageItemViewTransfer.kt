/*
 * Shows a money-transfer message as a left or right bubble whose amount and avatar come from a
 * JSON string in the message content. initViews looks up both sides' views, and setListeners gives
 * both bubbles long-press handling. bindLeft or bindRight then fills one side and sets a click
 * that opens the transfer detail route with the amount and a user id.
 */
package com.rendavel.chat.message.itemview

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.rendavel.chat.R
import com.rendavel.chat.message.model.MessageItem
import com.rendavel.chat.message.model.Type
import com.obvalia.account.AccountImpl
import com.obvalia.image.imageloader.ImageLoadUtil
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import org.json.JSONException
import org.json.JSONObject

/**
 * 聊天消息项视图 - 转账
 *
 * @property llLeftTransfer 左侧转账view
 * @property ivLeftTransferAvatar 左侧转账头像
 * @property tvLeftTransferMessage 左侧转账消息
 * @property tvLeftTransferAmount 左侧转账金额
 * @property llRightTransfer 右侧转账view
 * @property ivRightTransferAvatar 右侧转账头像
 * @property tvRightTransferMessage 右侧转账消息
 * @property tvRightTransferAmount 右侧转账金额
 */
class ChatMessageItemViewTransfer(context: Context, type: Type,
                                  messageItem: MessageItem)
    : ChatMessageItemView(context, type, messageItem) {
    /**
     * These lateinit fields must be assigned in initViews before setListeners or any bind touches
     * them, otherwise reading them throws.
     */
    private lateinit var llLeftTransfer: LinearLayout
    private lateinit var ivLeftTransferAvatar: ImageView
    private lateinit var tvLeftTransferMessage: TextView
    private lateinit var tvLeftTransferAmount: TextView

    private lateinit var llRightTransfer: LinearLayout
    private lateinit var ivRightTransferAvatar: ImageView
    private lateinit var tvRightTransferMessage: TextView
    private lateinit var tvRightTransferAmount: TextView

    override fun setListeners() {
        super.setListeners()
        // Both bubbles get the long-press handler whichever side the message is on, with this view
        // as the listener.
        llRightTransfer.setOnLongClickListener(this)
        llLeftTransfer.setOnLongClickListener(this)
    }

    override fun bindLeft(messageItem: MessageItem) {
        super.bindLeft(messageItem)

        try {
            val item = messageItem.message
            // If the content is not valid JSON the constructor throws, nothing below runs, and the
            // left views keep whatever they showed before.
            val message = JSONObject(item.getContent())

            tvLeftTransferMessage.text = context.getString(R.string.W0)
            // optString returns an empty string when the amount key is missing, so the label is
            // blanked instead of failing.
            tvLeftTransferAmount.text = message.optString("amount")
            ImageLoadUtil.imageLoader().displayImage(message.optString("avatar"), ivLeftTransferAvatar)
            // The listener captures the parsed object, so the click sends the amount parsed at
            // bind time together with this message's chat id.
            llLeftTransfer.setOnClickListener {
                val params = Param()
                params.put("amount", message.optString("amount"))
                params.put("userid", item.chatId())
                RouterConstants.openActivity(
                    context as? Activity,
                    "/pay/transfer/detail/activity", params
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun bindRight(messageItem: MessageItem) {
        super.bindRight(messageItem)

        try {
            // Parsing works as on the left side, and a JSONException skips the whole right-side
            // update.
            val message = JSONObject(messageItem.message.getContent())
            tvRightTransferMessage.text = context.getString(R.string.X0)
            tvRightTransferAmount.text = message.optString("amount")
            ImageLoadUtil.imageLoader().displayImage(message.optString("avatar"), ivRightTransferAvatar)
            llRightTransfer.setOnClickListener {
                val params = Param()
                params.put("amount", message.optString("amount"))
                // Unlike the left side, which passes the message's chat id, the right side passes
                // the signed-in user's id as userid.
                params.put("userid", AccountImpl.instance().getUserId())
                RouterConstants.openActivity(
                    context as? Activity,
                    "/pay/transfer/detail/activity", params
                )
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.A
    }

    /**
     * Base setup runs first, then both sides' views are looked up from the same root view.
     */
    override fun initViews(rootView: View) {
        super.initViews(rootView)
        llLeftTransfer = rootView.findViewById(R.id.M0)
        ivLeftTransferAvatar = rootView.findViewById(R.id.g0)
        tvLeftTransferMessage = rootView.findViewById(R.id.e2)
        tvLeftTransferAmount = rootView.findViewById(R.id.d2)

        llRightTransfer = rootView.findViewById(R.id.R0)
        ivRightTransferAvatar = rootView.findViewById(R.id.z0)
        tvRightTransferMessage = rootView.findViewById(R.id.E2)
        tvRightTransferAmount = rootView.findViewById(R.id.D2)
    }
}
