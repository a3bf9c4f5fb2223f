package com.obvalia.baselogic.share

import com.obvalia.baselogic.social.SocialEventType
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

/**
 * Sharing to social apps: WeChat's share result goes to whoever started the share.
 */
class SocialShareManager private constructor() {
    fun onShareResp(response: SendMessageToWX.Resp) = SocialEventType.kShareResult.post(response)

    companion object {
        private val instance = SocialShareManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
