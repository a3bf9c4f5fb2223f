/*
 * A single shared instance puts the page's `showAlertDialog` call on a bridge. `register` first
 * ends any earlier registration, then routes the call to the callback, and answers {} after the
 * dialog is shown.
 */
package com.rendavel.classroom.base.bridge

import com.rendavel.classroom.base.bridge.callback.AlertDialogCallback
import com.rendavel.classroom.base.model.AlertDialogInfo
import com.rendavel.web.IWebBridge
import org.json.JSONObject

/**
 * The page's "showAlertDialog" call and the button then clicked, sent back by dialog id and
 * button index.
 */
class AlertDialogRegister private constructor() : BridgeRegister() {
    fun register(bridge: IWebBridge, dialog: AlertDialogCallback?) {
        attach(bridge, dialog)
        // With a null `dialog`, only the attach happens, so the page's call stays unregistered.
        dialog?.let { cb -> onVoid("showAlertDialog") { d -> cb.showAlertDialog(AlertDialogInfo.parse(d)) } }
    }

    fun notifyDialogButtonClicked(dialogId: String, index: Int) {
        // For example, id "d1" with index 1 sends {"id":"d1","index":1}. Nothing is sent while
        // unregistered.
        send("alertDialogButtonClicked", JSONObject().put("id", dialogId).put("index", index))
    }

    companion object {
        private val instance = AlertDialogRegister()

        @JvmStatic
        fun getInstance(): AlertDialogRegister = instance
    }
}
