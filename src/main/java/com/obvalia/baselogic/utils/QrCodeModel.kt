package com.obvalia.baselogic.utils

import android.app.Activity
import com.obvalia.talk.baseservice.query.HttpTaskBuilder

/**
 * Asks the server for the splash picture's URL and gives it to [onUrl]; nothing when the request
 * fails.
 */
class QrCodeModel(activity: Activity, onUrl: (String) -> Unit) {
    init {
        HttpTaskBuilder("/base/splash/image/get")
            .setOwner(HttpTaskBuilder.ownerOf(activity))
            .setListener { task ->
                if (task.result.success) {
                    onUrl(task.result.data.optJSONObject("ent")?.optString("url") ?: "")
                }
            }
            .execute()
    }
}
