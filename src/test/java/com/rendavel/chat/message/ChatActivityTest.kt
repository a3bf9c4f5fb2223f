/*
 * Drives ChatActivity through Robolectric against the test backend. It checks what the user sees
 * and what reaches the server: route opening, title and draft, sending, mentions, long-press
 * menus, older history, group announcements and membership, official accounts, shares and input
 * modes. Every screen built by open is recorded in screens and torn down after the test. Server
 * state is seeded with backend helpers and read back through serverContents, while settings switch
 * the account, app kind and host mid-test.
 */
package com.rendavel.chat.message

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.htjyb.ui.widget.queryview.view.BaseRefreshRecyclerView
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessageOnServer
import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.account.image.MemberInfo
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.baselogic.constants.NoteEventType
import com.obvalia.baselogic.share.RendaVelShareContent
import com.obvalia.course.model.PrepareConfig
import com.obvalia.network.HttpEngine
import com.obvalia.utils.Event
import com.rendavel.chat.R
import com.rendavel.chat.message.at.AtMemberListActivity
import com.rendavel.chat.group.GroupInfoActivity
import com.rendavel.chat.groupannouncement.GroupAnnouncementDetailActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import de.greenrobot.event.EventBus
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

class ChatActivityTest : AppTest() {
    /**
     * peer is the other side of every single chat here; group uses chat id 500, which putGroup
     * fills.
     */
    private val peer = 20002L
    private val single = ChatInfo(ChatType.kSingleChat, peer)
    private val group = ChatInfo(ChatType.kGroupChat, 500L)

    /**
     * Every controller built in this class, so closeScreens can stop them after the test.
     */
    private val screens = ArrayList<ActivityController<ChatActivity>>()

    /** These tests count a chat's messages: the junior line's tip is checked on its own. */
    @Before
    fun notJunior() = setting("junior", "false")

    /** Screens left open would go on hearing the app's events. */
    @After
    fun closeScreens() = screens.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Runs the activity through setup and records its controller, then waits until the chat has no
     * more history to load or the list already shows rows. extras lets a test add intent extras
     * before launch.
     */
    private fun open(info: ChatInfo, extras: Intent.() -> Unit = {}): ChatActivity {
        val intent = Intent(app, ChatActivity::class.java).putExtra("chat_info", info).apply(extras)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).also { screens.add(it) }.setup().get()
            .also { screen -> await { !ChatManager.instance().getChat(info)!!.hasMoreMessages() || screen.rows() > 0 } }
    }

    private fun ChatActivity.input() = findViewById<EditText>(R.id.et_input)!!
    private fun ChatActivity.view(id: Int) = findViewById<View>(id)!!
    /**
     * The refresh widget wraps the RecyclerView; rows counts the adapter's items, and is 0 before
     * an adapter is set.
     */
    private fun ChatActivity.list(): RecyclerView = findViewById<BaseRefreshRecyclerView<*>>(R.id.message_list_view)!!.refreshableView
    private fun ChatActivity.rows() = list().adapter?.itemCount ?: 0
    /**
     * The title is read as the nav bar's first child, cast to TextView.
     */
    private fun ChatActivity.title() = (findViewById<View>(R.id.nav_bar) as android.view.ViewGroup).getChildAt(0).let { (it as TextView).text.toString() }

    /**
     * Group chats are keyed by dialogid on the server and single chats by touid; items come newest
     * first.
     */
    private fun serverContents(info: ChatInfo) = HttpEngine.post("/im/history/msgs", JSONObject().put("ctype", info.chatType.value())
        .put(if (info.chatType == ChatType.kGroupChat) "dialogid" else "touid", info.chatId)).getJSONObject("ent").getJSONArray("items")

    /**
     * Seeds count messages from peer addressed to 10001, with contents old 0, old 1 and so on.
     */
    private fun fromPeer(count: Int) = repeat(count) {
        backend.send(peer, JSONObject().put("ctype", 1).put("touid", 10001).put("mtype", 1).put("content", "old $it"))
    }

    /**
     * Owner 30003 and a member list of the given ids, each named member plus its id; announcement
     * may be null.
     */
    private fun putGroup(members: List<Long>, announcement: JSONObject? = null) = backend.putGroup(JSONObject().put("id", group.chatId)
        .put("name", "Reading club").put("owner", 30003).put("announcement", announcement)
        .put("members", JSONArray(members.map { JSONObject().put("id", it).put("name", "member$it") })))

    @Test
    fun aChatOpensFromItsRouteWithItsTitleAndDraft() {
        MemberInfoManager.instance().addMemberInfo(MemberInfo().parse(JSONObject().put("id", peer).put("name", "Teacher Li")), false)
        // The draft is saved before the screen exists, so it must appear in the input as the
        // screen opens, with the send button hidden.
        ChatManager.instance().saveDraft(ChatManager.instance().getChat(single)!!, "unsent words")
        // ARouter only starts an intent; awaitStartedActivity picks it up and the test builds the
        // screen from it.
        ARouter.getInstance().build("/message/activity/chat").withSerializable("chat_info", single).navigation(app)
        val screen = Robolectric.buildActivity(ChatActivity::class.java, awaitStartedActivity()!!).also { screens.add(it) }.setup().get()
        assertEquals("unsent words", screen.input().text.toString())
        assertEquals(View.GONE, screen.view(R.id.bn_send).visibility)
        assertEquals("Teacher Li", screen.title())
        // An intent without chat_info makes the screen finish during create.
        val closed = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java)).create().get()
        assertTrue(closed.isFinishing)
    }

    @Test
    fun theAssistantChatHasNoInputAndTheJuniorAppShowsItsTip() {
        setting("junior", "true")
        // Chat 3 in the junior app hides the input group and shows one tip. Opening it again still
        // shows one row, so the tip is not added twice.
        val screen = open(ChatInfo(ChatType.kSingleChat, 3))
        assertEquals(View.GONE, screen.view(R.id.input_group).visibility)
        await { screen.rows() == 1 }
        assertEquals(1, open(ChatInfo(ChatType.kSingleChat, 3)).rows())
        assertEquals(ChatMessageType.kTip, ChatManager.instance().getChat(ChatInfo(ChatType.kSingleChat, 3))!!.itemAt(0).getMessageType())
    }

    @Test
    fun textIsSentAndTheInputClearedOnlyWhenAccepted() {
        val screen = open(single)
        // Sending with an empty input adds nothing.
        screen.view(R.id.bn_send).performClick()
        assertEquals(0, screen.rows())
        screen.input().setText("hello teacher")
        // Typing swaps the plus button for the send button.
        assertEquals(View.VISIBLE, screen.view(R.id.bn_send).visibility)
        assertEquals(View.GONE, screen.view(R.id.iv_extra).visibility)
        screen.view(R.id.bn_send).performClick()
        assertEquals("", screen.input().text.toString())
        val chat = ChatManager.instance().getChat(single)!!
        await { chat.itemCount() == 1 && chat.itemAt(0).getStatus() == Status.NORMAL }
        assertEquals("hello teacher", serverContents(single).getJSONObject(0).getString("content"))
        // After the account changes, the send is refused and the text stays in the input.
        setting("account.user_id", "30003")
        screen.input().setText("not mine")
        screen.view(R.id.bn_send).performClick()
        assertEquals("not mine", screen.input().text.toString())
    }

    @Test
    fun mentionsArePickedInsertedOnceAndDeletedWhole() {
        putGroup(listOf(10001, 40004, 50005))
        val screen = open(group)
        screen.input().setText("hi ")
        screen.input().text.append("@")
        val picker = awaitStartedActivity()!!
        assertEquals(AtMemberListActivity::class.java.name, picker.component!!.className)
        val member = MemberInfo().parse(JSONObject().put("id", 40004).put("name", "Bob"))
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra("selected_member_info", member))
        assertEquals("hi @Bob\u2005", screen.input().text.toString())
        screen.input().text.append("@")
        // Picking the same member again leaves the text as it was: the typed @ is gone and no
        // second mention is added.
        shadowOf(screen).receiveResult(awaitStartedActivity()!!, Activity.RESULT_OK, Intent().putExtra("selected_member_info", member))
        assertEquals("hi @Bob\u2005", screen.input().text.toString())
        // A kMessageAtMember event inserts a mention without the picker.
        EventBus.getDefault().post(Event(ChatEventType.kMessageAtMember).apply { data = MemberInfo().parse(JSONObject().put("id", 50005).put("name", "Ann")) })
        assertEquals("hi @Bob\u2005@Ann\u2005", screen.input().text.toString())
        // Deleting the last character of a mention removes the whole mention.
        screen.input().text.let { it.delete(it.length - 1, it.length) }
        assertEquals("hi @Bob\u2005", screen.input().text.toString())
        screen.input().text.append("see you")
        screen.view(R.id.bn_send).performClick()
        val chat = ChatManager.instance().getChat(group)!!
        await { chat.itemCount() == 1 && chat.itemAt(0).getStatus() == Status.NORMAL }
        val sent = serverContents(group).getJSONObject(0)
        // Only 40004 is in the sent message's at list, because Ann's mention was deleted.
        assertEquals(listOf(40004L), (0 until sent.getJSONArray("at").length()).map { sent.getJSONArray("at").getJSONObject(it).getLong("id") })
    }

    @Test
    fun aLongPressDeletesAMessageAndResendsAFailedOne() {
        val screen = open(single)
        val chat = ChatManager.instance().getChat(single)!!
        // An unreachable host makes the send fail; the real host is restored before the resend.
        setting("server_host", "http://127.0.0.1:9")
        screen.input().setText("try again")
        screen.view(R.id.bn_send).performClick()
        await { chat.itemCount() == 1 && chat.itemAt(0).getStatus() == Status.FAILED }
        setting("server_host", backend.url())
        // Long-presses the message bubble and returns the menu dialog; the short idle lets the row
        // lay out first.
        fun menu(): android.app.AlertDialog {
            await { screen.rows() == 1 }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            assertTrue(screen.list().findViewById<View>(R.id.right)!!.performLongClick())
            return ShadowDialog.getLatestDialog() as android.app.AlertDialog
        }
        // A failed message's menu has two items, and item 1 resends it.
        menu().let { assertEquals(2, it.listView.adapter.count); it.listView.performItemClick(null, 1, 1) }
        await { chat.itemAt(0).getStatus() == Status.NORMAL }
        // Once the message is sent, the menu's first item is Delete, and deleting removes the
        // message both locally and on the server.
        menu().let { assertEquals(listOf("Delete"), listOf(it.listView.adapter.getItem(0).toString())); it.listView.performItemClick(null, 0, 0) }
        await { chat.itemCount() == 0 }
        assertEquals(0, serverContents(single).length())
    }

    @Test
    fun pullingDownLoadsOlderHistoryAndKeepsTheView() {
        // 25 messages with a first page of 20, so the pull-down must load the 5 older ones.
        fromPeer(25)
        val screen = open(single)
        await { screen.rows() == 20 }
        screen.list().smoothScrollToPosition(0)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        val pull = screen.findViewById<View>(R.id.message_list_view) as android.view.ViewGroup
        val refresh = pull.getChildAt(0)
        // A down at y 10 and an up at y 300 simulate the pull on the refresh header.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 300f, 0))
        await { screen.rows() == 25 }
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val layout = screen.list().layoutManager as LinearLayoutManager
        // Row 5, the first row of the earlier page, stays on screen after the older rows are
        // inserted above it.
        assertTrue(5 in layout.findFirstVisibleItemPosition()..layout.findLastVisibleItemPosition())
    }

    @Test
    fun leavingKeepsTheDraftAndReturningMarksTheChatSeen() {
        val controller = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("chat_info", single))
            .also { screens.add(it) }.setup()
        controller.get().input().setText("half a thought")
        // While paused, a pushed message counts as unread. Resume clears the count, and stop keeps
        // the typed text as the draft.
        controller.pause()
        val answer = backend.send(peer, JSONObject().put("ctype", 1).put("touid", 10001).put("mtype", 1).put("content", "while away"))
        cn.weldalor.push.client.PushManager.onPushReceived(JSONObject().put("type", 1).put("uid", 10001).put("msg", JSONObject()
            .put("ctype", 1).put("msgid", answer.getLong("msgid")).put("mtype", 1).put("ct", answer.getLong("ct")).put("chat_id", peer)))
        await { single.unreadCount == 1 }
        controller.resume()
        assertEquals(0, single.unreadCount)
        controller.pause().stop()
        assertEquals("half a thought", single.draft)
    }

    @Test
    fun membersSeeTheGroupInfoAndItsAnnouncement() {
        putGroup(listOf(10001, 40004), JSONObject().put("id", 9).put("content", "Bring your books")
            .put("user", JSONObject().put("id", 30003).put("name", "Owner")))
        val screen = open(group)
        // The title and announcement come from the backend group after the screen opens, hence the
        // awaits.
        await { screen.title() == "Reading club" }
        val container = screen.view(R.id.announcement_container) as android.view.ViewGroup
        await { container.childCount == 1 }
        assertEquals("Bring your books", (container.getChildAt(0) as TextView).text.toString())
        container.getChildAt(0).performClick()
        val detail = Robolectric.buildActivity(GroupAnnouncementDetailActivity::class.java, awaitStartedActivity()!!).setup().get()
        // The detail screen's content view holds the author's name, then the announcement text.
        assertEquals(listOf("Owner", "Bring your books"), (0..1).map { ((detail.window.decorView.findViewById<android.view.ViewGroup>(android.R.id.content)
            .getChildAt(0) as android.view.ViewGroup).getChildAt(it) as TextView).text.toString() })
        // Opening the detail marks the announcement read on the server.
        await {
            HttpEngine.post("/im/group/announcement/get", JSONObject().put("dialogid", group.chatId)).getJSONObject("ent").getBoolean("read")
        }
        (screen.findViewById<android.view.ViewGroup>(R.id.nav_bar)!!.getChildAt(1)).performClick()
        // The nav bar's second child, clicked just above, starts the group info screen.
        assertEquals(GroupInfoActivity::class.java.name, awaitStartedActivity()!!.component!!.className)
    }

    @Test
    fun someoneNoLongerInTheGroupIsSentOut() {
        // Group 501 lists only 40004, so the screen finishes itself once it has the member list.
        backend.putGroup(JSONObject().put("id", 501).put("name", "Old club").put("owner", 30003)
            .put("members", JSONArray().put(JSONObject().put("id", 40004))))
        val screen = open(ChatInfo(ChatType.kGroupChat, 501))
        await { screen.isFinishing }
    }

    @Test
    fun officialAccountsGetTheVideoItemAndTheirNickname() {
        backend.putOfficialAccount(JSONObject().put("official_id", peer).put("show", true).put("nickname", "School news")
            .put("avatar", "").put("qwbind", false).put("qwcode", ""))
        // The finally restores the config and the official-account state even if a check fails, so
        // later tests see neither.
        try {
            AppConfig.setBoolean("showOfficialAccount", true)
            val screen = open(single)
            await { screen.title() == "School news" }
            assertEquals(View.VISIBLE, screen.view(R.id.item_video).visibility)
        } finally {
            AppConfig.setBoolean("showOfficialAccount", false)
            com.rendavel.chat.official.OfficialAccountManager.clearState()
        }
        // Without official accounts, the teacher app kind shows the video item too.
        setting("app_kind", "teacher")
        val asTeacher = open(single)
        await { asTeacher.view(R.id.item_video).visibility == View.VISIBLE }
    }

    @Test
    fun theNoteDraftPromptShowsOnceAndTheDialogueItemSendsItsText() {
        val screen = open(single)
        val shown = ShadowDialog.getShownDialogs().size
        // The draft-count event is posted twice, but the prompt dialog appears once.
        EventBus.getDefault().post(Event(NoteEventType.kDraftCountChanged))
        EventBus.getDefault().post(Event(NoteEventType.kDraftCountChanged))
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        assertEquals(View.VISIBLE, screen.view(R.id.dialog_promotion_tip).visibility)
        // Tapping the dialogue item hides the promotion tip and opens a dialog whose edit text is
        // sent as a message when confirmed.
        screen.view(R.id.item_dialogue).performClick()
        assertEquals(View.GONE, screen.view(R.id.dialog_promotion_tip).visibility)
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        findEditText(dialog.window!!.decorView)!!.setText("shall we talk?")
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        val chat = ChatManager.instance().getChat(single)!!
        await { chat.itemCount() == 1 && chat.itemAt(0).getStatus() == Status.NORMAL }
        assertEquals("shall we talk?", chat.itemAt(0).getContent())
        // Another chat opened afterwards no longer shows the tip.
        assertEquals(View.GONE, open(ChatInfo(ChatType.kSingleChat, 20003)).view(R.id.dialog_promotion_tip).visibility)
    }

    /**
     * Depth-first search for the first EditText under view.
     */
    private fun findEditText(view: View): EditText? = view as? EditText
        ?: (view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { findEditText(group.getChildAt(it)) } }

    @Test
    fun aSharedContentIsSentOnOpenAfterItsConfirm() {
        // With confirm set, nothing is sent until the dialog's positive button is pressed.
        open(single) {
            putExtra("share_content", RendaVelShareContent(ChatMessageType.kText, false, "shared lesson"))
            putExtra("confirm", true)
        }
        val chat = ChatManager.instance().getChat(single)!!
        assertEquals(0, chat.itemCount())
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        await { chat.itemCount() == 1 && chat.itemAt(0).getStatus() == Status.NORMAL }
        assertEquals("shared lesson", serverContents(single).getJSONObject(0).getString("content"))
    }

    @Test
    fun aSharedTextWithoutConfirmIsSentOnOpenAndShownOnce() {
        // With no history on the server, the chat has no more to load once its first page has joined.
        ChatMessageOnServer.instance().getMessageInfo(peer).setHasMore(false)
        // Without confirm, the share is sent on open. The list must end with exactly that message,
        // NORMAL, in one row, so it is neither sent nor shown twice.
        val screen = open(single) { putExtra("share_content", RendaVelShareContent(ChatMessageType.kText, false, "Shared note 1")) }
        val chat = ChatManager.instance().getChat(single)!!
        // Waits until history is done and nothing is still SENDING before reading the list.
        await { !chat.hasMoreMessages() && (0 until chat.itemCount()).none { chat.itemAt(it).getStatus() == Status.SENDING } }
        assertEquals(listOf("Shared note 1" to Status.NORMAL), (0 until chat.itemCount()).map { chat.itemAt(it).let { m -> m.getContent() to m.getStatus() } })
        assertEquals(1, screen.rows())
    }

    @Test
    fun thePlusPanelClosesOnTouchScrollAndTheFirstBack() {
        fromPeer(20)
        val screen = open(single)
        await { screen.rows() == 20 }
        val panel = screen.view(R.id.extra_items_group)
        val plus = screen.view(R.id.iv_extra)
        // The plus button toggles the panel. A touch on the list, a scroll and the first back each
        // close it, and that back does not finish the screen.
        plus.performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        plus.performClick()
        assertEquals(View.GONE, panel.visibility)
        plus.performClick()
        screen.list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        assertEquals(View.GONE, panel.visibility)
        plus.performClick()
        screen.list().scrollBy(0, -50)
        assertEquals(View.GONE, panel.visibility)
        plus.performClick()
        screen.onBackPressed()
        assertEquals(View.GONE, panel.visibility)
        assertFalse(screen.isFinishing)
        // With the list at the top, the keyboard opening scrolls it to the last of the 20 rows.
        screen.list().scrollToPosition(0)
        screen.onKeyboardStateChange(true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(19, (screen.list().layoutManager as LinearLayoutManager).findLastVisibleItemPosition())
    }

    @Test
    fun thePrepareAbilitySetsTheInputs() {
        val student = open(single)
        // With no ability extra, voice input shows and the text input and send button are hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(R.id.vg_voice_input, R.id.et_input, R.id.bn_send).map { student.view(it).visibility })
        val text = open(single) { putExtra("ability", PrepareConfig.PrepareAbility.kText) }
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE), listOf(R.id.iv_voice_switch, R.id.bn_send, R.id.et_input, R.id.vg_voice_input).map { text.view(it).visibility })
        text.input().setText("only text")
        text.view(R.id.bn_send).performClick()
        await { serverContents(single).length() == 1 }
        assertEquals("only text", serverContents(single).getJSONObject(0).getString("content"))
        // After a send in text mode, the send button stays and the plus button stays hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.bn_send, R.id.iv_extra).map { text.view(it).visibility })
        // In the teacher app kind, kVoice hides the switch and shows voice input, and
        // kVoiceAndText shows the send button.
        setting("app_kind", "teacher")
        val voice = open(single) { putExtra("ability", PrepareConfig.PrepareAbility.kVoice) }
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(R.id.iv_voice_switch, R.id.vg_voice_input).map { voice.view(it).visibility })
        val both = open(single) { putExtra("ability", PrepareConfig.PrepareAbility.kVoiceAndText) }
        assertEquals(View.VISIBLE, both.view(R.id.bn_send).visibility)
    }

    @Test
    fun theTitleIsTheCourseNoticeForChatThreeInChineseElseTheDisplayName() {
        val locale = java.util.Locale.getDefault()
        try {
            java.util.Locale.setDefault(java.util.Locale.CHINESE)
            // Chat 3's title is the fixed course-notice string under the Chinese locale, but in
            // the teacher app it is the display name, here the id. The finally restores the
            // locale.
            assertEquals("课程通知", open(ChatInfo(ChatType.kSingleChat, 3)).title())
            setting("app_kind", "teacher")
            assertEquals("3", open(ChatInfo(ChatType.kSingleChat, 3)).title())
        } finally {
            java.util.Locale.setDefault(locale)
        }
    }
}
