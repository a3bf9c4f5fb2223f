package com.obvalia.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale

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

    /** Whether the device speaks Chinese. */
    @JvmStatic
    fun isChinese(): Boolean = Locale.getDefault().language == Locale.CHINESE.language

    @JvmStatic
    fun isSdkAtLeast(sdk: Int): Boolean = Build.VERSION.SDK_INT >= sdk

    @JvmStatic
    fun hideSoftInput(activity: Activity) {
        activity.currentFocus?.let { hideSoftInputFromView(activity, it) }
    }

    @JvmStatic
    fun hideSoftInputFromView(context: Context, view: View) {
        context.getSystemService(InputMethodManager::class.java)?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showSoftInput(view: View?, context: Context) {
        view ?: return
        view.requestFocus()
        context.getSystemService(InputMethodManager::class.java)?.showSoftInput(view, 0)
    }

    /** The size in pixels of [dp] density-independent pixels. */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    @JvmStatic
    fun getDensityDpi(context: Context): Int = context.resources.displayMetrics.densityDpi

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidId(context: Context): String? =
        android.provider.Settings.Secure.getString(context.contentResolver, android.provider.Settings.Secure.ANDROID_ID)

    /**
     * Whether the maker's system runs its own full-screen (gesture) mode, by its setting
     * `force_fsg_nav_bar`; false when the device has no such setting.
     */
    @JvmStatic
    fun hasOemImmersiveMode(context: Context): Boolean =
        android.provider.Settings.Global.getInt(context.contentResolver, "force_fsg_nav_bar", 0) != 0

    /** The address of the device on its network, as the network interfaces give it. */
    @JvmStatic
    fun getIpAddress(context: Context): String? = com.obvalia.utils.device.DeviceInfoUtil.getLocalIpAddress(context)
}
