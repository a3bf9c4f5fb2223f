package com.rendavel.sdk_init.utls

import android.util.Log

/**
 * The log of the SDKs' start-up.
 */
object SdkInitLog {
    fun log(message: String) {
        Log.i("sdk_init", message)
    }
}
