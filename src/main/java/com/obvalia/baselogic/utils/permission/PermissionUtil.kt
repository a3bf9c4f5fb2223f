package com.obvalia.baselogic.utils.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The answer to a permission request; nothing waits on it here, as [hasPermission] reads the grants. */
    @Suppress("UNUSED_PARAMETER")
    fun onRequestPermissionsResult(permissions: Array<String>, grantResults: IntArray) {}
}
