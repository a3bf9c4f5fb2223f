/*
 * Tests ChatMessage: reading the server's JSON, storing by client id and checking repeats, status
 * events, seconds versus milliseconds, recall ids, mentions kept through Java serialization, and
 * where the conversation id comes from.
 */
package cn.weldalor.im.chat

import cn.weldalor.im.chat.data.ChatEventType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import cn.weldalor.im.database.ChatMessageDataOperation
import com.obvalia.utils.Event
import com.rendavel.training.AppTest
import de.greenrobot.event.EventBus
import kotlinx.coroutines.runBlocking
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ChatMessageTest : AppTest() {

    /**
     * Fails the test if the JSON is not read as a message.
     */
    private fun parse(json: String) = ChatMessage.fromJson(JSONObject(json))!!

    /**
     * This EventBus calls a subscriber's public onEvent methods.
     */
    class Subscriber {
        val events = ArrayList<Event>()

        fun onEvent(event: Event) {
            events.add(event)
        }
    }

    @Test
    fun messagesAreKeptByClientIdAndReportTheirStatus() {
        val message = parse("""{"ctype": 1, "msgid": 42, "mtype": 1, "ct": 7, "content": "hi", "chat_id": 20002, "uid": 10001}""")
        runBlocking { message.persist(app) }
        // Once stored, the message is found as a repeat.
        assertTrue(runBlocking { message.checkRepeat(app) })
        val row = ChatMessageDataOperation.queryByChatIdAndTimeWithLimit(app, 1, 20002, 0, 21).single()
        // Rebuilt from the stored row's client id and content.
        val reloaded = ChatMessage(ChatType.kSingleChat, row.clientId).fillFromJson(JSONObject(row.content))
        // ct 7 in seconds is kept as 7000 ms.
        assertEquals(listOf(42L, 7000L, 20002L), listOf(reloaded.getMsgId(), reloaded.getCreateTime(), reloaded.chatId()))
        assertEquals("hi", reloaded.getContent())
        // With uid 10001 the message counts as sent.
        assertTrue(reloaded.isSend())
        ChatMessageDataOperation.deleteChatMessageData(app, reloaded.getClientId())
        // Deleting the row by client id makes the repeat check false.
        assertFalse(runBlocking { message.checkRepeat(app) })

        val subscriber = Subscriber()
        EventBus.getDefault().register(subscriber)
        message.setStatus(Status.SENDING)
        message.setStatus(Status.SENDING)
        EventBus.getDefault().unregister(subscriber)
        // Setting the same status twice posts one event, carrying the message.
        assertEquals(ChatEventType.kMessageStatusUpdate, subscriber.events.single().type)
        assertEquals(message, subscriber.events.single().data)
    }

    @Test
    fun timesComeInSecondsOrMillisecondsAndTipsCarryRecalls() {
        // ct wins over ct_mills: 5 seconds gives 5000.
        assertEquals(5000, parse("""{"ctype": 1, "ct": 5, "ct_mills": 9}""").getCreateTime())
        // With only ct_mills the value is taken as is.
        assertEquals(9, parse("""{"ctype": 1, "ct_mills": 9}""").getCreateTime())
        val recall = parse("""{"ctype": 1, "mtype": 5, "ct": 9, "ext": {"recall_omsgid": 7, "recall_ct": 3}}""")
        // For a recall tip, ext supplies the recalled id and its time, so recall_ct 3 gives 3000
        // in place of ct 9.
        assertEquals(listOf(7L, 3000L), listOf(recall.getRecallMsgId(), recall.getCreateTime()))
        // ext may also come as a JSON string.
        assertEquals(8, parse("""{"ctype": 1, "mtype": 5, "ext": "{\"recall_omsgid\": 8}"}""").getRecallMsgId())
        // If ext cannot be read, the top-level recall_omsgid is used.
        assertEquals(6, parse("""{"ctype": 1, "mtype": 5, "recall_omsgid": 6, "ext": "not json"}""").getRecallMsgId())
        // Messages that are not recall tips give 0.
        assertEquals(0, parse("""{"ctype": 1, "mtype": 1, "ext": {"recall_omsgid": 7}}""").getRecallMsgId())
    }

    @Test
    fun mentionsAreKeptOncePerMember() {
        val message = parse("""{"ctype": 2, "send": false, "at": [{"id": 10001, "name": "a"}, {"id": 10001, "name": "b"}, {"id": 3}]}""")
        // Member 10001, mentioned twice, is kept once, under the first name given.
        assertEquals(2, message.getAtMembers().size())
        assertEquals("a", message.getAtMembers().get(10001)!!.toJson().getString("name"))
        assertTrue(message.isAtSelf())
        // A message passed on serialized, as the last message of a chat's extra, keeps its mentions.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(message) }.toByteArray()
        assertTrue((ObjectInputStream(ByteArrayInputStream(bytes)).readObject() as ChatMessage).isAtSelf())
        // A mention with id 0 counts as mentioning oneself in a received message.
        assertTrue(parse("""{"ctype": 2, "send": false, "at": [{"id": 0}]}""").isAtSelf())
        // A message one sent never counts as mentioning oneself.
        assertFalse(parse("""{"ctype": 2, "send": true, "at": [{"id": 0}]}""").isAtSelf())
    }

    @Test
    fun theConversationComesFromChatIdElseDialogIdElseThePeer() {
        val group = parse("""{"ctype": 2, "chat_id": 5, "dialogid": 6, "peer_info": {"id": 7}}""")
        assertEquals(5, group.chatId())
        // chat_id wins over dialogid, and a group message gets no peer.
        assertEquals(0, group.getPeerMemberInfo().id())
        assertEquals(6, parse("""{"ctype": 2, "dialogid": 6}""").chatId())
        // With mtype 6 the chat id is -10001 instead of the dialogid.
        assertEquals(-10001, parse("""{"ctype": 2, "mtype": 6, "dialogid": 6}""").chatId())
        // For a single chat peerid wins over the peer info's id.
        assertEquals(8, parse("""{"ctype": 1, "peer_info": {"id": 7}, "peerid": 8}""").chatId())
        assertEquals(7, parse("""{"ctype": 1, "peer_info": {"id": 7}}""").getPeerMemberInfo().id())
        // A message with no other fields reads as FAILED.
        assertEquals(Status.FAILED, parse("""{"ctype": 1}""").getStatus())
        // An unknown ctype gives no message.
        assertEquals(null, ChatMessage.fromJson(JSONObject("""{"ctype": 99}""")))
    }
}
