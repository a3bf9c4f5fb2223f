/*
 * Builds chat rows by hand and checks which view each message type binds to, what the rows show
 * and where tapping them leads. It inserts a received transfer (mtype 7) and a video (mtype 4)
 * into chat 20002 and adds a local tip, then wraps the chat in ChatMessageItemList and
 * ChatMessageRecyclerAdapter. One view holder is created and bound per position, with the activity
 * serving as context. The transfer and video rows are then clicked, and the screens they start are
 * built with Robolectric and read.
 */
package com.rendavel.chat.message.itemview

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.image.MemberInfo
import com.rendavel.chat.R
import com.rendavel.chat.message.ChatMessageRecyclerAdapter
import com.rendavel.chat.message.model.ChatMessageItemList
import com.rendavel.chat.message.model.Type
import com.rendavel.chat.message.utils.MessageUtils
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import com.rendavel.media.VideoPlayActivity
import com.obvalia.pay.TransferDetailActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MessageItemViewsTest : AppTest() {

    @Test
    fun eachMessageGetsItsRow() {
        val activity = Robolectric.buildActivity(JuniorMainPortraitActivity::class.java).setup().get()
        val chat = ChatManager.instance().getChat(ChatInfo(ChatType.kSingleChat, 20002))!!
        // Waits until history loading has finished, so the inserted messages are the only items.
        await { !chat.hasMoreMessages() }
        // ct is set equal to msgId, so message 1 sorts before message 2.
        fun received(msgId: Long, mtype: Int, content: String) = chat.insertMessage(ChatMessage.fromJson(JSONObject()
            .put("ctype", 1).put("msgid", msgId).put("mtype", mtype).put("ct", msgId).put("chat_id", 20002).put("content", content)))
        received(1, 7, """{"amount": "12.50", "avatar": ""}""")
        received(2, 4, """{"url": "v.mp4", "duration": 65, "width": 1280, "height": 720, "poster": {"tiny": {"url": "", "w": 320, "h": 180}}}""")
        MessageUtils.sendLocalTip(chat, "lesson starts soon")
        val list = ChatMessageItemList(chat, true)
        // onListUpdate() is called before itemCount is read, so the adapter reflects the three
        // items.
        val adapter = ChatMessageRecyclerAdapter(activity, list, Type.kInChat).apply { onListUpdate() }
        val rows = (0 until adapter.itemCount).map { position ->
            adapter.onCreateViewHolder(FrameLayout(activity), 0).also { adapter.onBindViewHolder(it, position) }.frame.getChildAt(0)
        }
        assertEquals(listOf(ChatMessageItemViewTransfer::class.java, ChatMessageItemViewVideo::class.java, ChatMessageItemViewTip::class.java),
            rows.map { it.javaClass })
        assertEquals(listOf(activity.getString(R.string.W0), "12.50"), listOf(R.id.e2, R.id.d2).map { rows[0].findViewById<TextView>(it)!!.text.toString() })
        // 65 seconds is shown as minutes and seconds, 1:05.
        assertEquals("1:05", rows[1].findViewById<TextView>(R.id.h2)!!.text.toString())
        val bubble = rows[1].findViewById<View>(R.id.u)!!.layoutParams
        // 160 dp converted to pixels and rounded. The height follows the tiny poster's 320x180
        // ratio; at density 1.0 that gives 160 by 90.
        val width = (160 * activity.resources.displayMetrics.density + 0.5f).toInt()
        assertEquals(listOf(width, width * 180 / 320), listOf(bubble.width, bubble.height))
        assertEquals("lesson starts soon", rows[2].findViewById<TextView>(R.id.K2)!!.text.toString())
        // Reads the text of each child of the screen's first content view group. It assumes every
        // child is a TextView.
        fun texts(screen: android.app.Activity) = (screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.view.ViewGroup)
            .let { group -> (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() } }
        // Registers the sender's name so the transfer detail screen can show "Teacher Li" next to
        // the amount.
        MemberInfoManager.instance().addMemberInfo(MemberInfo().parse(JSONObject().put("id", 20002).put("name", "Teacher Li")), false)
        rows[0].findViewById<View>(R.id.M0)!!.performClick()
        assertEquals(listOf("12.50", "Teacher Li"), texts(Robolectric.buildActivity(TransferDetailActivity::class.java, awaitStartedActivity()!!).setup().get()))
        rows[1].findViewById<View>(R.id.u)!!.performClick()
        val video = Robolectric.buildActivity(VideoPlayActivity::class.java, awaitStartedActivity()!!).setup().get()
        val player = video.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as android.widget.VideoView
        // The video screen plays the URL taken from the message content as given.
        assertEquals("v.mp4", org.robolectric.Shadows.shadowOf(player).videoURIString)
    }
}
