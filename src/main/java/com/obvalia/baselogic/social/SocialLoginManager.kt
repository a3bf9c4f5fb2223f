package com.obvalia.baselogic.social

import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * Signing in with a social account: WeChat's answer goes to the login screen that asked.
 */
class SocialLoginManager private constructor() {
    fun onWeChatAuthResp(response: SendAuth.Resp) = SocialEventType.kWeChatLogin.post(response)

    companion object {
        private val instance = SocialLoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
