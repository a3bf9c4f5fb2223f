package com.obvalia.baselogic.social.wechat

/**
 * The WeChat open-platform app this app shares and signs in through.
 */
class OpenWeChatApp(val appId: String, val appSecret: String, val templateId: String)
