/*
 * Checks how a single chat sends against the test backend. Texts go out in order, and pictures and
 * voice are uploaded before their messages. A failed upload fails only its own message, and a chat
 * opened under one account refuses to send after the account changes. Each test opens the chat
 * with openChat and checks what the server's history then returns.
 */
package cn.weldalor.im.chat

import android.graphics.Bitmap
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import com.obvalia.network.HttpEngine
import com.rendavel.training.AppTest
import com.rendavel.training.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

class ChatSendTest : AppTest() {
    private val peer = 20002L

    /**
     * Waits until hasMoreMessages is false, so the first history load has finished before the test
     * adds messages.
     */
    private fun openChat() = ChatManager.instance().getChat(ChatInfo(ChatType.kSingleChat, peer))!!
        .also { chat -> await { !chat.hasMoreMessages() } }

    /**
     * Reads the conversation from the server; items come newest first, so index 0 is the last
     * message sent.
     */
    private fun history() = HttpEngine.post("/im/history/msgs", JSONObject().put("ctype", 1).put("touid", peer))
        .getJSONObject("ent").getJSONArray("items")

    @Test
    fun sentMessagesGoOneAtATimeAndComeBackFromHistory() {
        val chat = openChat()
        val texts = listOf("first", "second", "third")
        texts.forEach { assertTrue(chat.sendText(it, 1)) }
        val sent = (0 until 3).map { chat.itemAt(it) }
        // Sending is asynchronous, so this check must run before the await, while all three are
        // still SENDING.
        assertTrue(sent.all { it.getStatus() == Status.SENDING })
        await { sent.all { it.getStatus() == Status.NORMAL } }
        assertTrue(sent.zipWithNext().all { (a, b) -> a.getMsgId() < b.getMsgId() })
        // History is newest first, so it must read third, second, first.
        assertEquals(texts.reversed(), (0 until 3).map { history().getJSONObject(it).getString("content") })
    }

    @Test
    fun picturesAndVoiceAreUploadedFirst() {
        val chat = openChat()
        val picture = File(app.cacheDir, "photo.png")
        // A real PNG gives the upload decodable image data; the voice file only needs bytes that
        // can be compared after download.
        picture.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val voice = File(app.cacheDir, "voice.amr").apply { writeText("voice bytes") }
        chat.sendImage(picture.path, 1)
        chat.sendVoiceWithDuration(voice.path, 7, 1)
        val (image, audio) = listOf(chat.itemAt(0), chat.itemAt(1))
        await { image.getStatus() == Status.NORMAL && audio.getStatus() == Status.NORMAL }
        val content = JSONObject(image.getContent()!!)
        assertNotEquals(content.getJSONObject("origin").getString("url"), content.getJSONObject("tiny").getString("url"))
        assertTrue(URL(content.getJSONObject("origin").getString("url")).readBytes().isNotEmpty())
        val voiceContent = JSONObject(audio.getContent()!!)
        assertEquals(7, voiceContent.getInt("duration"))
        assertEquals("voice bytes", URL(voiceContent.getString("url")).readText())
        // Index 1 is the image, one place older than the voice, and its stored content equals the
        // local message's JSON exactly.
        assertEquals(image.getContent(), history().getJSONObject(1).getString("content"))
    }

    @Test
    fun aFailedUploadMarksItsMessageFailedAndTheQueueMovesOn() {
        val chat = openChat()
        // The path names no file, so this upload fails while the text after it still goes out and
        // a toast is shown.
        chat.sendTypedMessage(ChatMessageType.kPicture, false, JSONObject().put("path", "/missing.png").toString(), 1)
        chat.sendText("after", 1)
        val (picture, text) = listOf(chat.itemAt(0), chat.itemAt(1))
        await { text.getStatus() == Status.NORMAL }
        assertEquals(Status.FAILED, picture.getStatus())
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }

    @Test
    fun aChatOpenedUnderAnotherAccountRefusesToSend() {
        val chat = openChat()
        setting("account.user_id", "30003")
        assertFalse(chat.sendText("hello", 1))
        assertEquals(0, chat.itemCount())
    }
}
