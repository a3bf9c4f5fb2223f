package com.obvalia.baselogic.serverconfig

import cn.htjyb.gray.FunctionGray
import com.obvalia.network.HttpTask
import com.obvalia.talk.baseservice.query.HttpTaskBuilder
import org.json.JSONObject

/**
 * The settings the server gives this app; empty until the server has answered.
 */
class OnlineConfig private constructor() {
    @Volatile
    private var config = JSONObject()

    fun configJson(): JSONObject = config

    fun getConfig(): JSONObject? = config

    fun getString(key: String): String? = config.optString(key)

    fun update(config: JSONObject) {
        this.config = config
    }

    /**
     * Asks the server for this app's settings: the online config, and the gray switches.
     */
    fun refresh() {
        HttpTaskBuilder("/base/config/get").setListener(HttpTask.Listener { task ->
            val settings = task.result.data.optJSONObject("ent")
            if (task.result.success && settings != null) {
                update(settings.optJSONObject("config") ?: JSONObject())
                FunctionGray.update(settings.optJSONObject("gray") ?: JSONObject())
            }
        }).build()
    }

    companion object {
        private val instance = OnlineConfig()

        @JvmStatic
        fun getInstance() = instance
    }
}
