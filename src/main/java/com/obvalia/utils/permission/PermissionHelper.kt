package com.obvalia.utils.permission

import android.content.Context
import com.obvalia.utils.storage.AppKeyValueStore

/**
 * Whether the user granted the app's privacy terms, which the app asks for at first start.
 */
class PermissionHelper private constructor() {
    fun isGranted(context: Context): Boolean = AppKeyValueStore.getBoolean("privacy_granted", false)

    /** The system's answer to a permission request; no request made through this helper waits for one. */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
    }

    companion object {
        private val instance = PermissionHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
