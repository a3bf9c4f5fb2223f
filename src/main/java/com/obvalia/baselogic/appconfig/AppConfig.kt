package com.obvalia.baselogic.appconfig

/**
 * Settings that the modules' start-up config writes and the rest of the app reads.
 */
object AppConfig {
    val instance: AppConfig
        get() = this

    private val values = HashMap<String, Any>()

    fun setBoolean(key: String, value: Boolean) {
        values[key] = value
    }

    fun setString(key: String, value: String) {
        values[key] = value
    }

    fun getBoolean(key: String, default: Boolean): Boolean = values[key] as? Boolean ?: default

    fun getString(key: String, default: String): String = values[key] as? String ?: default
}
