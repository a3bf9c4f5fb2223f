/*
 * Checks the SDK start-up routes: each call goes through RouterConstants.navigate with a path and
 * a method name, and the test reads back what the crash-report and analytics SDKs were given.
 */
package com.rendavel.sdk_init

import android.app.Activity
import com.obvalia.log.Param
import com.obvalia.talk.baseservice.route.RouterConstants
import com.rendavel.sdk_init.bugly.BuglyAppIdManager
import com.rendavel.training.AppTest
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SdkInitTest : AppTest() {

    /**
     * Puts method and each extra pair into one Param and navigates without an activity unless one
     * is passed; success tells whether the route handled the call.
     */
    private fun route(path: String, method: String, vararg params: Pair<String, Any>, activity: Activity? = null) =
        RouterConstants.navigate(activity, path, Param().apply { put("method", method); params.forEach { put(it.first, it.second) } })

    @Test
    fun buglyStartsWithTheAppsStrategyAndTakesTheUserId() {
        setting("channel", "huawei")
        // Bugly's init gets an activity; the channel setting made just before comes back as the
        // app channel.
        assertTrue(route("/sdk_init/init/bugly", "init", activity = Robolectric.buildActivity(Activity::class.java).setup().get()).success)
        assertEquals(listOf("BUGLY_APP_ID_DEFAULT", "huawei", "1.0"),
            listOf(CrashReport.getAppID(), CrashReport.getAppChannel(), CrashReport.getAppVer()))
        assertTrue(route("/sdk_init/init/bugly", "setUid", "uid" to 42L).success)
        // A uid of 0 and an unknown method still report success, yet the user id stays "42", so a
        // zero uid is not passed on.
        assertTrue(route("/sdk_init/init/bugly", "setUid", "uid" to 0L).success)
        assertTrue(route("/sdk_init/init/bugly", "other").success)
        assertEquals("42", CrashReport.getUserId())
    }

    @Test
    fun theBuglyAppIdFollowsTheFirstFlavourInOrder() {
        // The pair's order does not decide: "global,overseas" gives OVERSEAS while
        // "southeast_asia,global" gives GLOBAL, so the manager checks the flavours in its own
        // order and the first one it finds wins. An empty list gives DEFAULT.
        for ((flavors, id) in listOf("" to "DEFAULT", "feedback,english" to "ENGLISH", "japan,taiwan" to "TAIWAN",
            "southeast_asia,global" to "GLOBAL", "global,overseas" to "OVERSEAS")) {
            setting("flavors", flavors)
            assertEquals("BUGLY_APP_ID_$id", BuglyAppIdManager.getAppId())
        }
    }

    @Test
    fun x5AndUmengStartFromTheirRoutes() {
        assertTrue(route("/sdk_init/init/tbs", "preInit").success)
        assertTrue(route("/sdk_init/init/tbs", "initX5Environment").success)
        assertTrue(route("/sdk_init/init/umeng", "preInit", "appKey" to "key-1", "channel" to "store").success)
        assertTrue(route("/sdk_init/init/umeng", "init", "appKey" to "key-1", "channel" to "store").success)
        // Only init's key and channel are read back; preInit, onResume and onPause are checked for
        // success alone.
        assertEquals(listOf("key-1", "store"), listOf(UMConfigure.sAppkey, UMConfigure.sChannel))
        assertTrue(route("/sdk_init/init/umeng", "onResume").success)
        assertTrue(route("/sdk_init/init/umeng", "onPause").success)
    }
}
