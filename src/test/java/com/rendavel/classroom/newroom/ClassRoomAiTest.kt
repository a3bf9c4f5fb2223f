/*
 * Tests drive the AI classroom screen the way its web page would: each test opens the room through
 * its route, feeds method calls into the page's bridge and reads the last script the page was
 * given. The opening intent is replayed into a new ClassRoomAiActivity, so the route's extras
 * arrive as they would in the app. The RTC engine is read from a private field, and is expected to
 * be null once the room has been left. Every controller is kept in one list so that teardown can
 * destroy whatever a test did not destroy itself.
 */
package com.rendavel.classroom.newroom

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.compose.utils.video.VideoRecorderHelper
import com.obvalia.web.RendaVelWebView
import com.rendavel.classroom.R
import com.rendavel.libtencentai.interfaces.LocalRtcEngine
import com.rendavel.training.AppTest
import com.rendavel.training.awaitStartedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

class ClassRoomAiTest : AppTest() {
    /**
     * Holds the plain launcher activity as well as the room. closeRooms skips the destroyed ones
     * because a test may already have destroyed its own controller.
     */
    private val rooms = ArrayList<ActivityController<*>>()

    @After
    fun closeRooms() = rooms.filter { !it.get().isDestroyed }.forEach { it.destroy() }

    private fun openRoom(): ActivityController<ClassRoomAiActivity> {
        // A started plain activity gives ARouter an activity context to navigate from. The
        // navigation itself only records an intent, which awaitStartedActivity then hands to the
        // real room.
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().also { rooms.add(it) }
        ARouter.getInstance().build("/onlineclass/classroom/ai").withString("project_path", "/data/ai/index.html")
            .withString("extra", "lang=en").navigation(launcher.get())
        return Robolectric.buildActivity(ClassRoomAiActivity::class.java, awaitStartedActivity()).setup().also { rooms.add(it) }
    }

    private val Activity.page: RendaVelWebView
        get() = findViewById(R.id.J2)

    /** Puts a call into the page's bridge as the page sends it; the last script the page then got. */
    private fun Activity.pageCall(method: String, data: String = "{}"): String {
        // The empty third argument is passed as the callback id. Idling the main looper afterwards
        // runs whatever the call posted, so the page's reply has arrived before it is read.
        page.getWebBridge().call(method, data, "")
        shadowOf(Looper.getMainLooper()).idle()
        // If this call evaluated no script, the value is whatever the page last received, or ""
        // when it has received nothing.
        return shadowOf(page).lastEvaluatedJavascript ?: ""
    }

    private val Activity.engine: LocalRtcEngine?
        get() = ReflectionHelpers.getField(this, "rtcEngine")

    /**
     * data is inserted unquoted, so callers pass JSON text. For example, event("aiExitRoom",
     * "{\"code\":0}") gives window.rendavelBridge.onEvent("aiExitRoom", {"code":0}).
     */
    private fun event(name: String, data: String) = "window.rendavelBridge.onEvent(\"$name\", $data)"

    @Test
    fun anAiRoomEntersTalksAndExitsThroughItsPage() {
        val room = openRoom().get()
        // The project path becomes a file URL, and the "extra" string is appended as its query.
        assertEquals("file:///data/ai/index.html?lang=en", shadowOf(room.page).lastLoadedUrl)
        val engine = room.engine!!
        assertEquals(event("aiEnterRoom", """{"result":0}"""),
            room.pageCall("aiEnterRoom", """{"uid":7,"userId":"10001","userName":"Kid","role":"student"}"""))
        assertEquals("student", engine.room!!.role)
        room.pageCall("aiSendCommand", """{"cmd":"start","isMessage":false}""")
        room.pageCall("aiSendCommand", """{"cmd":"","isMessage":true}""")
        room.pageCall("aiSendCommand", """{"cmd":"hi","isMessage":true}""")
        assertEquals(listOf("command:start", "message:hi"), engine.sent)
        room.pageCall("aiSwitchLocalVideo", """{"start":true}""")
        assertTrue(engine.localVideo)

        // The bytes reach the page as text, together with the stream type they came on.
        room.onReceiveMessage("ai", 1, "hello".toByteArray())
        assertEquals(event("aiMessage", """{"streamType":1,"message":"hello"}"""), shadowOf(room.page).lastEvaluatedJavascript)
        // A null user id is expected to reach the page as an empty string.
        room.onRemoteUserLeaveRoom(null, 0)
        assertEquals(event("aiRemoteUser", """{"userId":"","action":"leave"}"""), shadowOf(room.page).lastEvaluatedJavascript)

        assertEquals(event("aiExitRoom", """{"code":0}"""), room.pageCall("aiExitRoom"))
        // The dialog opened on exit must already be closed once the engine has confirmed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(room.engine)
    }

    @Test
    fun anExitTheEngineDoesNotAnswerEndsAfterThreeSeconds() {
        val room = openRoom().get()
        room.pageCall("aiExitRoom")
        // Here aiEnterRoom was never called. The exit dialog stays up until the three-second
        // timeout closes it, and the page still receives code 0.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(event("aiExitRoom", """{"code":0}"""), shadowOf(room.page).lastEvaluatedJavascript)
    }

    @Test
    fun thePreviewShowsOnceAboveThePage() {
        val room = openRoom().get()
        val container = room.findViewById<ViewGroup>(R.id.b1)
        room.pageCall("aiShowVideoPreview", """{"left":10,"top":20,"width":120,"height":90}""")
        room.pageCall("aiShowVideoPreview", """{"left":10,"top":20,"width":120,"height":90}""")
        // getChildAt(1) has index 1, so this passes only if the page is at index 0 and the preview
        // sits directly above it.
        assertEquals(container.indexOfChild(room.page) + 1, container.indexOfChild(container.getChildAt(1)))
        // Page, preview and one other view. Two show calls must not add a second preview.
        assertEquals(3, container.childCount)
        room.pageCall("aiStartVideoPreview")
        assertTrue(ReflectionHelpers.getField<VideoRecorderHelper>(room, "videoRecorder").isPreviewing)
    }

    @Test
    fun closingTheRoomLeavesTheEngineRoom() {
        val controller = openRoom()
        val engine = controller.get().engine!!
        controller.get().pageCall("aiEnterRoom", """{"uid":7,"userId":"10001","userName":"Kid","role":"student"}""")
        controller.destroy()
        assertNull(engine.room)
        assertNull(controller.get().engine)
    }
}
