/*
 * Receives drag-video updates by uid and scale, and raw JSON events.
 */
package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

interface InitDragVideoCallback {
    fun onDragVideo(uid: Long, scale: Float)

    fun handleDragVideoEvent(data: JSONObject): Int
}
