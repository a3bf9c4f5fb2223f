package com.obvalia.baselogic.social

import com.obvalia.utils.ContextUtil

/**
 * The app's Weibo registration, from the settings `sina_app_key`, `sina_redirect_url` and
 * `sina_scope`.
 */
object SocialConfig {
    @JvmStatic
    fun getSinaAppKey(): String = ContextUtil.setting("sina_app_key")

    @JvmStatic
    fun getSinaRedirectUrl(): String = ContextUtil.setting("sina_redirect_url")

    @JvmStatic
    fun getSinaScope(): String = ContextUtil.setting("sina_scope")
}
