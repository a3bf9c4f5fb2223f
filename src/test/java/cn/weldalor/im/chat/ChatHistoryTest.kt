/*
 * Tests how a single chat with one peer pages its history: first from messages stored on the
 * device, then from the server once those run out, and that deleting the conversation removes the
 * stored rows. fromPeer has the backend deliver a message from the peer, and ids lists the message
 * ids in list order.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.database.ChatMessageDataOperation
import com.rendavel.training.AppTest
import com.rendavel.training.await
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatHistoryTest : AppTest() {
    private val peer = 20002L
    private val info = ChatInfo(ChatType.kSingleChat, peer)

    /**
     * The assertions below expect the backend to number these messages from 1001 upward.
     */
    private fun fromPeer(content: String) =
        backend.send(peer, JSONObject().put("ctype", 1).put("touid", 10001).put("mtype", 1).put("content", content))

    private fun ids(chat: Chat) = (0 until chat.itemCount()).map { chat.itemAt(it).getMsgId() }

    @Test
    fun historyPagesTheDeviceThenTheServer() {
        repeat(3) { fromPeer("older $it") }
        val now = System.currentTimeMillis() / 1000
        runBlocking {
            for (i in 0 until 25) {
                ChatMessage.fromJson(JSONObject().put("ctype", 1).put("msgid", 5000 + i).put("mtype", 1)
                    .put("ct", now + 100 + i).put("chat_id", peer))!!.persist(app)
            }
        }
        val chat = ChatManager.instance().getChat(info)!!
        await { chat.itemCount() == 20 }
        // The first page holds the 20 newest stored messages, 5005 to 5024.
        assertEquals((5005L..5024L).toList(), ids(chat))
        assertTrue(chat.hasMoreMessages())
        chat.loadMore()
        // The page joins the list on the main thread, where the list's other changes are made.
        Thread.sleep(300)
        // Right after loadMore the list has not changed yet.
        assertEquals(20, chat.itemCount())
        await { chat.itemCount() == 25 }
        chat.loadMore()
        await { !chat.hasMoreMessages() }
        // The next page reaches the server, and its three older messages join at the front.
        assertEquals(listOf(1001L, 1002, 1003) + (5000L..5024L), ids(chat))
    }

    @Test
    fun storedMessagesOfOneTimePageWhole() {
        val now = System.currentTimeMillis() / 1000
        runBlocking {
            for (i in 0 until 25) {
                ChatMessage.fromJson(JSONObject().put("ctype", 1).put("msgid", 6000 + i).put("mtype", 1)
                    .put("ct", now).put("chat_id", peer))!!.persist(app)
            }
        }
        val chat = ChatManager.instance().getChat(info)!!
        await { chat.itemCount() == 20 }
        chat.loadMore()
        await { chat.itemCount() == 25 }
        // The five left over are added with none lost or repeated; sorting the ids leaves their
        // order at equal time unchecked.
        assertEquals((6000L..6024L).toList(), ids(chat).sorted())
    }

    @Test
    fun anEmptyDeviceFetchesServerPagesAndKeepsThem() {
        // Nothing is stored on the device, so all 23 messages come from the server.
        repeat(23) { fromPeer("message $it") }
        val chat = ChatManager.instance().getChat(info)!!
        await { chat.itemCount() == 20 }
        assertTrue(chat.hasMoreMessages())
        var called = false
        // Nothing listens on port 9, so this load fails.
        setting("server_host", "http://127.0.0.1:9")
        chat.loadMore { called = true }
        await { called }
        // The callback still runs after a failed load, and more history is still on offer.
        assertTrue(chat.hasMoreMessages())
        setting("server_host", backend.url())
        called = false
        chat.loadMore { called = true }
        await { called }
        assertFalse(chat.hasMoreMessages())
        // The three older messages join the first 20 in order.
        assertEquals((1001L..1023L).toList(), ids(chat))
        called = false
        chat.loadMore { called = true }
        // A load with nothing left still calls back.
        await { called }
        // Every message fetched from the server was stored on the device.
        await { ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, peer, 0, 30).size == 23 }
    }

    @Test
    fun deletingAConversationDeletesItsStoredMessages() {
        fromPeer("hello")
        val chat = ChatManager.instance().getChat(info)!!
        await { ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, peer, 0, 21).size == 1 }
        ChatManager.instance().deleteChat(info)
        await { ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, peer, 0, 21).isEmpty() }
        // The stored rows are gone, but the open Chat keeps its message in memory.
        assertEquals(1, chat.itemCount())
    }
}
