/*
 * Compose UI tests of the messages tab in JuniorMainPortraitActivity: conversation order and
 * pinning, swipe actions, the header's search and group buttons, and pull-to-reset. The compose
 * rule launches the activity, and @Before clicks the messages tab before each test. conversation()
 * seeds a member name and one saved message, then waits for Compose to be idle so the row is on
 * screen. Screens that the tab starts are caught with awaitStartedActivity and built by hand with
 * Robolectric to drive them further.
 */
package com.rendavel.chat.message.message

import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.ChatMessage
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.utils.MemberInfoManager
import com.obvalia.account.image.MemberInfo
import com.rendavel.chat.group.GroupListActivity
import com.rendavel.chat.message.ChatActivity
import com.rendavel.chat.search.SearchUserInfoActivity
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MessagesTabTest : AppTest() {
    /**
     * Launches JuniorMainPortraitActivity before each test and gives access to both the Compose
     * nodes and the activity.
     */
    @get:Rule
    val compose = createAndroidComposeRule<JuniorMainPortraitActivity>()

    /** A conversation with [peer], named [name], whose newest message says [text]. */
    private fun conversation(peer: Long, name: String, text: String, ct: Long = 100) {
        MemberInfoManager.instance().addMemberInfo(MemberInfo().parse(JSONObject().put("id", peer).put("name", name)), false)
        ChatManager.instance().saveMessage(ChatMessage.fromJson(JSONObject().put("ctype", 1).put("msgid", ct).put("mtype", 1)
            .put("ct", ct).put("chat_id", peer).put("content", text))!!, true)
        compose.waitForIdle()
    }

    @Before
    fun openTheMessagesTab() {
        // The tab view is clicked through runOnUiThread because view clicks must happen on the
        // main thread.
        compose.runOnUiThread { compose.activity.findViewById<android.view.View>(com.rendavel.training.R.id.main_tab_messages).performClick() }
    }

    /**
     * first() throws if no chat has this peer's id.
     */
    private fun info(peer: Long) = ChatManager.instance().chatList().first { it.chatId == peer }

    @Test
    fun theTabListsConversationsPinnedFirstAndOpensThem() {
        compose.onNodeWithText("No messages yet").assertExists()
        conversation(20002, "Teacher Li", "see you tomorrow", 100)
        conversation(20003, "Teacher Wang", "well done", 200)
        compose.onNodeWithText("see you tomorrow").assertExists()
        compose.onNodeWithText("No messages yet").assertDoesNotExist()
        fun top(name: String) = compose.onNodeWithText(name).getUnclippedBoundsInRoot().top
        // A smaller top means higher on screen. With no pin, the newer conversation (ct 200) is
        // listed above the older one (ct 100).
        assertTrue(top("Teacher Wang") < top("Teacher Li"))
        // Pinning the older conversation moves it above the newer one after recomposition.
        ChatManager.instance().setTop(info(20002))
        compose.waitForIdle()
        assertTrue(top("Teacher Li") < top("Teacher Wang"))
        compose.onNodeWithText("Teacher Li").performClick()
        val opened = awaitStartedActivity()!!
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        assertEquals(20002L, (opened.getSerializableExtra("chat_info") as ChatInfo).chatId)
        // The app as built is the junior line, whose chats open with their tip.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, opened).setup()
        // Building the chat screen from the started intent adds the tip as the chat's first item.
        assertEquals(ChatMessageType.kTip, ChatManager.instance().getChat(info(20002))!!.itemAt(0).getMessageType())
        // The hand-built chat screen is torn down here, because the compose rule does not own it.
        chat.pause().stop().destroy()
    }

    @Test
    fun swipeActionsPinUnpinAndDelete() {
        conversation(20002, "Teacher Li", "hello")
        conversation(0, "Notices", "system news")
        compose.onNodeWithText("Teacher Li").performTouchInput { swipeLeft() }
        // Swiping left shows the action; pinning toasts "Pinned" and sets isTop on the chat info.
        compose.onNodeWithText("Pin").performClick()
        assertEquals("Pinned", ShadowToast.getTextOfLatestToast())
        assertTrue(info(20002).isTop)
        compose.onNodeWithText("Teacher Li").performTouchInput { swipeLeft() }
        compose.onNodeWithText("Unpin").performClick()
        assertEquals("Unpinned", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Notices").performTouchInput { swipeLeft() }
        compose.onAllNodesWithText("Pin").assertCountEquals(0)
        compose.onNodeWithText("Delete").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Notices").assertDoesNotExist()
        // After the delete, only the Teacher Li conversation remains in ChatManager.
        assertEquals(listOf(20002L), ChatManager.instance().chatList().map { it.chatId })
    }

    @Test
    fun theHeaderSearchesMembersAndListsGroups() {
        backend.putUser(JSONObject().put("id", 40004).put("name", "Bob Chen"))
        // Drafts are saved for the single chat 40004 and the group 500 first. The intents that
        // later open these chats must carry them in their ChatInfo.
        listOf(ChatInfo(ChatType.kSingleChat, 40004), ChatInfo(ChatType.kGroupChat, 500)).forEach {
            ChatManager.instance().saveDraft(ChatManager.instance().getChat(it)!!, "draft ${it.chatId}")
        }
        compose.onNodeWithContentDescription("search").performClick()
        val search = Robolectric.buildActivity(SearchUserInfoActivity::class.java, awaitStartedActivity()!!).setup().get()
        val keyword = search.window.decorView.firstEditText()
        keyword.setText("Bob")
        // Firing the IME search action on the keyword field starts the member lookup against the
        // backend user.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = keyword.rootView.findList()
        await { list.adapter?.count == 1 }
        // Clicking the only result opens the chat, whose ChatInfo carries the saved draft.
        list.performItemClick(null, 0, 0)
        assertEquals("draft 40004", (awaitStartedActivity()!!.getSerializableExtra("chat_info") as ChatInfo).draft)
        // The group must exist on the backend before the group list is opened, since the list is
        // filled from it.
        backend.putGroup(JSONObject().put("id", 500).put("name", "Reading club").put("owner", 1)
            .put("members", org.json.JSONArray().put(JSONObject().put("id", 10001))))
        compose.onNodeWithContentDescription("group").performClick()
        val groups = Robolectric.buildActivity(GroupListActivity::class.java, awaitStartedActivity()!!).setup().get()
        val groupList = groups.window.decorView.findList()
        await { groupList.adapter?.count == 1 }
        assertEquals("Reading club", groupList.adapter.getItem(0))
        groupList.performItemClick(null, 0, 0)
        assertEquals("draft 500", (awaitStartedActivity()!!.getSerializableExtra("chat_info") as ChatInfo).draft)
    }

    /**
     * Finds the first EditText or ListView anywhere under the view. first() throws if there is
     * none.
     */
    private fun android.view.View.firstEditText(): EditText = findAll(this).filterIsInstance<EditText>().first()
    private fun android.view.View.findList(): ListView = findAll(this).filterIsInstance<ListView>().first()
    /**
     * Collects the view and all its descendants, depth-first with each parent before its children.
     */
    private fun findAll(view: android.view.View): List<android.view.View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { group -> (0 until group.childCount).flatMap { findAll(group.getChildAt(it)) } } ?: emptyList())

    @Test
    fun pullingAsksToResetAndEndsASecondLater() {
        conversation(20002, "Teacher Li", "kept only here")
        // The server holds a message from peer 20003 that is not stored locally yet. Only a reset
        // brings it in.
        backend.send(20003, JSONObject().put("ctype", 1).put("touid", 10001).put("mtype", 1).put("content", "from the server"))
        // Drags down 600 px in 400 ms, starting at the row's top, to pull the list and raise the
        // reset dialog.
        compose.onNodeWithText("kept only here").performTouchInput { swipeDown(startY = top, endY = top + 600f, durationMillis = 400) }
        compose.waitForIdle()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Declining keeps the locally stored conversation.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("kept only here").assertExists()
        compose.onNodeWithText("kept only here").performTouchInput { swipeDown(startY = top, endY = top + 600f, durationMillis = 400) }
        compose.waitForIdle()
        // While the second reset dialog is showing, the fragment's refreshing state is true.
        val refreshing = MessageComposeFragment.getRefreshingData(compose.activity.supportFragmentManager.fragments[0] as MessageComposeFragment)
        assertTrue(refreshing.value)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming replaces the local list with the server's conversations, leaving only 20003.
        await { ChatManager.instance().chatList().map { it.chatId } == listOf(20003L) }
        compose.waitForIdle()
        compose.onNodeWithText("from the server").assertExists()
        // One second of main-looper time later, the refreshing state turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(refreshing.value)
    }
}
