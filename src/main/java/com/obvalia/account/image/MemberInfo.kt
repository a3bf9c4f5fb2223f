package com.obvalia.account.image

import org.json.JSONObject
import java.io.Serializable

/**
 * A member of the app: a student, a teacher or a servicer, with the flags the server gives them
 * (2: an excellent teacher).
 */
class MemberInfo : Serializable {
    private var id = 0L
    private var name = ""
    private var avatar = ""
    private var flags = 0

    fun parse(json: JSONObject?): MemberInfo {
        if (json != null) {
            id = json.optLong("id")
            name = json.optString("name")
            avatar = json.optString("avatar")
            flags = json.optInt("flags")
        }
        return this
    }

    fun id(): Long = id

    fun getUid(): Long = id

    fun hasFlag(flag: Int): Boolean = flags and flag != 0

    fun toJson(): JSONObject = JSONObject().put("id", id).put("name", name).put("avatar", avatar).put("flags", flags)
}
