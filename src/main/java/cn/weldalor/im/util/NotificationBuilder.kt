package cn.weldalor.im.util

import android.app.NotificationManager
import android.content.Context

/**
 * The system notifications of new messages, one per chat.
 */
object NotificationBuilder {
    @JvmStatic
    fun cancel(context: Context, id: Int) {
        context.getSystemService(NotificationManager::class.java)?.cancel(id)
    }
}
