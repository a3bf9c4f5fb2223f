package com.rendavel.classroom.helper

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import com.rendavel.classroom.base.bridge.AlertDialogRegister
import com.rendavel.classroom.base.model.AlertDialogInfo

/**
 * The dialogs the classroom's page asks for.
 */
object ClassRoomDialogHelper {
    /**
     * Shows the page's dialog with its first three buttons (the first as the positive button, the
     * second as the negative one, the third as the neutral one). A click tells [register] the
     * dialog's id and the button's index, and [listener] the index as its `which`. Nothing shows
     * over a closing screen.
     */
    fun showAlertDialog(activity: Activity, info: AlertDialogInfo, listener: DialogInterface.OnClickListener?, register: AlertDialogRegister?) {
        if (activity.isFinishing || activity.isDestroyed) return
        val builder = AlertDialog.Builder(activity).setTitle(info.title).setMessage(info.message)
        val buttons = info.buttons.take(3)
        buttons.forEachIndexed { index, text ->
            val onClick = DialogInterface.OnClickListener { dialog, _ ->
                register?.notifyDialogButtonClicked(info.id, index)
                listener?.onClick(dialog, index)
            }
            when (index) {
                0 -> builder.setPositiveButton(text, onClick)
                1 -> builder.setNegativeButton(text, onClick)
                else -> builder.setNeutralButton(text, onClick)
            }
        }
        builder.setCancelable(buttons.isEmpty()).show()
    }
}
