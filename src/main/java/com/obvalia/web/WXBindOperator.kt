package com.obvalia.web

import com.obvalia.baselogic.social.SocialEventType
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * Binding the user's WeChat account: WeChat's answer goes to the page that asked to bind.
 */
class WXBindOperator private constructor() {
    fun handleWXAuthResp(response: SendAuth.Resp) = SocialEventType.kWeChatBind.post(response)

    companion object {
        private val instance = WXBindOperator()

        @JvmStatic
        fun instance() = instance
    }
}
