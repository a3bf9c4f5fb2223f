package com.obvalia.utils

import android.util.Log

object LogEx {
    @JvmStatic
    fun log(message: String) {
        Log.i("rendavel", message)
    }
}
