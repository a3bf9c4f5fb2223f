package com.rendavel.classroom.base.bridge.callback

import org.json.JSONObject

/**
 * The room the page asks to join, and as whom.
 */
data class JoinRoomParams(val roomId: String, val userId: Long, val role: Int) {
    companion object {
        @JvmStatic
        fun parse(json: JSONObject) =
            JoinRoomParams(json.optString("roomId"), json.optLong("userId"), json.optInt("role"))
    }
}
