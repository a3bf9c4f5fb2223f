/*
 * Checks how a Chat edits its message list: sending and resending, close stopping a send,
 * deleting, which create time a message keeps, recall removal, sorted inserts and duplicate
 * checks. openChat waits until the first history load is done, and received builds a peer's
 * message as the server sends it.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import com.rendavel.training.AppTest
import com.rendavel.training.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ChatEditTest : AppTest() {

    /**
     * Waits until there is no more history to load, so later items come from the test itself.
     */
    private fun openChat(peer: Long = 20002L) = ChatManager.instance().getChat(ChatInfo(ChatType.kSingleChat, peer))!!
        .also { chat -> await { !chat.hasMoreMessages() } }

    /** A message of the peer as the server gives it. */
    private fun received(msgId: Long, ct: Long, mtype: Int = 1, omsgid: Long = 0) = ChatMessage.fromJson(JSONObject()
        .put("ctype", 1).put("msgid", msgId).put("mtype", mtype).put("ct", ct).put("chat_id", 20002L).put("omsgid", omsgid))!!

    @Test
    fun aFailedSendCanBeResent() {
        val chat = openChat()
        setting("server_host", backend.url() + "/gone")
        chat.sendText("hello", 1)
        val message = chat.itemAt(0)
        // With the server unreachable the send ends as FAILED.
        await { message.getStatus() == Status.FAILED }
        setting("server_host", backend.url())
        chat.resendMessage(message)
        // The resend marks the same message object NORMAL and gives it a server id.
        await { message.getStatus() == Status.NORMAL }
        assertTrue(message.getMsgId() > 0)
    }

    @Test
    fun closingAChatCancelsOnlyItsOwnSend() {
        val first = openChat()
        val second = openChat(20003L)
        first.sendText("in flight", 1)
        second.sendText("queued", 1)
        // Closed before the first, while both sends are pending.
        second.close()
        first.close()
        await { second.itemAt(0).getStatus() == Status.NORMAL }
        // After both closes the second chat's message still reaches NORMAL, while the first's
        // stays SENDING.
        assertEquals(Status.SENDING, first.itemAt(0).getStatus())
    }

    @Test
    fun deletingRemovesAfterTheServerAgrees() {
        val chat = openChat()
        chat.sendText("kept on server", 1)
        val delivered = chat.itemAt(0)
        await { delivered.getStatus() == Status.NORMAL }
        chat.sendText("in flight", 1)
        chat.deleteMessage(chat.itemAt(1))
        // A message still sending is taken out of the list at once.
        assertEquals(1, chat.itemCount())
        val unknown = received(99, 1).also { chat.insertMessage(it) }
        // The server does not know message 99, so it stays and a toast reports it.
        chat.deleteMessage(unknown)
        chat.deleteMessage(delivered)
        await { chat.itemCount() == 1 && ShadowToast.getTextOfLatestToast() == "No such message" }
        // Only the unknown message is left: the delivered one went once the server agreed.
        assertSame(unknown, chat.itemAt(0))
    }

    @Test
    fun serverTimeIsTakenUnlessTheLocalSendIsOlderThanThirtySeconds() {
        val chat = openChat()
        chat.sendText("now", 1)
        // A message created 60 seconds ago, well past the 30-second limit.
        val old = received(0, System.currentTimeMillis() / 1000 - 60).also { chat.insertMessage(it) }
        val oldTime = old.getCreateTime()
        chat.resendMessage(old)
        val fresh = chat.itemAt(1)
        await { fresh.getStatus() == Status.NORMAL && old.getStatus() == Status.NORMAL }
        // The fresh send takes the server's time, given in whole seconds, so its millisecond value
        // ends in 000.
        assertEquals(0, fresh.getCreateTime() % 1000)
        // The old message keeps its local time after being resent.
        assertEquals(oldTime, old.getCreateTime())
    }

    @Test
    fun recallsRemoveMatchingMessagesButNoTips() {
        val chat = openChat()
        val original = received(10, 1).also { chat.insertMessage(it) }
        val tip = received(11, 2, mtype = 5, omsgid = 10).also { chat.insertMessage(it) }
        // No message has id 0, so nothing is removed.
        assertNull(chat.removeMessages(0, 0))
        assertSame(original, chat.removeMessages(0, 10))
        // The recall tip that points to message 10 stays in the list.
        assertEquals(listOf(tip), (0 until chat.itemCount()).map { chat.itemAt(it) })
    }

    @Test
    fun insertedMessagesStaySortedAndSentDuplicatesAreFound() {
        val chat = openChat()
        val later = received(20, 5).also { chat.insertMessage(it) }
        val earlier = received(30, 3).also { chat.insertMessage(it) }
        val sameTime = received(10, 5).also { chat.insertMessage(it) }
        // Sorted by ct, then msgid: ct 3 comes first, and of the two at ct 5, id 10 comes before
        // id 20.
        assertEquals(listOf(earlier, sameTime, later), (0 until 3).map { chat.itemAt(it) })
        chat.sendText("mine", 1)
        // The sent message is the newest, so it lands at index 3.
        await { chat.itemAt(3).getStatus() == Status.NORMAL }
        // A copy rebuilt from JSON with the same local id.
        val copy = ChatMessage.fromJson(chat.itemAt(3).toJson().put("ctype", 1).put("localid", chat.itemAt(3).getLocalId()))!!
        assertTrue(chat.isDuplicate(copy))
        // A received message already in the list is not reported as a duplicate.
        assertFalse(chat.isDuplicate(later))
    }
}
