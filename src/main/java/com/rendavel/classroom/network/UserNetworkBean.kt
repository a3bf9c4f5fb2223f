package com.rendavel.classroom.network

import org.json.JSONObject

/**
 * A user's network in the room: its quality grade, its delay (ms) and the share of packets lost (%).
 */
class UserNetworkBean(val uid: Long, val quality: Int, val delay: Int, val lost: Int) {
    fun toJson(): JSONObject =
        JSONObject().put("uid", uid).put("quality", quality).put("delay", delay).put("lost", lost)
}
