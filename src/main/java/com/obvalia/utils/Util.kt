package com.obvalia.utils

import android.content.Context

object Util {
    @JvmStatic
    fun getVersionCode(context: Context): Int =
        context.packageManager.getPackageInfo(context.packageName, 0).versionCode

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** A map from keys and values given in turn: key, value, key, value. */
    @JvmStatic
    fun toMap(vararg keysAndValues: String): Map<String, Any> =
        keysAndValues.toList().chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] }
}
