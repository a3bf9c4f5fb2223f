/*
 * Tests the start-up work of the main portrait screen: the device check sent once per account, the
 * tip shown when that check fails, marking coupon messages as read, the notification prompt two
 * seconds after start, and routing from intent extras. Each start builds a real
 * JuniorMainPortraitActivity and keeps its controller so teardown can take it down through pause,
 * stop and destroy. MainInit's static flag and cached account are reset before each test, because
 * they outlive a single activity. settle and await let answers from the test backend arrive before
 * counts are checked.
 */
package com.rendavel.main.helper

import android.app.ActivityManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import cn.obvalia.common.advertise.newplatform.AdvertiseOperator
import com.obvalia.web.WebViewActivity
import com.rendavel.chat.message.ChatActivity
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.await
import com.rendavel.training.awaitStartedActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

class MainInitTest : AppTest() {
    private val controllers = ArrayList<ActivityController<JuniorMainPortraitActivity>>()

    /** The device check is the process's; each test starts it afresh. */
    @Before
    fun freshProcessState() {
        ReflectionHelpers.setStaticField(MainInit::class.java, "deviceChecked", false)
        // Clearing the cached account means the per-account check never matches an account left
        // over from an earlier test.
        ReflectionHelpers.setStaticField(MainInit::class.java, "cachedAccountId", "")
    }

    @After
    fun destroyActivities() {
        // Walks each activity down through pause and stop before destroy, as the system would.
        controllers.forEach { it.pause().stop().destroy() }
    }

    private fun start(intent: Intent = Intent(app, JuniorMainPortraitActivity::class.java)): JuniorMainPortraitActivity =
        Robolectric.buildActivity(JuniorMainPortraitActivity::class.java, intent).setup().also { controllers.add(it) }.get()

    /** Runs the main thread for [millis] of real time, so answers on the way arrive. */
    private fun settle(millis: Long = 300) {
        val end = System.currentTimeMillis() + millis
        // Ends once the wall clock passes millis from now, however fast await polls.
        await { System.currentTimeMillis() >= end }
    }

    @Test
    fun theDeviceIsCheckedOncePerAccount() {
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        start()
        await { backend.deviceChecks().size == 1 }
        val check = backend.deviceChecks()[0]
        assertTrue(check.getString("os").startsWith("Android "))
        assertTrue(check.getString("device").isNotBlank())
        assertEquals(4L shl 30, check.getLong("ram"))
        assertEquals(10001L, check.getLong("uid"))
        settle()

        start()
        // A second coupon read shows the second start has finished its start-up work. After
        // settling, the device check count must still be one for the same account.
        await { backend.couponReads().size == 2 }
        settle()
        assertEquals(1, backend.deviceChecks().size)

        // A different user id counts as a new account, so the next start must check again and
        // report uid 10002.
        setting("account.user_id", "10002")
        start()
        await { backend.deviceChecks().size == 2 }
        assertEquals(10002L, backend.deviceChecks()[1].getLong("uid"))
    }

    @Test
    fun aFailedCheckShowsTheServersTip() {
        // The backend answers this check as failed and supplies the tip text shown below.
        backend.setDeviceCheck(false, "This device is too slow for live lessons")
        start()
        await { ShadowDialog.getLatestDialog() is AlertDialog }
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("This device is too slow for live lessons", shadowOf(alert).message)
        assertEquals("About this device", shadowOf(alert).title)
        // The tip cannot be dismissed with back, and it offers no negative button.
        assertFalse(shadowOf(alert).isCancelable)
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
    }

    @Test
    fun couponMessagesAreMarkedRead() {
        start()
        // The coupon read is expected exactly once, for the signed-in user.
        await { backend.couponReads() == listOf(10001L) }
    }

    @Test
    fun theNotificationPromptComesTwoSecondsAfterStart() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // The home tab's pop-up poster, once a run, would hold the popup queue: it has had its turn.
        ReflectionHelpers.getField<MutableSet<Int>>(AdvertiseOperator, "popped").add(70100)
        start()
        // At 1.9 s no dialog may have appeared, and 100 ms later the prompt must be showing. This
        // pins the delay at two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(ShadowDialog.getLatestDialog())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The open button's id identifies this as the notification prompt and not some other
        // dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(com.rendavel.main.R.id.tv_open) != null)
    }

    @Test
    fun theIntentOpensItsActivitySplashLinkAndPushRoute() {
        // open_activity is an ARouter path. The from extra must be passed on to the screen it
        // opens.
        start(Intent(app, JuniorMainPortraitActivity::class.java)
            .putExtra("open_activity", "/message/activity/chat").putExtra("from", "splash"))
        val opened = awaitStartedActivity()!!
        assertEquals(ChatActivity::class.java.name, opened.component!!.className)
        assertEquals("splash", opened.getStringExtra("from"))

        // A uri extra is expected to open the in-app web screen with that address as its url
        // extra.
        start(Intent(app, JuniorMainPortraitActivity::class.java).putExtra("uri", "https://www.weldalor.com/lesson"))
        val web = awaitStartedActivity()!!
        assertEquals(WebViewActivity::class.java.name, web.component!!.className)
        assertEquals("https://www.weldalor.com/lesson", web.getStringExtra("url"))

        start(Intent(app, JuniorMainPortraitActivity::class.java)
            .putExtra("push_payload", """{"route":"/message/activity/chat"}"""))
        assertEquals(ChatActivity::class.java.name, awaitStartedActivity()!!.component!!.className)
    }
}
