/*
 * Receives user-view style updates by uid, and raw JSON events.
 */
package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

interface InitUserViewCallback {
    fun onUserViewUpdate(uid: Long, style: String)

    fun handleUserViewEvent(data: JSONObject): Int
}
