package com.obvalia.baselogic.constants

import com.obvalia.baselogic.appconfig.AppConfig
import com.obvalia.utils.ContextUtil

/**
 * Pages of the app's web host, by the AppConfig key that holds each page's path.
 */
enum class RendaVelAppUrlSuffix(private val configKey: String) {
    kUserPrivacy("userprivacy"),
    kChildPrivacy("childprivacy");

    /**
     * The page's full URL: the setting `web_host` and the configured path.
     */
    fun url(): String = ContextUtil.setting("web_host") + AppConfig.getString(configKey, "")
}
