package com.obvalia.talk.baseui.utils

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

/**
 * The system bars of a screen: a black status bar or none, and the full-screen (immersive) mode.
 */
@Suppress("DEPRECATION")
object ImmersionUtil {
    /** Paints the status bar black when [black], and hides it when [hide]. */
    fun setStatusBar(activity: Activity, black: Boolean, hide: Boolean) {
        val window = activity.window ?: return
        if (black) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.BLACK
        }
        if (hide) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Hides the status and navigation bars until the user swipes them back for a moment. */
    fun applyImmersive(activity: Activity) {
        activity.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
