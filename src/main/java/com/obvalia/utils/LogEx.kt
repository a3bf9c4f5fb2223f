/*
 * Writes info, error and debug messages to the Android log, all under one tag.
 */
package com.obvalia.utils

import android.util.Log

object LogEx {
    @JvmStatic
    fun log(message: String) {
        Log.i("rendavel", message)
    }

    @JvmStatic
    fun e(message: String) {
        Log.e("rendavel", message)
    }

    @JvmStatic
    fun d(message: String) {
        Log.d("rendavel", message)
    }
}
