/*
 * Checks how pushes reach an open single chat. fromPeer sends a real message through the backend
 * and builds the matching push, so its msgid and ct agree with the server. Tests feed pushes
 * through PushManager.onPushReceived, or run PushMessageHandler and LiveCastMessageHandler
 * directly inside runBlocking to see which messages they keep, drop or remove.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.utils.MemberInfoManager
import cn.weldalor.push.client.PushManager
import com.rendavel.training.AppTest
import com.rendavel.training.await
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class PushTest : AppTest() {
    private val peer = 20002L

    private fun openChat() = ChatManager.instance().getChat(ChatInfo(ChatType.kSingleChat, peer))!!
        .also { chat -> await { !chat.hasMoreMessages() } }

    /** A message the peer sent through the server, as a push carries it. */
    private fun fromPeer(content: String): JSONObject {
        val answer = backend.send(peer, JSONObject().put("ctype", 1).put("touid", 10001).put("mtype", 1).put("content", content))
        return JSONObject().put("ctype", 1).put("msgid", answer.getLong("msgid")).put("mtype", 1)
            .put("ct", answer.getLong("ct")).put("content", content).put("chat_id", peer).put("uid", peer)
    }

    /**
     * Type 1 wraps one message under msg; uid defaults to 10001, the uid the handlers below are
     * built with.
     */
    private fun push(message: JSONObject, uid: Long = 10001) = JSONObject().put("type", 1).put("uid", uid).put("msg", message)

    private fun contents(chat: Chat) = (0 until chat.itemCount()).map { chat.itemAt(it).getContent() }

    @Test
    fun aPushLandsInTheOpenChat() {
        val chat = openChat()
        PushManager.onPushReceived(push(fromPeer("pushed")))
        // It joins the list on the main thread, where the list's other changes are made.
        Thread.sleep(300)
        // Still empty after the sleep, so the push is not added on the calling thread; the await
        // below waits for it to land.
        assertEquals(0, chat.itemCount())
        await { chat.itemCount() == 1 }
        assertEquals(listOf("pushed"), contents(chat))
    }

    @Test
    fun aBurstOfPushesLandsWholeInOrderAndOnce() {
        val chat = openChat()
        val pushes = (0 until 10).map { fromPeer("burst $it") }
        pushes.forEach { PushManager.onPushReceived(push(it)) }
        await { chat.itemCount() >= 10 }
        // Waits out pending requests, then takes and releases the manager's mutex so no handler is
        // mid-change, and only then expects each message once, in send order.
        com.rendavel.training.awaitRequests()
        Thread.sleep(100)
        runBlocking { ChatManager.instance().mutex.withLock {} }
        assertEquals((0 until 10).map { "burst $it" }, contents(chat))
    }

    @Test
    fun onlyTheUsersNewPushesAreAppliedAndRecallsTakeMessagesOut() {
        val chat = openChat()
        val manager = ChatManager.instance()
        val first = fromPeer("first")
        runBlocking {
            PushMessageHandler(push(first), manager, 10001).run()
            PushMessageHandler(push(JSONObject(first.toString()).put("content", "again")), manager, 10001).run()
            PushMessageHandler(push(JSONObject(first.toString()).put("msgid", 9999).put("content", "not mine"), 30003), manager, 30003).run()
            PushMessageHandler(push(JSONObject(first.toString()).put("msgid", 0).put("content", "unnumbered")), manager, 10001).run()
        }
        // The repeated msgid is ignored, so the content stays first; the push for uid 30003 is
        // dropped; the msgid-0 message is kept, ahead of first.
        assertEquals(listOf("unnumbered", "first"), contents(chat))
        // mtype 5 with recall_omsgid names first's msgid: first is removed and the recall message
        // itself appears in the list.
        val recall = fromPeer("recalled").put("mtype", 5).put("recall_omsgid", first.getLong("msgid"))
        runBlocking { PushMessageHandler(push(recall), manager, 10001).run() }
        assertEquals(listOf("unnumbered", "recalled"), contents(chat))
    }

    @Test
    fun anotherPushIsHandedOnAndNewMessagesAreFetched() {
        val chat = openChat()
        fromPeer("waiting")
        // A type 2 push carries no message; it is handed on and the chat fetches the waiting
        // message from the server instead.
        PushManager.onPushReceived(JSONObject().put("type", 2).put("uid", 10001))
        await { chat.itemCount() == 1 }
        assertEquals(listOf("waiting"), contents(chat))
    }

    @Test
    fun liveCastPushesLandWithTheirPeer() {
        val chat = openChat()
        val json = JSONObject().put("peerinfo", JSONObject().put("id", peer).put("name", "Teacher")).put("msg", fromPeer("live"))
        // The peerinfo beside the message is stored as well, so MemberInfoManager then knows the
        // peer by the name Teacher.
        runBlocking { LiveCastMessageHandler(9001, json, ChatManager.instance(), 10001).run() }
        assertEquals(listOf("live"), contents(chat))
        assertEquals("Teacher", MemberInfoManager.instance().getMemberInfo(peer).toJson().getString("name"))
    }
}
