package com.obvalia.account.image

import org.json.JSONObject
import java.io.Serializable

/**
 * A member of the app: a student, a teacher or a servicer, with the flags the server gives them
 * (2: an excellent teacher).
 */
class MemberInfo() : Serializable {
    var id = 0L
        private set
    var nickname = ""
        private set
    private var json = JSONObject().toString()

    constructor(other: MemberInfo) : this() {
        parse(other.toJson())
    }

    /** The member [id] of the kind [cate] (2: a teacher), of whom nothing more is known yet. */
    constructor(id: Long, cate: Int) : this() {
        parse(JSONObject().put("id", id).put("cate", cate))
    }

    fun parse(json: JSONObject?): MemberInfo {
        if (json != null) {
            this.json = json.toString()
            id = json.optLong("id")
            nickname = json.optString("name")
        }
        return this
    }

    fun id(): Long = id

    fun getUid(): Long = id

    fun name(): String = nickname

    fun nickname(): String = nickname

    fun avatar(): String = toJson().optString("avatar")

    fun hasFlag(flag: Int): Boolean = toJson().optInt("flags") and flag != 0

    /** Everything known of the member: `id`, `name`, `avatar`, `origavatar`, `cate`, `flags`. */
    fun toJson(): JSONObject = JSONObject(json).put("id", id)
}
