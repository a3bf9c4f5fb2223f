package com.obvalia.baselogic.serverconfig

import org.json.JSONObject

/**
 * The settings the server gives this app; empty until the server has answered.
 */
class OnlineConfig private constructor() {
    @Volatile
    private var config = JSONObject()

    fun configJson(): JSONObject = config

    fun update(config: JSONObject) {
        this.config = config
    }

    companion object {
        private val instance = OnlineConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
