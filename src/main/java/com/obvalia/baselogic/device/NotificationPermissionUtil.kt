package com.obvalia.baselogic.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import com.obvalia.baselogic.popup.dialog.SimpleAlert
import com.obvalia.talk.baselogic.R

/**
 * Asks the user to turn notifications on.
 */
object NotificationPermissionUtil {
    /**
     * Shows the prompt when notifications are off. [onResult] gets true when the user chose to turn
     * them on, false when they are on already or the user declined.
     */
    @JvmStatic
    fun showPermissionDialogIfNeeded(activity: Activity, onResult: (Boolean) -> Unit) {
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            onResult(false)
            return
        }
        SimpleAlert.Builder(activity)
            .setTitle(activity.getString(R.string.notification_permission_title))
            .setMessage(activity.getString(R.string.notification_permission_message))
            .setCancelable(false)
            .setOnResultListener { open ->
                if (open) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 100)
                    } else {
                        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.packageName, null)))
                    }
                }
                onResult(open)
            }
            .show()
    }
}
