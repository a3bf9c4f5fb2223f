/*
 * Tests the notification-permission prompt shown on the main portrait screen while notifications
 * are off. They cover when it appears, what its two buttons report, and what the open button
 * requests. Each check clears Robolectric's dialog record first, so a null latest dialog means
 * this call showed nothing. Every answer passed to the callback is collected in results. The time
 * the prompt was last shown lives in AppKeyValueStore under one key, which lastShown backdates by
 * whole days.
 */
package com.rendavel.main.helper

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.view.View
import com.obvalia.utils.storage.AppKeyValueStore
import com.rendavel.main.R
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

class TrainingNotificationUtilTest : AppTest() {
    /**
     * Built when the test instance is created but only set up in notificationsOff, before each
     * test runs.
     */
    private val controller = Robolectric.buildActivity(JuniorMainPortraitActivity::class.java)
    private lateinit var activity: Activity
    private val results = ArrayList<Boolean>()

    @Before
    fun notificationsOff() {
        activity = controller.setup().get()
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
    }

    @After
    fun destroyActivity() {
        controller.pause().stop().destroy()
    }

    private fun check(): Dialog? {
        // Without this reset, getLatestDialog could return a dialog from an earlier call.
        ShadowDialog.reset()
        TrainingNotificationUtil.checkAndShowPermissionDialog(activity) { results.add(it) }
        return ShadowDialog.getLatestDialog()
    }

    private fun lastShown(daysAgo: Long) = AppKeyValueStore.putLong(
        "sputil_tag_notification_permission_dialog", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(daysAgo))

    @Test
    fun showsWhenNeverOrTwoDaysAgoShownAndCancelAnswersFalse() {
        val dialog = check()!!
        assertTrue(dialog.isShowing)
        // Showing the prompt records when it was shown, which is what holds it back for the next
        // two days.
        assertTrue(AppKeyValueStore.getLong("sputil_tag_notification_permission_dialog") > 0)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf(false), results)

        // Two days back is old enough for the prompt to show again.
        lastShown(2)
        assertTrue(check()!!.isShowing)
    }

    @Test
    fun notShownWithinTwoDaysOrWhenNotificationsAreOn() {
        lastShown(1)
        // Within a day nothing is shown, but the callback still answers false.
        assertNull(check())
        assertEquals(listOf(false), results)

        AppKeyValueStore.remove("sputil_tag_notification_permission_dialog")
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
        // With the stored time removed and notifications on, no prompt is shown, and the callback
        // again answers false.
        assertNull(check())
        assertEquals(listOf(false, false), results)
    }

    @Test
    fun openAsksForThePermissionOnAndroid13AndLater() {
        val dialog = check()!!
        dialog.findViewById<View>(R.id.tv_open).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        // Request code 100 is what the open button is expected to use. The dialog closes and the
        // callback answers true.
        assertEquals(100, request.requestCode)
        assertFalse(dialog.isShowing)
        assertEquals(listOf(true), results)
    }
}
