/*
 * Picks the Bugly app id for the running app variant. It tests AppInstanceHelper's variant flags
 * in a fixed order, returns the id of the first match, and returns a default when none match. The
 * order matters: an app that reports both overseas and global gets the overseas id.
 */
package com.rendavel.sdk_init.bugly

import com.obvalia.baselogic.base.BaseApp
import com.obvalia.utils.AppInstanceHelper

object BuglyAppIdManager {
    fun getAppId(): String {
        if (AppInstanceHelper.instance().isOverseasApp()) {
            return "BUGLY_APP_ID_OVERSEAS"
        } else if (AppInstanceHelper.instance().isGlobalApp()) {
            // Among global apps, only the "palfih-global" build flavor has its own id. Every other
            // flavor shares the global one.
            return if (BaseApp.instance().buildFlavor() == "palfih-global") {
                "BUGLY_APP_ID_GLOBAL_FLAVOR"
            } else "BUGLY_APP_ID_GLOBAL"
        } else if (AppInstanceHelper.instance().isSoutheastAsiaApp()) {
            return "BUGLY_APP_ID_SOUTHEAST_ASIA"
        } else if (AppInstanceHelper.instance().isTaiwanApp()) {
            return "BUGLY_APP_ID_TAIWAN"
        } else if (AppInstanceHelper.instance().isJapanApp()) {
            return "BUGLY_APP_ID_JAPAN"
        } else if (AppInstanceHelper.instance().isEnglishApp()) {
            return "BUGLY_APP_ID_ENGLISH"
        } else if (AppInstanceHelper.instance().isFeedbackApp()) {
            return "BUGLY_APP_ID_FEEDBACK"
        }
        // Reached only when every variant check above is false.
        return "BUGLY_APP_ID_DEFAULT"
    }
}
