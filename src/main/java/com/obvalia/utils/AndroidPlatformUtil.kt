package com.obvalia.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

object AndroidPlatformUtil {
    /**
     * Opens the url in the device's browser.
     */
    @JvmStatic
    fun openBrowser(activity: Activity, url: String) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * The activities that can take the intent.
     */
    @JvmStatic
    fun queryIntentActivities(packageManager: PackageManager, intent: Intent): List<ResolveInfo> =
        packageManager.queryIntentActivities(intent, 0)
}
