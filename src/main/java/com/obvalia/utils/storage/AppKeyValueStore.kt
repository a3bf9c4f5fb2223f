/*
 * Keeps booleans, strings and longs in one private SharedPreferences file. Writes use apply(), so
 * they are stored asynchronously, while later reads in the same process already see them.
 */
package com.obvalia.utils.storage

import android.content.Context
import com.obvalia.utils.ContextUtil

/**
 * Small values the app keeps on the device.
 */
object AppKeyValueStore {
    /**
     * A getter, so the file is fetched from ContextUtil's context on each access.
     */
    private val store
        get() = ContextUtil.getContext().getSharedPreferences("app_key_value", Context.MODE_PRIVATE)

    @JvmStatic
    fun getBoolean(key: String, default: Boolean): Boolean = store.getBoolean(key, default)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = store.edit().putBoolean(key, value).apply()

    @JvmStatic
    fun getString(key: String, default: String): String? = store.getString(key, default)

    @JvmStatic
    fun getString(key: String): String? = store.getString(key, null)

    @JvmStatic
    fun putString(key: String, value: String) = store.edit().putString(key, value).apply()

    /**
     * A missing key reads as 0.
     */
    @JvmStatic
    fun getLong(key: String): Long = store.getLong(key, 0)

    @JvmStatic
    fun putLong(key: String, value: Long) = store.edit().putLong(key, value).apply()

    @JvmStatic
    fun remove(key: String) = store.edit().remove(key).apply()
}
