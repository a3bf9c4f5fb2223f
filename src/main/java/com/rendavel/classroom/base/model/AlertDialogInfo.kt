package com.rendavel.classroom.base.model

import org.json.JSONObject

/**
 * A dialog the page asks to show: its id (sent back with the button clicked), title, message and
 * button texts in order.
 */
data class AlertDialogInfo(
    val id: String,
    val title: String,
    val message: String,
    val buttons: List<String>,
) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject): AlertDialogInfo {
            val buttons = json.optJSONArray("buttons")
            return AlertDialogInfo(
                json.optString("id"),
                json.optString("title"),
                json.optString("message"),
                List(buttons?.length() ?: 0) { buttons!!.optString(it) },
            )
        }
    }
}
