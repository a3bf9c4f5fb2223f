package com.rendavel.classroom.base.model

import org.json.JSONObject

/**
 * A slider the page asks to show over a user's view: its id, place and size in pixels, and its
 * value between [min] and [max].
 */
data class SliderInfo(
    val id: String,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val value: Float,
    val min: Float,
    val max: Float,
) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = SliderInfo(
            json.optString("id"),
            json.optInt("x"),
            json.optInt("y"),
            json.optInt("width"),
            json.optInt("height"),
            json.optDouble("value", 0.0).toFloat(),
            json.optDouble("min", 0.0).toFloat(),
            json.optDouble("max", 100.0).toFloat(),
        )
    }
}
