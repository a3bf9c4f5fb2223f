/*
 * Hosts the Compose UI of the conversation list and keeps its data in Compose states that the UI
 * reads: `items`, `unread` and `refreshingData`. From `onResume` to `onPause` the fragment listens
 * to the chat manager. Each change copies the chat list and the unread count into those states,
 * which recomposes the list. The companion accessors let other classes of this package reach the
 * private manager, the refresh flag and the host activity. A refresh ends when something sets
 * `refreshingData` back to false, as `ResetChatsRunnable` does.
 */
package com.rendavel.chat.message.message

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatMessageType
import com.obvalia.compose.widget.swiperefresh.state.SmartSwipeRefreshState
import com.rendavel.chat.message.ChatActivity

/**
 * The messages tab: the user's conversations, pinned ones first, with search and groups above.
 * Pulling the list asks whether to reset the conversations from the server.
 */
class MessageComposeFragment : Fragment(), ChatManager.OnChatListChangeListener {
    /**
     * The manager instance is taken once, when the fragment is constructed.
     */
    private val chatManager = ChatManager.instance()
    /**
     * This is the single source of the refresh flag; the effect in `onCreateView` copies it into
     * `swipeState`.
     */
    private val refreshingData = mutableStateOf(false)
    /** Never equal: a pin changes a conversation in place, and the list must still re-sort. */
    private val items = mutableStateOf<List<MessageConversation>>(emptyList(), neverEqualPolicy())
    private val unread = mutableIntStateOf(0)
    private val swipeState = SmartSwipeRefreshState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // The effect is keyed on the flag's value, so it runs again on every change and
                // keeps the swipe state's indicator in step.
                LaunchedEffect(refreshingData.value) { swipeState.isRefreshing = refreshingData.value }
                ConstraintLayout(Modifier.fillMaxSize()) {
                    ConstraintLayoutContent(items, refreshingData, unread, swipeState, this@MessageComposeFragment) {}
                }
            }
        }

    override fun onResume() {
        super.onResume()
        // The listener is added first and the list is then read at once. This picks up whatever
        // changed while the fragment was paused.
        chatManager.addChatListListener(this)
        onChatListChange()
    }

    override fun onPause() {
        // The listener is removed before `super.onPause`, so no change reaches the fragment after
        // it stops being resumed.
        chatManager.removeChatListListener(this)
        super.onPause()
    }

    override fun onChatListChange() {
        // Under `neverEqualPolicy`, this assignment recomposes even when the manager returns the
        // same list instance.
        items.value = chatManager.chatList()
        unread.intValue = chatManager.unreadCount()
    }

    /**
     * Delegates to `resetChatsAfterDelay` with this fragment.
     */
    fun onRefresh() = resetChatsAfterDelay(this)

    /**
     * One conversation: its name and newest message, with the badge; tapping opens it, swiping it
     * left shows its actions.
     */
    @Composable
    fun renderMessageItemFor(info: ChatInfo, isFirst: Boolean, isLast: Boolean, showDivider: Boolean, badge: Int) {
        // Both states are remembered per `info`, so a different conversation in this slot starts
        // with its actions closed.
        val reset = remember(info) { mutableStateOf(false) }
        val open = remember(info) { mutableStateOf(false) }
        // `reset` is how the swipe actions close the row: once they set it true, the next
        // composition closes the row and clears the flag.
        if (reset.value) {
            open.value = false
            reset.value = false
        }
        Box(Modifier.fillMaxWidth().pointerInput(info) {
            // The threshold applies to each drag step in pixels. A step of -12 opens the actions,
            // 12 closes them, and a step of -5 changes nothing.
            detectHorizontalDragGestures { _, dragAmount -> if (dragAmount < -10) open.value = true else if (dragAmount > 10) open.value = false }
        }) {
            Row(Modifier.fillMaxWidth().clickable { openChat(info) }.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(info.displayName(requireContext()))
                    Text(lastMessageText(info), color = Color.Gray)
                }
                // No badge shows for a count of 0 or less.
                if (badge > 0) {
                    Text(badge.toString(), Modifier.background(Color.Red).padding(horizontal = 6.dp), color = Color.White)
                }
            }
            if (open.value) {
                Box(Modifier.align(Alignment.CenterEnd)) {
                    // The first argument is true when the newest message is a tip. `reset` is
                    // passed so that the actions can close the row.
                    with(MessageItemSwipeActions(info.lastMessage?.getMessageType() == ChatMessageType.kTip, info, this@MessageComposeFragment, reset)) {
                        composeSwipeActions()
                    }
                }
            }
        }
    }

    /**
     * A conversation with no messages shows an empty second line.
     */
    private fun lastMessageText(info: ChatInfo): String = info.lastMessage?.getDisplayContent() ?: ""

    private fun openChat(info: ChatInfo) {
        // The conversation travels to `ChatActivity` under the `chat_info` extra.
        startActivity(Intent(requireContext(), ChatActivity::class.java).putExtra("chat_info", info))
    }

    companion object {
        fun getChatManager(fragment: MessageComposeFragment): ChatManager = fragment.chatManager

        fun getRefreshingData(fragment: MessageComposeFragment): MutableState<Boolean> = fragment.refreshingData

        /**
         * `activity` is null while the fragment is not attached, so callers such as
         * `GroupClickAction` must handle null.
         */
        fun hostActivity(fragment: MessageComposeFragment): FragmentActivity? = fragment.activity
    }
}
