package com.rendavel.training

import android.content.Intent
import android.os.Looper
import cn.htjyb.gray.FunctionGray
import com.obvalia.baselogic.serverconfig.OnlineConfig
import com.rendavel.backend.BackendServer
import org.json.JSONObject
import cn.obvalia.common.advertise.platform.PosterManager
import com.obvalia.baselogic.popup.popuplist.PopupManager
import org.junit.After
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The tests' shared set-up: the app as Robolectric boots it from the manifest, pointed at the
 * back-end replacement.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: ApplicationLike
        get() = RuntimeEnvironment.getApplication() as ApplicationLike

    /** Gives the build setting [name] this value, as the manifest's meta-data would. */
    fun setting(name: String, value: String) = shadowOf(app.packageManager)
        .getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString(name, value)

    /**
     * Points the app at the back-end replacement. ARouter starts once per process and keeps the
     * first app it saw; Robolectric makes an app per test, so ARouter is given this test's app.
     */
    @Before
    fun pointAtBackend() {
        setting("server_host", backend.url())
        ReflectionHelpers.setStaticField(Class.forName("com.alibaba.android.arouter.launcher._ARouter"), "mContext", app)
    }

    /** Gives the server these settings and has the app fetch them. */
    fun serverSettings(config: String = "{}", gray: String = "{}") {
        backend.setSettings(JSONObject(config), JSONObject(gray))
        val before = OnlineConfig.getInstance().configJson()
        OnlineConfig.getInstance().refresh()
        await { OnlineConfig.getInstance().configJson() !== before }
    }

    @After
    fun resetSharedState() {
        // The popup queue lives as long as the process: a popup left showing would hold it.
        ShadowDialog.getShownDialogs().forEach { it.dismiss() }
        ReflectionHelpers.setField(PopupManager.instance(), "showing", false)
        ReflectionHelpers.getField<MutableList<*>>(PopupManager.instance(), "queue").clear()
        // So do the poster requests in flight, whose answers a test's end leaves undelivered.
        ReflectionHelpers.getField<MutableMap<*, *>>(PosterManager, "waiting").clear()
        backend.reset()
        OnlineConfig.getInstance().update(JSONObject())
        FunctionGray.update(JSONObject())
    }

    companion object {
        val backend: BackendServer = BackendServer.start()
    }
}

/**
 * Runs the main thread until [done], for at most [millis].
 */
fun await(millis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/**
 * Runs the main thread until the app starts an activity, for at most [millis]; its intent, or null.
 */
fun awaitStartedActivity(millis: Long = 5000): Intent? {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
        Thread.sleep(10)
    }
    return null
}

/**
 * Runs the main thread until every request the app sent has been answered and its answer handed on.
 */
fun awaitRequests() {
    val pool = ReflectionHelpers.getStaticField<java.util.concurrent.ThreadPoolExecutor>(
        Class.forName("com.obvalia.network.HttpEngine"), "executor")
    // A request just handed to a worker that has not started it yet is not counted: give it time.
    Thread.sleep(50)
    await { pool.completedTaskCount == pool.taskCount }
    shadowOf(Looper.getMainLooper()).idle()
}
