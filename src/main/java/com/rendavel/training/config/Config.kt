/*
 * Seeds AppConfig as an auto-initializer. preInitialize writes the keep-alive flag, the policy
 * page paths and the reading-login flag, and delayInitialize does nothing. Keep-alive is turned
 * off for a fixed set of distribution channels.
 */
package com.rendavel.training.config

import android.content.Context
import android.text.TextUtils
import com.campusboy.autoinit.interfaces.IAutoInitializer
import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.baselogic.arse.PackageHelper
import com.obvalia.utils.AppInstanceHelper

class Config : IAutoInitializer {

    private fun keepAlive(): Boolean {
        // The first test reads packageChannel and the rest read PackageHelper's channel, so "vivo"
        // is matched from either source. Any channel not listed here makes keep-alive true.
        if (AppInstanceHelper.instance().packageChannel().equals("vivo") ||
            TextUtils.equals(PackageHelper.instance().channel(), "xiaomi") ||
            TextUtils.equals(PackageHelper.instance().channel(), "honor") ||
            TextUtils.equals(PackageHelper.instance().channel(), "vivo") ||
            TextUtils.equals(PackageHelper.instance().channel(), "oppo")
        ) {
            return false
        }
        return true
    }

    override fun preInitialize(context: Context) {
        AppConfig.apply {
            setBoolean("keepalive", keepAlive())
            setString("useragreement", "/main/info/policy/wh/user")
            setString("userprivacy", "/main/info/policy/privacy-kid?name=wh&src=34")
            // The teacher privacy entry is written as an empty string rather than left unset.
            setString("teacherprivacy", "")
            setString("childprivacy", "/main/info/policy/wh/childprivacy")
            setBoolean("readinglogin", false)
        }
    }

    override fun delayInitialize(context: Context) {

    }
}
