package com.obvalia.utils.permission

import android.content.Context
import com.obvalia.utils.storage.AppKeyValueStore

/**
 * Whether the user granted the app's privacy terms, which the app asks for at first start; and
 * the permission requests waiting for the system's answer.
 */
class PermissionHelper private constructor() {
    /** Hears the answer to a permission request. */
    fun interface OnPermissionResult {
        fun onResult(permissions: Array<String>, grantResults: IntArray)
    }

    private val pending = mutableListOf<OnPermissionResult>()

    fun isGranted(context: Context): Boolean = AppKeyValueStore.getBoolean("privacy_granted", false)

    /** Waits for the answer to the request just made. */
    @Synchronized
    fun addPendingRequest(listener: OnPermissionResult) {
        pending.add(listener)
    }

    /** Hands the system's answer to the requests waiting for it; each hears it once. */
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {
        val waiting = synchronized(this) { pending.toList().also { pending.clear() } }
        waiting.forEach { it.onResult(permissions, grantResults) }
    }

    companion object {
        private val instance = PermissionHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
