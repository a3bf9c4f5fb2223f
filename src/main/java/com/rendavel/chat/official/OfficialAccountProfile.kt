/*
 * Holds one official account's profile and converts it to and from org.json objects for the server
 * response and the disk cache, with Gson annotations mapping the same keys. fromJsonObject is
 * strict: it rejects an entry whose required fields are missing or of the wrong type. toJsonObject
 * writes every field, so its output reads back to an equal profile.
 */
package com.rendavel.chat.official

import com.google.gson.annotations.SerializedName
import com.obvalia.talk.baseservice.data.GsonParseData
import org.json.JSONException
import org.json.JSONObject

/**
 * Equality covers all seven fields, including qwbind and qwcode, which the manager compares to
 * detect changes even though it does not pass them to ChatManager.
 */
data class OfficialAccountProfile(
    @SerializedName(KEY_OFFICIAL_ID)
    val officialId: Long = 0L,

    @SerializedName(KEY_SHOW)
    val show: Boolean = false,

    @SerializedName(KEY_NICKNAME)
    val nickname: String = "",

    @SerializedName(KEY_AVATAR)
    val avatar: String = "",

    @SerializedName(KEY_QWBIND)
    val qwbind: Boolean = false,

    @SerializedName(KEY_QWCODE)
    val qwcode: String = "",

    @SerializedName(KEY_DEFAULT_MESSAGE)
    val defaultMessage: String = ""
) : GsonParseData {
    companion object {
        private const val KEY_OFFICIAL_ID = "official_id"
        private const val KEY_SHOW = "show"
        private const val KEY_NICKNAME = "nickname"
        private const val KEY_AVATAR = "avatar"
        private const val KEY_QWBIND = "qwbind"
        private const val KEY_QWCODE = "qwcode"
        private const val KEY_DEFAULT_MESSAGE = "default_message"

        @JvmStatic
        fun fromJsonObject(json: JSONObject?): OfficialAccountProfile? {
            if (json == null) return null
            // Any JSON number is accepted and truncated to Long, so 12.9 becomes 12, while a
            // numeric string such as "12" rejects the entry.
            val officialId = when (val value = json.opt(KEY_OFFICIAL_ID)) {
                is Number -> value.toLong()
                else -> return null
            }
            // Must be a real JSON boolean; a string "true" or a number 1 rejects the entry.
            val show = when (val value = json.opt(KEY_SHOW)) {
                is Boolean -> value
                else -> return null
            }
            // JSON null is not a String, so a null nickname, like a missing one, rejects the
            // entry.
            val nickname = when (val value = json.opt(KEY_NICKNAME)) {
                is String -> value
                else -> return null
            }
            val avatar = when (val value = json.opt(KEY_AVATAR)) {
                is String -> value
                else -> return null
            }
            val qwbind = when (val value = json.opt(KEY_QWBIND)) {
                is Boolean -> value
                else -> return null
            }
            val qwcode = when (val value = json.opt(KEY_QWCODE)) {
                is String -> value
                else -> return null
            }
            // This is the only optional field: missing or null gives "", and other value types
            // become their string form through optString.
            val defaultMessage = if (json.isNull(KEY_DEFAULT_MESSAGE)) "" else json.optString(KEY_DEFAULT_MESSAGE, "")
            return OfficialAccountProfile(
                officialId = officialId,
                show = show,
                nickname = nickname,
                avatar = avatar,
                qwbind = qwbind,
                qwcode = qwcode,
                defaultMessage = defaultMessage
            )
        }
    }

    /**
     * Used when persisting; empty strings are written too, so the type checks in fromJsonObject
     * pass on reload.
     */
    fun toJsonObject(): JSONObject {
        val json = JSONObject()
        try {
            json.put(KEY_OFFICIAL_ID, officialId)
            json.put(KEY_SHOW, show)
            json.put(KEY_NICKNAME, nickname)
            json.put(KEY_AVATAR, avatar)
            json.put(KEY_QWBIND, qwbind)
            json.put(KEY_QWCODE, qwcode)
            json.put(KEY_DEFAULT_MESSAGE, defaultMessage)
        } catch (e: JSONException) {
        }
        return json
    }
}
