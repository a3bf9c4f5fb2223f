package com.rendavel.face.entity

import org.json.JSONObject

/**
 * A face effect the page can pick: its id and the parameters of the effect.
 */
class Effect(private val id: String, val params: JSONObject = JSONObject()) {
    fun getId(): String = id

    fun toJson(): JSONObject = JSONObject().put("id", id).put("params", params)
}
