/*
 * Receives user-video init data and raw JSON events, returning an Int.
 */
package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

interface InitUserVideoCallback {
    fun onUserVideoInit(data: JSONObject)

    fun handleUserVideoEvent(data: JSONObject): Int
}
