package com.rendavel.classroom.base.bridge.callback

import com.rendavel.classroom.base.model.AlertDialogInfo

/**
 * Shows the dialogs the page asks for.
 */
interface AlertDialogCallback {
    fun showAlertDialog(info: AlertDialogInfo)
}
