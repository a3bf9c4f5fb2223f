/*
 * Checks the values that Config writes into AppConfig at start, and how the channel setting
 * decides keepalive.
 */
package com.rendavel.training.config

import com.obvalia.baselogic.appconfig.AppConfig
import com.rendavel.training.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ConfigTest : AppTest() {

    @Test
    fun startWritesTheConfig() {
        assertTrue(AppConfig.getBoolean("keepalive", false))
        assertEquals("/main/info/policy/wh/user", AppConfig.getString("useragreement", ""))
        assertEquals("/main/info/policy/privacy-kid?name=wh&src=34", AppConfig.getString("userprivacy", ""))
        assertEquals("/main/info/policy/wh/childprivacy", AppConfig.getString("childprivacy", ""))
        assertFalse(AppConfig.getBoolean("readinglogin", true))
    }

    @Test
    fun keepAliveIsOffOnlyForTheListedVendorChannels() {
        for ((channel, keepAlive) in listOf("vivo" to false, "xiaomi" to false, "honor" to false,
            "oppo" to false, "huawei" to true, "Vivo" to true)) {
            setting("channel", channel)
            // preInitialize runs again after each channel change so that the value is written
            // anew; the default passed to getBoolean is the opposite of the expected value, so a
            // missing key fails the test too.
            Config().preInitialize(app)
            assertEquals(channel, keepAlive, AppConfig.getBoolean("keepalive", !keepAlive))
        }
    }
}
