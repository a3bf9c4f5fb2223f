package com.rendavel.classroom.base.model

import org.json.JSONObject

/**
 * Where the page wants a user's view: place and size in pixels, and whether it shows.
 */
data class UserViewStyle(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val visible: Boolean,
) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject) = UserViewStyle(
            json.optInt("x"),
            json.optInt("y"),
            json.optInt("width"),
            json.optInt("height"),
            json.optBoolean("visible", true),
        )
    }
}
