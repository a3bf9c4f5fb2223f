/*
 * Tests the upload completion callbacks by building VideoUploadTask, CoverUploadListener and
 * ImageUploadTask directly and calling onSuccess or onFailure on them. The main looper is then
 * idled so that work they post can run. screen and chat are lazy, so the activity is created, and
 * the chat's history loaded, only when a test first touches them. Each task gets a request id, and
 * a test sets MessageUtils.currentId to 9 and gives some tasks 8, checking that their results are
 * then dropped.
 */
package com.rendavel.chat.message.utils

import android.os.Looper
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import com.obvalia.network.largefileupload.UploadResult
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.lang.ref.WeakReference

class UploadFlowTest : AppTest() {
    /**
     * Built on first use and shared by the helpers. One test destroys it part-way through.
     */
    private val screen by lazy { Robolectric.buildActivity(JuniorMainPortraitActivity::class.java).setup() }
    private val chat by lazy {
        // Waits for the history load to finish, so itemAt(0) is the first message a test sends.
        ChatManager.instance().getChat(ChatInfo(ChatType.kSingleChat, 20002))!!.also { await { !it.hasMoreMessages() } }
    }

    /**
     * requestId defaults to currentId, so the answer counts as one for the current request.
     */
    private fun upload(posterObj: String?, meta: MessageUtils.VideoLocalMeta, url: String, requestId: Long = MessageUtils.currentId) {
        val activity = screen.get()
        VideoUploadTask(WeakReference(activity), MessageUtils.HudSession(activity), WeakReference(chat), requestId, app, posterObj, meta)
            .onSuccess(UploadResult(url))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Waits until the first message has NORMAL status, then parses its content as JSON.
     */
    private fun sentVideo() = chat.itemAt(0).let { message ->
        await { message.getStatus() == Status.NORMAL }
        JSONObject(message.getContent()!!)
    }

    @Test
    fun theVideoMessageFallsBackOnThePosterAndTheDefaultName() {
        // The poster's origin sits under the "ent" key.
        val poster = """{"ent": {"origin": {"url": "p.jpg", "w": 320, "h": 240}}}"""
        // With a null first value and zeros in the fourth and fifth values, the message takes
        // "video.mp4" as its name and 320x240 from the poster. Its duration of 3 comes from the
        // last value.
        upload(poster, MessageUtils.VideoLocalMeta(null, 10, "0.0M", 0, 0, 3), "http://127.0.0.1:1/")
        val video = sentVideo()
        assertEquals(listOf("video.mp4", 320, 240, 3), listOf(video.getString("filename"), video.getInt("width"), video.getInt("height"), video.getInt("duration")))
        assertEquals("p.jpg", video.getJSONObject("poster").getJSONObject("origin").getString("url"))
    }

    @Test
    fun aVideoWithoutPosterIsUploadedAndSent() {
        val file = File(app.cacheDir, "plain.mp4").apply { writeBytes(ByteArray(100)) }
        // A file picked with a video MIME type goes through the video upload path. Since there is
        // no poster, the message keeps the file's name and an empty poster URL.
        MessageUtils.sendPicture(screen.get(), chat, com.obvalia.talk.baseservice.picture.Picture(file.path, "video/mp4"))
        await { chat.itemCount() == 1 }
        val video = sentVideo()
        assertEquals(listOf("plain.mp4", ""), listOf(video.getString("filename"), video.getJSONObject("poster").getJSONObject("origin").getString("url")))
    }

    @Test
    fun answersOfOlderRequestsAndDeadScreensAreDropped() {
        // currentId is set to 9, so answers carrying request id 8 are stale.
        MessageUtils.currentId = 9
        upload(null, MessageUtils.VideoLocalMeta(null, 1, "", 1, 1, 1), "http://127.0.0.1:1/v.mp4", requestId = 8)
        var called = false
        val cover = File(app.cacheDir, "cover.jpg").apply { writeText("x") }
        CoverUploadListener(cover, WeakReference(screen.get()), 8, MessageUtils.HudSession(screen.get()), { called = true }, app)
            .onSuccess("{}")
        shadowOf(Looper.getMainLooper()).idle()
        // The stale answers add no message and do not call the callback. The cover file is gone
        // after the listener's onSuccess runs.
        assertEquals(listOf(false, false, 0), listOf(called, cover.exists(), chat.itemCount()))
        // The session is made while the screen is alive; the failure is then reported after the
        // screen is destroyed.
        val session = MessageUtils.HudSession(screen.get())
        screen.pause().stop().destroy()
        ImageUploadTask(WeakReference(screen.get()), session, 9, app) { called = true }.onFailure(Exception("gone"))
        shadowOf(Looper.getMainLooper()).idle()
        // A failure for a destroyed screen shows no toast and does not call the callback.
        assertNull(ShadowToast.getLatestToast())
        assertFalse(called)
    }
}
