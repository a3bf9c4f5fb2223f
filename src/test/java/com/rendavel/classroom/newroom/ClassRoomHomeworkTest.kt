/*
 * Tests drive the homework classroom screen through its route and its page bridge. They check the
 * URL it loads, its answers to bridge calls, its handling of the RTC engine and camera effects,
 * its lifecycle and teardown, and how it hands off to the next classroom. openRoom sends typed
 * extras through ARouter and replays the resulting intent into a real ClassRoomHomeworkActivity.
 * pageCall tells an answer apart from silence by comparing the last evaluated script before and
 * after each call. Engine state is read by reflection through the activity's rtcEngine field and
 * on into its zego field. Every controller goes into one list, and teardown destroys those a test
 * left alive.
 */
package com.rendavel.classroom.newroom

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.view.View
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.baselogic.constants.BaseEventType
import com.obvalia.log.Param
import com.obvalia.utils.Event
import de.greenrobot.event.EventBus
import com.obvalia.talk.baseservice.course.CourseType
import com.obvalia.talk.baseservice.route.RouteResult
import com.obvalia.talk.baseservice.service.RendaVelProvider
import com.obvalia.web.RendaVelWebView
import com.rendavel.classroom.R
import com.rendavel.face.entity.Effect
import com.rendavel.face.render.FaceRender
import com.rendavel.rtc.service.RtcEngineProvider
import com.rendavel.training.AppTest
import com.rendavel.training.awaitStartedActivity
import im.zego.zegoexpress.ZegoExpressEngine
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

class ClassRoomHomeworkTest : AppTest() {
    private val rooms = ArrayList<ActivityController<*>>()

    @After
    fun closeRooms() = rooms.filter { !it.get().isDestroyed }.forEach { it.destroy() }

    /**
     * The default extras for a valid room. The types matter: Longs and the Int go through the
     * matching postcard methods. In the loaded URL they show up as lower-cased query keys,
     * homeworkid=12&lessonid=34&src=2.
     */
    private val homework = arrayOf<Pair<String, Any>>("homeworkId" to 12L, "lessonId" to 34L, "src" to 2, "project_path" to "/data/hw/index.html")

    /** Opens the homework room by its route with these extras. */
    private fun openRoom(vararg extras: Pair<String, Any>): ActivityController<ClassRoomHomeworkActivity> {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().also { rooms.add(it) }
        val postcard = ARouter.getInstance().build("/onlineclass/classroom/homework")
        // The value's runtime type picks the postcard method, so the activity can read each extra
        // with the type it expects. Anything that is neither Long nor Int is sent as a string.
        extras.forEach { (key, value) ->
            when (value) {
                is Long -> postcard.withLong(key, value)
                is Int -> postcard.withInt(key, value)
                else -> postcard.withString(key, value.toString())
            }
        }
        postcard.navigation(launcher.get())
        return Robolectric.buildActivity(ClassRoomHomeworkActivity::class.java, awaitStartedActivity()).setup().also { rooms.add(it) }
    }

    private val Activity.page: RendaVelWebView
        get() = findViewById(R.id.J2)

    /** Puts a call into the page's bridge as the page sends it; the answer the page gets, if any. */
    private fun Activity.pageCall(method: String, data: String = "{}"): JSONObject? {
        val before = shadowOf(page).lastEvaluatedJavascript
        // "7" is the callback id. Answers come back as onAnswer("7", …) scripts, and the parsing
        // below depends on it.
        page.getWebBridge().call(method, data, "7")
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(page).lastEvaluatedJavascript
        // An unchanged last script means the call sent nothing back, which is reported as null.
        // Otherwise the JSON between onAnswer("7",  and the final parenthesis is parsed; for
        // example onAnswer("7", {"result":0}) gives {"result":0}.
        return if (script == before) null else JSONObject(script.substringAfter("onAnswer(\"7\", ").removeSuffix(")"))
    }

    /**
     * Joins as user 10001, the id later tests treat as the room's own stream. The !! makes a
     * missing answer fail the test at once.
     */
    private fun Activity.joinRoom() = pageCall("joinRoom", """{"roomId":"r1","userId":10001,"role":2}""")!!

    private val Activity.zego: ZegoExpressEngine
        get() = ReflectionHelpers.getField(ReflectionHelpers.getField<Any>(this, "rtcEngine"), "zego")

    @Test
    fun aHomeworkRoomLoadsItsPageAndAnswersTheBridge() {
        val room = openRoom(*homework, "extra" to "a=b").get()
        // The project path becomes a file URL whose query carries the ids and then the "extra"
        // string.
        assertEquals("file:///data/hw/index.html?homeworkid=12&lessonid=34&src=2&a=b", shadowOf(room.page).lastLoadedUrl)
        val container = room.findViewById<FrameLayout>(R.id.b1)
        // Before the page reports 100% progress the container holds a second view besides the
        // page; full progress removes it, leaving one child.
        assertEquals(2, container.childCount)
        shadowOf(room.page).webChromeClient!!.onProgressChanged(room.page, 100)
        assertEquals(1, container.childCount)

        assertTrue(room.joinRoom().getBoolean("success"))
        assertEquals(0, room.pageCall("adjustPlaybackVolume", """{"volume":40}""")!!.getInt("result"))
        assertEquals(40, room.zego.getVolume("playback"))

        room.pageCall("showAlertDialog", """{"id":"quit","title":"Leave?","message":"","buttons":["Yes","No"]}""")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("""window.rendavelBridge.onEvent("alertDialogButtonClicked", {"id":"quit","index":1})""",
            shadowOf(room.page).lastEvaluatedJavascript)
    }

    @Test
    fun thePagesRequestsAndSharesGoThroughTheRoom() {
        val room = openRoom(*homework).get()
        val request = object : WebResourceRequest {
            // The URL points at the test backend, so an intercepted request returns that server's
            // file. The assertions expect status 200 and a non-empty body.
            override fun getUrl(): Uri = Uri.parse(backend.url() + "/files/splash.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val response = shadowOf(room.page).webViewClient.shouldInterceptRequest(room.page, request)!!
        assertEquals(200, response.statusCode)
        assertTrue(response.data.readBytes().isNotEmpty())
        // A share without a picture on the device fails at once.
        assertEquals(false, room.pageCall("shareToWeChat", """{"title":"My homework","bitmapUrl":"/none.png"}""")!!.getBoolean("success"))
    }

    @Test
    fun theHomeworkUrlComesFromTheExtras() {
        // test_url is loaded verbatim, with no query added.
        assertEquals("https://t.example/hw", shadowOf(openRoom("test_url" to "https://t.example/hw").get().page).lastLoadedUrl)
        // A remote project path is used as given. Ids missing from the extras appear as 0 in the
        // query.
        assertEquals("https://cdn.example/hw?homeworkid=12&lessonid=0&src=0",
            shadowOf(openRoom("homeworkId" to 12L, "project_path" to "https://cdn.example/hw").get().page).lastLoadedUrl)
        // Missing homeworkId, or missing a page source, is expected to close the room straight
        // away.
        assertTrue(openRoom("project_path" to "/data/hw/index.html").get().isFinishing)
        assertTrue(openRoom("homeworkId" to 12L).get().isFinishing)
    }

    @Test
    fun mutingTellsTheOwnStreamFromOthers() {
        val room = openRoom(*homework).get()
        // Before joining there is no room, and the call answers -1.
        assertEquals(-1, room.pageCall("muteUser", """{"uid":10001,"mute":true}""")!!.getInt("result"))
        room.joinRoom()
        // The joined user's own id mutes local audio. Any other uid mutes playback of that stream
        // only, as the next three asserts check.
        room.pageCall("muteUser", """{"uid":10001,"mute":true}""")
        room.pageCall("muteUser", """{"uid":20002,"mute":true}""")
        assertTrue(room.zego.isAudioMuted)
        assertTrue(room.zego.isPlayAudioMuted("20002"))
        assertFalse(room.zego.isPlayAudioMuted("10001"))
    }

    @Test
    fun anEffectWaitsForTheFirstFrame() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val room = openRoom(*homework).get()
        // The camera permission (granted above) and the video slot for the own uid are set up
        // before joining. The effect chosen next therefore cannot apply until frames flow.
        room.pageCall("onUserVideoInit", """{"uid":10001,"x":0,"y":0,"width":160,"height":120}""")
        room.onEffectSelected(Effect("smile"))
        room.joinRoom()
        val render = ReflectionHelpers.getField<FaceRender>(room, "faceRender")
        assertNull(render.effect)
        // 100 ms of looper time lets the first frame arrive, and the effect waiting for it is then
        // applied.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals("smile", render.effect!!.getId())
        assertEquals(View.VISIBLE, room.video(10001).visibility)
        // Once frames are flowing, a new effect applies without waiting.
        room.onEffectSelected(Effect("cat"))
        assertEquals("cat", render.effect!!.getId())
    }

    /**
     * Throws through !! if no view has been created for that uid.
     */
    private fun Activity.video(uid: Long) = ReflectionHelpers.getField<Map<Long, View>>(this, "videoViews")[uid]!!

    @Test
    fun thePageSetsUpTheLessonAndTheVideos() {
        val room = openRoom(*homework).get()
        // Role 1 is expected to make the room treat the user as a teacher.
        room.pageCall("onClassLessonInfo", """{"lessonid":90,"role":1}""")
        assertTrue(room.isTeacherRole)
        room.pageCall("onUserVideoInit", """{"uid":20002,"x":10,"y":20,"width":160,"height":120}""")
        assertEquals(View.VISIBLE, room.video(20002).visibility)
        assertEquals(0, room.pageCall("handleUserVideoEvent", """{"uid":20002,"visible":false}""")!!.getInt("result"))
        assertEquals(View.GONE, room.video(20002).visibility)
        // A uid with no initialised video view answers -1.
        assertEquals(-1, room.pageCall("handleUserVideoEvent", """{"uid":1,"visible":true}""")!!.getInt("result"))
    }

    @Test
    fun theRoomClosesOnBackAndOnTheCloseAllEventAndLeavesTheEngineRoom() {
        val controller = openRoom(*homework)
        val first = controller.get()
        first.joinRoom()
        val zego = first.zego
        first.onBackPressedDispatcher.onBackPressed()
        assertTrue(first.isFinishing)
        // Pausing, stopping and destroying is expected to leave the engine's room, which clears
        // roomId on the engine captured before.
        controller.pause().stop().destroy()
        assertNull(zego.roomId)
        val second = openRoom(*homework).get()
        // A second, fresh room must also finish when the app-wide close-all event is posted on the
        // EventBus.
        EventBus.getDefault().post(Event(BaseEventType.DESTROY_ALL_ACTIVITIES))
        assertTrue(second.isFinishing)
    }

    @Test
    fun theOwnVideoComesBackAfterAPause() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val controller = openRoom(*homework)
        val room = controller.get()
        room.joinRoom()
        // Lets the camera start, so that the pause has local video to mute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        controller.pause()
        assertTrue(room.zego.isVideoMuted)
        controller.resume()
        assertFalse(room.zego.isVideoMuted)
        assertEquals(0, room.pageCall("setVideoEnabled", """{"uid":10001,"open":true,"updateState":true}""")!!.getInt("result"))
    }

    @Test
    fun theBlankScreenReportCarriesTheRoomsLesson() {
        openRoom(*homework)
        // Six seconds of looper time is enough for the blank-screen report to be logged. The last
        // such event is checked because the static log list is not cleared between tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val events = ReflectionHelpers.getStaticField<org.json.JSONArray>(com.obvalia.log.TKLog::class.java, "events")
        val report = (0 until events.length()).map { events.getJSONObject(it) }.last { it.getString("event") == "classroom_blue_screen" }
        assertEquals(34L, report.getJSONObject("param").getLong("lessonid"))
    }

    @Test
    fun theTeardownRunsOnce() {
        val controller = openRoom(*homework)
        val room = controller.get()
        room.joinRoom()
        // A worker waiting on the main thread when the room is destroyed still gets its answer.
        val worker = FutureTask { room.callOnMainThread(Callable { "ran" }, "failed") }
        Thread(worker).apply { isDaemon = true }.start()
        // Gives the worker time to post its call before teardown starts.
        Thread.sleep(100)
        room.destroyActivity()
        shadowOf(Looper.getMainLooper()).idle()
        // The two-second limit turns a hang into a failure instead of a stuck test.
        assertEquals("ran", worker.get(2, TimeUnit.SECONDS))
        // After teardown the bridge no longer answers, so pageCall sees no new script.
        assertNull(room.pageCall("muteUser", """{"uid":10001,"mute":true}"""))
        assertNull(ReflectionHelpers.getField(room, "videoSource"))
        // The lifecycle destroy still runs after the explicit teardown and must not throw; it is
        // the step that clears webView.
        controller.destroy()
        assertNull(ReflectionHelpers.getField(room, "webView"))
    }

    /**
     * Stands in for a classroom service provider. It records each Param passed to parseData and
     * always reports the start as successful.
     */
    class RoomOpener : RendaVelProvider() {
        override fun parseData(param: Param) {
            opened.add(param)
        }

        override fun startService(activity: Activity?) = RouteResult(true)

        companion object {
            // Static so that the instances ARouter creates all share it. The test that uses it
            // clears it first.
            val opened = ArrayList<Param>()
        }
    }

    @Test
    fun theNextRoomOpensByClassType() {
        // Registers both service routes to RoomOpener, so that sendRoomParams reaches the stub
        // instead of a real classroom.
        ARouter.getInstance().addRouteGroup(IRouteGroup { atlas ->
            for (path in listOf("/classroom/service/classroom/builder", "/classroom/service/open/classroom")) {
                atlas[path] = RouteMeta.build(RouteType.PROVIDER, RoomOpener::class.java, path, "classroom", null, -1, Int.MIN_VALUE)
            }
        })
        RoomOpener.opened.clear()
        // Three class types; the assertions below expect only two of them to open a room.
        for (classType in listOf(0, 5, 3)) {
            val controller = openRoom(*homework)
            controller.get().pageCall("sendRoomParams", """{"classtype":$classType,"lessonid":56,"prepareid":78,"isparent":true}""")
            assertTrue(controller.get().isFinishing)
            controller.destroy()
            // A second of looper time between rounds lets the hand-off posted by the finishing
            // room run before the next room opens.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals(2, RoomOpener.opened.size)
        // The first call carries the lesson id, course type and parent flag; the second carries
        // the preview id and classroom type 5.
        assertEquals(56L, RoomOpener.opened[0].getLong("lessonId"))
        assertEquals(CourseType.kSingleClass.value, RoomOpener.opened[0]["courseType"])
        assertEquals(true, RoomOpener.opened[0]["isParent"])
        assertEquals(78L, RoomOpener.opened[1].getLong("previewId"))
        assertEquals(5, RoomOpener.opened[1]["classroomType"])
    }

    @Test
    fun theZegoProviderMakesANewEngineEachTime() {
        val provider = ARouter.getInstance().build("/zego/rtc/engine/provider").navigation() as RtcEngineProvider
        assertEquals(3, provider.engineType())
        // Two calls must yield two distinct engines, so a room never reuses another's engine.
        assertNotSame(provider.createEngine(app), provider.createEngine(app))
    }
}
