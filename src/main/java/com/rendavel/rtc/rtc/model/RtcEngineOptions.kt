/*
 * Holds the room entry and local video settings that joinChannel takes; parse reads them from
 * JSON.
 */
package com.rendavel.rtc.rtc.model

import org.json.JSONObject

/**
 * The room an engine enters and the local video it sends.
 */
data class RtcEngineOptions(
    val appId: String = "",
    val roomId: String = "",
    val userId: Long = 0,
    val role: Int = 0,
    val videoWidth: Int = 640,
    val videoHeight: Int = 480,
    val fps: Int = 15,
) {
    companion object {
        /**
         * Missing keys fall back to the constructor's defaults, and the video size is read from
         * width and height, not from the field names.
         */
        @JvmStatic
        fun parse(json: JSONObject) = RtcEngineOptions(
            json.optString("appId"),
            json.optString("roomId"),
            json.optLong("userId"),
            json.optInt("role"),
            json.optInt("width", 640),
            json.optInt("height", 480),
            json.optInt("fps", 15),
        )
    }
}
