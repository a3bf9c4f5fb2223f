package com.rendavel.classroom.newroom

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.obvalia.web.RendaVelWebView
import com.rendavel.classroom.R
import com.rendavel.training.AppTest
import com.rendavel.training.awaitStartedActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class ClassRoomHomeworkTest : AppTest() {
    private val rooms = ArrayList<ActivityController<*>>()

    @After
    fun closeRooms() = rooms.forEach { it.destroy() }

    /** Opens the homework room by its route with these extras. */
    private fun openRoom(vararg extras: Pair<String, Any>): ActivityController<ClassRoomHomeworkActivity> {
        val launcher = Robolectric.buildActivity(Activity::class.java).setup().also { rooms.add(it) }
        val postcard = ARouter.getInstance().build("/onlineclass/classroom/homework")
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

    /** Puts a call into the page's bridge as the page sends it; the answer the page gets back. */
    private fun Activity.pageCall(method: String, data: String = "{}"): JSONObject {
        page.getWebBridge().call(method, data, "7")
        shadowOf(Looper.getMainLooper()).idle()
        val script = shadowOf(page).lastEvaluatedJavascript
        return JSONObject(script.substringAfter("onAnswer(\"7\", ").removeSuffix(")"))
    }

    @Test
    fun aHomeworkRoomLoadsItsPageAndAnswersTheBridge() {
        val room = openRoom("homeworkId" to 12L, "lessonId" to 34L, "src" to 2, "project_path" to "/data/hw/index.html", "extra" to "a=b").get()
        assertEquals("file:///data/hw/index.html?homeworkid=12&lessonid=34&src=2&a=b", shadowOf(room.page).lastLoadedUrl)
        val container = room.findViewById<FrameLayout>(R.id.b1)
        assertEquals(2, container.childCount)
        shadowOf(room.page).webChromeClient!!.onProgressChanged(room.page, 100)
        assertEquals(1, container.childCount)

        assertEquals(true, room.pageCall("joinRoom", """{"roomId":"r1","userId":10001,"role":2}""").getBoolean("success"))
        assertEquals(0, room.pageCall("muteUser", """{"uid":10001,"mute":true}""").getInt("result"))
    }
}
