package com.rendavel.chat.dialog

import android.app.Activity
import android.app.AlertDialog
import android.widget.EditText
import com.rendavel.chat.R

/**
 * Asks the user for the words that open a dialogue; the callback hears whether they confirmed, and
 * what they wrote.
 */
object StartDialogueDialog {
    @JvmStatic
    fun show(activity: Activity, callback: (result: Boolean, content: String?) -> Unit) {
        val input = EditText(activity)
        AlertDialog.Builder(activity)
            .setTitle(R.string.start_dialogue_title)
            .setView(input)
            .setPositiveButton(R.string.send) { _, _ -> callback(true, input.text.toString()) }
            .setNegativeButton(R.string.cancel) { _, _ -> callback(false, null) }
            .show()
    }
}
