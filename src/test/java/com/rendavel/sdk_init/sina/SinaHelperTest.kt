/*
 * Checks the Weibo share helper. A share starts the share activity and keeps the caller's
 * callback, and each handleActivityResult turns the result intent's error code into one callback
 * call, which is recorded in results. openWeiboApp succeeds only once the package manager knows
 * the Weibo package.
 */
package com.rendavel.sdk_init.sina

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import com.rendavel.main.junior.JuniorMainPortraitActivity
import com.rendavel.training.AppTest
import com.rendavel.training.awaitStartedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SinaHelperTest : AppTest() {
    /**
     * Each callback call appends one entry here as it is made, so the final list checks both which
     * calls came and their order.
     */
    private val results = ArrayList<String>()

    private val callback = object : PWbShareCallback {
        override fun onComplete() {
            results.add("complete")
        }

        override fun onError(error: PUiError) {
            results.add("error ${error.code} ${error.message}")
        }

        override fun onCancel() {
            results.add("cancel")
        }
    }

    /**
     * Builds the result intent that the helper reads: an error code, with "denied" as the message.
     */
    private fun result(code: Int) = Intent().putExtra("_weibo_resp_errcode", code).putExtra("_weibo_resp_errstr", "denied")

    @Test
    fun sharesReportTheirResultToTheCaller() {
        val activity: Activity = Robolectric.buildActivity(JuniorMainPortraitActivity::class.java).setup().get()
        val helper = SinaHelper.getInstance()
        helper.shareWithBitmap(activity, "hello", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), callback)
        assertTrue(awaitStartedActivity() != null)
        // Codes 0, 1 and 2 give complete, cancel and an error carrying its code and message, all
        // three reaching the callback given to the one share above.
        for (code in 0..2) {
            helper.handleActivityResult(activity, 1, Activity.RESULT_OK, result(code))
        }
        // A share by image path with empty text also reports complete on code 0.
        helper.shareWithImagePath(activity, "", "/sdcard/photo.jpg", callback)
        helper.handleActivityResult(activity, 1, Activity.RESULT_OK, result(0))
        assertEquals(listOf("complete", "cancel", "error 2 denied", "complete"), results)
    }

    @Test
    fun theWeiboAppOpensOnlyWhenInstalled() {
        // Returns false while the package manager knows no Weibo activity; once its splash
        // activity is added, it starts that package.
        assertFalse(SinaHelper.openWeiboApp(app))
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName("com.sina.weibo", "com.sina.weibo.SplashActivity"))
        assertTrue(SinaHelper.openWeiboApp(Robolectric.buildActivity(JuniorMainPortraitActivity::class.java).setup().get()))
        assertEquals("com.sina.weibo", awaitStartedActivity()!!.component!!.packageName)
    }
}
