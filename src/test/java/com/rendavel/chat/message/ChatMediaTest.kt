/*
 * Robolectric tests drive ChatActivity for one single chat with peer 20002 through voice
 * recording, voice playback chaining, the camera permission, picture picking and video sending.
 * Each test calls open(), which waits until the chat's history has finished loading, then acts on
 * views or hands picker results back to the screen. Outcomes are read through sentMessage(), which
 * waits until the chat holds the expected number of messages and all of them are NORMAL. Every
 * controller built by open() is kept in screens, so the @After hook can tear it down.
 */
package com.rendavel.chat.message

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import cn.weldalor.im.chat.ChatInfo
import cn.weldalor.im.chat.ChatManager
import cn.weldalor.im.chat.data.ChatMessageType
import cn.weldalor.im.chat.data.ChatType
import cn.weldalor.im.chat.data.Status
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.talk.baseservice.picture.EventTypePicture
import com.obvalia.utils.Event
import com.obvalia.baselogic.utils.LocalPictureSelectUtils
import com.rendavel.chat.R
import com.rendavel.chat.official.OfficialAccountManager
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import de.greenrobot.event.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URL

class ChatMediaTest : AppTest() {
    /**
     * Chat id of the peer. The last test also registers it as an official account id, so the same
     * chat then counts as an official one.
     */
    private val peer = 20002L
    /**
     * Passed to ChatActivity as the "chat_info" extra and used as the key for every ChatManager
     * lookup in these tests.
     */
    private val single = ChatInfo(ChatType.kSingleChat, peer)
    /**
     * Controllers opened during one test, torn down together afterwards.
     */
    private val screens = ArrayList<ActivityController<ChatActivity>>()

    /** These tests count a chat's messages, so the junior line's tip is left out. */
    @Before
    fun notJunior() = setting("junior", "false")

    /**
     * Each controller is paused, stopped and destroyed inside runCatching, so one teardown that
     * throws does not skip the ones after it.
     */
    @After
    fun closeScreens() = screens.forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * The controller joins screens before setup() runs, so it is torn down even if setup throws.
     * The await then holds until hasMoreMessages() is false, meaning no history load is pending
     * and later message counts start from a settled list.
     */
    private fun open(): ChatActivity = Robolectric.buildActivity(ChatActivity::class.java,
        Intent(app, ChatActivity::class.java).putExtra("chat_info", single)).also { screens.add(it) }.setup().get()
        .also { await { !ChatManager.instance().getChat(single)!!.hasMoreMessages() } }

    /**
     * The !! throws if ChatManager has no chat for single.
     */
    private fun chat() = ChatManager.instance().getChat(single)!!

    /**
     * Waits until the chat has exactly count items and every one has NORMAL status, then returns
     * the last one. For example, count = 2 waits for two finished messages and returns index 1.
     */
    private fun sentMessage(count: Int = 1) = chat().let { chat ->
        await { chat.itemCount() == count && (0 until count).all { chat.itemAt(it).getStatus() == Status.NORMAL } }
        chat.itemAt(count - 1)
    }

    /** A file picked in the system picker, as the picker's answer gives it. */
    private fun picked(name: String, bytes: ByteArray): Intent {
        // The content resolver is the Robolectric shadow, so registering the stream makes any read
        // of this uri by the app return these bytes.
        val uri = Uri.parse("content://media/external/$name")
        shadowOf(app.contentResolver).registerInputStream(uri, bytes.inputStream())
        return Intent().setData(uri)
    }

    /**
     * A real 40x30 PNG, so image decoding and upload code get valid picture data rather than
     * arbitrary bytes.
     */
    private fun png() = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    /**
     * Builds one event at x = 5 and the given y, and dispatches it straight to the view. The
     * default y = 5 lies inside the button, while -100 lies above it.
     */
    private fun touch(view: View, action: Int, y: Float = 5f) = view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5f, y, 0))

    @Test
    fun aHeldTalkButtonRecordsAndSendsTheVoice() {
        val screen = open()
        val talk = screen.findViewById<Button>(R.id.bn_hold_to_talk)!!
        // The voice input panel must already be showing, or the talk button could not be pressed.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.vg_voice_input)!!.visibility)
        // The first press comes before RECORD_AUDIO is granted. It raises a dialog whose positive
        // button leads to the permission request, and idling the main looper lets that request go
        // out.
        touch(talk, MotionEvent.ACTION_DOWN)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Once the permission is granted, the same press starts recording and switches the label.
        touch(talk, MotionEvent.ACTION_DOWN)
        assertEquals(screen.getString(R.string.release_to_send), talk.text.toString())
        touch(talk, MotionEvent.ACTION_MOVE, -100f)
        assertEquals(screen.getString(R.string.release_to_cancel), talk.text.toString())
        touch(talk, MotionEvent.ACTION_MOVE)
        // Holding for more than one second gives a recording whose reported duration is 1.
        Thread.sleep(1100)
        touch(talk, MotionEvent.ACTION_UP)
        assertEquals(screen.getString(R.string.hold_to_talk), talk.text.toString())
        val voice = JSONObject(sentMessage().getContent()!!)
        assertEquals(1, voice.getInt("duration"))
        // "#!AMR" is the AMR file header. This checks that the uploaded file served back by the
        // backend is a real AMR recording.
        assertTrue(URL(voice.getString("url")).readText().startsWith("#!AMR"))
    }

    @Test
    fun aFinishedVoicePlaysTheNextUnreadOne() {
        val screen = open()
        // Each URL is registered with ShadowMediaPlayer as lasting 1000 ms with no preparation
        // delay. Playback therefore completes once the main looper advances one second.
        val urls = listOf("first", "second").map { name ->
            backend.url() + "/files/$name.amr".also { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(backend.url() + it)), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        }
        // Two received voice messages (mtype 3) with msgid 70 and 71 and ct 10 and 11, so "first"
        // is older and sits at position 0. Each says it lasts 2 seconds.
        urls.forEachIndexed { i, url ->
            chat().insertMessage(cn.weldalor.im.chat.ChatMessage.fromJson(JSONObject().put("ctype", 1).put("msgid", 70 + i).put("mtype", 3)
                .put("ct", 10 + i).put("chat_id", peer).put("content", JSONObject().put("url", url).put("duration", 2).toString()))!!)
        }
        val list = screen.findViewById<cn.htjyb.ui.widget.queryview.view.BaseRefreshRecyclerView<*>>(R.id.message_list_view)!!.refreshableView
        await { list.adapter?.itemCount == 2 }
        // Advancing the looper by 50 ms lets the list lay out its rows before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        val first = (list.getChildAt(0) as android.view.ViewGroup).getChildAt(0).findViewById<android.widget.TextView>(R.id.left)!!
        // The 2-second duration from the content is shown as 2".
        assertEquals("[Voice] 2\"", first.text.toString())
        // Clicking starts the first voice and marks only that one read; the second stays unread.
        first.performClick()
        assertTrue(chat().itemAt(0).isReadVoice())
        assertTrue(!chat().itemAt(1).isReadVoice())
        // Two seconds passes the first clip's one-second end, so its completion starts the next
        // unread voice and marks it read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertTrue(chat().itemAt(1).isReadVoice())
    }

    @Test
    fun theCameraItemAsksForTheCameraBeforeOpeningIt() {
        val screen = open()
        screen.findViewById<View>(R.id.item_camera)!!.performClick()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        // generateSequence drains every activity started so far until it returns null. None of
        // them may be an image capture before the permission is granted.
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }.none { it.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE })
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        screen.findViewById<View>(R.id.item_camera)!!.performClick()
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, awaitStartedActivity()!!.action)
    }

    @Test
    fun noMorePicturesAreKeptThanAskedFor() {
        val screen = open()
        // The selection is limited to 2 pictures with request code 1000. Three picked items are
        // then handed to handleImageResult, and the callback receives only two paths.
        LocalPictureSelectUtils.select(screen, LocalPictureSelectUtils.Builder().setMaxCount(2).setRequestCode(1000))
        val clip = android.content.ClipData.newRawUri("", picked("a", png()).data)
        listOf("b", "c").forEach { clip.addItem(android.content.ClipData.Item(picked(it, png()).data)) }
        var paths = emptyList<String>()
        LocalPictureSelectUtils.handleImageResult(screen, Intent().apply { clipData = clip }) { paths = it }
        assertEquals(2, paths.size)
    }

    @Test
    fun pickedPicturesAreSentAsImages() {
        val screen = open()
        screen.findViewById<View>(R.id.item_album)!!.performClick()
        // The album item opens the system picker with ACTION_GET_CONTENT.
        val request = awaitStartedActivity()!!
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, picked("photo", png()))
        val picture = JSONObject(sentMessage().getContent()!!)
        // The picture was uploaded: its origin URL serves non-empty bytes.
        assertTrue(URL(picture.getJSONObject("origin").getString("url")).readBytes().isNotEmpty())
        val file = File(app.cacheDir, "chosen.png").apply { writeBytes(png()) }
        // Posting the picture-selected event on EventBus sends a second picture without going
        // through the picker, so the chat then holds two finished messages.
        EventBus.getDefault().post(Event(EventTypePicture.kMessageImageSelected).apply { data = arrayListOf(file.path, 7) })
        assertEquals(ChatMessageType.kPicture, sentMessage(2).getMessageType())
    }

    @Test
    fun aVideoGoesAsALinkOrToAnOfficialAccountAsAVideoMessage() {
        val screen = open()
        screen.findViewById<View>(R.id.item_video)!!.performClick()
        // In a plain single chat, a picked 2048-byte video is uploaded and sent as a text link of
        // the form "Video: <url>".
        shadowOf(screen).receiveResult(awaitStartedActivity()!!, Activity.RESULT_OK, picked("clip", ByteArray(2048) { 1 }))
        val link = sentMessage().getContent()!!
        assertTrue(link.startsWith("Video: http://127.0.0.1"))
        // The URL after the prefix serves back exactly the 2048 bytes that were picked.
        assertEquals(2048, URL(link.substringAfter("Video: ")).readBytes().size)

        // Registers the peer as an official account. The finally block turns the feature back off
        // and clears the manager's state, so later tests see an ordinary chat.
        backend.putOfficialAccount(JSONObject().put("official_id", peer).put("show", true).put("nickname", "School news")
            .put("avatar", "").put("qwbind", false).put("qwcode", ""))
        try {
            AppConfig.setBoolean("showOfficialAccount", true)
            OfficialAccountManager.fetchProfiles()
            await { OfficialAccountManager.findProfile(peer) != null }
            val video = File(app.cacheDir, "lesson.mp4").apply { writeBytes(ByteArray(4096)) }
            // The duration is registered as 65000 ms and is expected below as 65 seconds. Width,
            // height and a 64x36 first frame are also given; that frame becomes the poster, whose
            // origin width is 64.
            ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000")
            ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280")
            ShadowMediaMetadataRetriever.addMetadata(video.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720")
            ShadowMediaMetadataRetriever.addFrame(video.path, 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
            val sdk = Build.VERSION.SDK_INT
            // SDK_INT is set to S_V2 only while the video is picked and its result delivered, then
            // reset to the saved level.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.S_V2)
            screen.findViewById<View>(R.id.item_video)!!.performClick()
            shadowOf(screen).receiveResult(awaitStartedActivity()!!, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
            // Two messages are now finished: the earlier link and this video, which sits at index
            // 1.
            val content = JSONObject(sentMessage(2).getContent()!!)
            assertEquals(ChatMessageType.kVideo, chat().itemAt(1).getMessageType())
            assertEquals(listOf(65, 1280, 720), listOf(content.getInt("duration"), content.getInt("width"), content.getInt("height")))
            assertEquals(64, content.getJSONObject("poster").getJSONObject("origin").getInt("w"))
        } finally {
            AppConfig.setBoolean("showOfficialAccount", false)
            OfficialAccountManager.clearState()
        }
    }
}
