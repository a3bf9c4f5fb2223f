/*
 * Wraps a platform AlertDialog that is built and shown as soon as an SDAlertDlg is made, so
 * callers go through the companion's factories, which return null instead of showing on a
 * finishing or destroyed activity. Both buttons report to one listener, as true or false. The
 * setters then restyle the dialog already on screen, and the text and color setters return the
 * same instance so calls chain.
 */
package com.obvalia.utils.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.TextView
import androidx.core.content.ContextCompat

/**
 * The app's alert: a title or none, a message, and confirm and cancel buttons whose answer goes to
 * the listener.
 */
class SDAlertDlg private constructor(private val activity: Activity, title: String?, message: String,
                                     listener: SDAlertDlgClickListener) {
    /**
     * The confirm button passes true and the cancel button passes false; no cancel listener is
     * set, so closing the dialog without a button calls nothing.
     */
    fun interface SDAlertDlgClickListener {
        fun onClick(confirmed: Boolean)
    }

    /**
     * show() both displays the dialog and returns it, so getButton and findViewById below find
     * views that already exist.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> listener.onClick(true) }
        .setNegativeButton(android.R.string.cancel) { _, _ -> listener.onClick(false) }
        .show()

    fun setMessageGravity(gravity: Int) {
        // If no message view is found, the gravity is left unchanged.
        dialog.findViewById<TextView>(android.R.id.message)?.gravity = gravity
    }

    fun setTitleGravity(gravity: Int) {
        // The title view is looked up by the framework's "alertTitle" id name at run time; when
        // nothing is found, nothing changes.
        dialog.findViewById<TextView>(activity.resources.getIdentifier("alertTitle", "id", "android"))?.gravity = gravity
    }

    fun setConfirmText(text: String): SDAlertDlg = apply { dialog.getButton(DialogInterface.BUTTON_POSITIVE).text = text }

    fun setConfirmColor(colorRes: Int): SDAlertDlg = apply {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, colorRes))
    }

    fun setCancelText(text: String): SDAlertDlg = apply { dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text = text }

    fun setCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    companion object {
        /** Shows the alert on a live activity; null when the activity is going. */
        @JvmStatic
        fun showDlg(title: String, message: String, activity: Activity, listener: SDAlertDlgClickListener): SDAlertDlg? =
            if (activity.isFinishing || activity.isDestroyed) null else SDAlertDlg(activity, title, message, listener)

        /** Shows a message without a title; null without an activity. */
        @JvmStatic
        fun showDlg(message: String, activity: Activity?, listener: SDAlertDlgClickListener): SDAlertDlg? =
            activity?.let { showMessageDlg(message, it, listener) }

        /**
         * Same check as the titled showDlg, with a null title so the dialog has none.
         */
        @JvmStatic
        fun showMessageDlg(message: String, activity: Activity, listener: SDAlertDlgClickListener): SDAlertDlg? =
            if (activity.isFinishing || activity.isDestroyed) null else SDAlertDlg(activity, null, message, listener)
    }
}
