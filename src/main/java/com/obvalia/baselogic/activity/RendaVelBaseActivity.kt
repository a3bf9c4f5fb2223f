package com.obvalia.baselogic.activity

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import java.lang.ref.WeakReference

/**
 * The base of the app's screens; it keeps track of the one in front.
 */
open class RendaVelBaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        current = WeakReference(this)
    }

    override fun onDestroy() {
        if (current.get() === this) {
            current.clear()
        }
        super.onDestroy()
    }

    companion object {
        private var current = WeakReference<Activity>(null)
        private var currentId = 0L

        /**
         * The screen last resumed, while it is alive.
         */
        @JvmStatic
        fun currentActivity(): Activity? = current.get()

        @JvmStatic
        fun isFinished(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed

        /** The id the screen in front gave itself. */
        @JvmStatic
        fun currentActivityId(): Long = currentId

        @JvmStatic
        fun setCurrentActivityId(id: Long) {
            currentId = id
        }
    }
}
