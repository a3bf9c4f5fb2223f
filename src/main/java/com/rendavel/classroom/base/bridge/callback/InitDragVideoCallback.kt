package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

/**
 * Callback for drag video, with direct values and a JSON event handler.
 */
interface InitDragVideoCallback {
    fun onDragVideo(data: Long, data1: Float)

    fun handleDragVideoEvent(data: JSONObject): Int
}
