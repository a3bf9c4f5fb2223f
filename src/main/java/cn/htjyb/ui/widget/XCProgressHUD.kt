package cn.htjyb.ui.widget

import android.app.Activity
import android.app.ProgressDialog
import java.util.WeakHashMap

/**
 * The progress shown over a screen while it waits: one at a time per screen, with a message.
 */
object XCProgressHUD {
    private val shown = WeakHashMap<Activity, ProgressDialog>()

    @Suppress("DEPRECATION")
    @JvmStatic
    @JvmOverloads
    fun show(activity: Activity, message: String = "") {
        shown.getOrPut(activity) { ProgressDialog(activity).apply { setCancelable(false) } }.apply {
            setMessage(message)
            show()
        }
    }

    @JvmStatic
    fun dismiss(activity: Activity) {
        shown.remove(activity)?.dismiss()
    }
}
