package com.rendavel.training

import android.content.Intent
import android.os.Looper
import cn.htjyb.gray.FunctionGray
import com.obvalia.baselogic.serverconfig.OnlineConfig
import org.json.JSONObject
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The tests' shared set-up: the app as Robolectric boots it from the manifest.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: ApplicationLike
        get() = RuntimeEnvironment.getApplication() as ApplicationLike

    /** Gives the build setting [name] this value, as the manifest's meta-data would. */
    fun setting(name: String, value: String) = shadowOf(app.packageManager)
        .getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData.putString(name, value)

    /** Fills the server's settings as its answer would. */
    fun serverSettings(config: String = "{}", gray: String = "{}") {
        OnlineConfig.getInstance().update(JSONObject(config))
        FunctionGray.update(JSONObject(gray))
    }

    @After
    fun clearServerSettings() = serverSettings()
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
