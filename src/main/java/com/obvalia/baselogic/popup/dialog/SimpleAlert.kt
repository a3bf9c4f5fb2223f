package com.obvalia.baselogic.popup.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * A plain alert: a title, a message, a confirm button and a cancel button that may be hidden; the
 * button tapped goes to the result listener, true for confirm.
 */
object SimpleAlert {
    class Builder(private val activity: Activity) {
        private var title: String? = null
        private var message: String? = null
        private var cancelVisible = true
        private var cancelable = true
        private var onResult: (Boolean) -> Unit = {}

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setCancelVisible(visible: Boolean) = apply { cancelVisible = visible }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun setOnResultListener(listener: (Boolean) -> Unit) = apply { onResult = listener }

        fun show(): AlertDialog {
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok) { _, _ -> onResult(true) }
            if (cancelVisible) {
                builder.setNegativeButton(android.R.string.cancel) { _, _ -> onResult(false) }
            }
            return builder.show()
        }
    }
}
