package com.obvalia.log.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.obvalia.baselogic.activity.RendaVelBaseActivity
import com.obvalia.baselogic.base.BaseApp
import java.lang.ref.WeakReference

/**
 * Follows the app's screens to tell which one is in front. It starts following them when first
 * asked for; before that, and for screens resumed before, the app's own base screen answers.
 */
class AppLifeMgr private constructor() : Application.ActivityLifecycleCallbacks {
    private var top = WeakReference<Activity>(null)

    init {
        runCatching { BaseApp.application().registerActivityLifecycleCallbacks(this) }
    }

    /** The screen last resumed that is still alive, or null. */
    fun getTopActivity(): Activity? =
        (top.get() ?: RendaVelBaseActivity.currentActivity())?.takeUnless { it.isFinishing || it.isDestroyed }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (top.get() === activity) top.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val shared by lazy { AppLifeMgr() }

        @JvmStatic
        fun getInstance(): AppLifeMgr = shared
    }
}
