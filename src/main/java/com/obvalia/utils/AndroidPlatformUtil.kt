package com.obvalia.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

object AndroidPlatformUtil {
    /**
     * Opens the url in the device's browser.
     */
    @JvmStatic
    fun openBrowser(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
