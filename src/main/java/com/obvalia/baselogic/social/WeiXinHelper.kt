package com.obvalia.baselogic.social

import android.content.Context
import android.content.Intent
import com.obvalia.baselogic.base.BaseApp
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The app's side of WeChat: it reads what WeChat sends back, and reports the answers to the
 * requests that came from here.
 */
class WeiXinHelper private constructor() {

    /**
     * Has the WeChat SDK read the intent WeChat started the app with and hand it to [handler].
     */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
        api(BaseApp.getContext()).handleIntent(intent, handler)
    }

    fun onAuthResp(response: SendAuth.Resp) = SocialEventType.kWeChatAuth.post(response)

    fun onLaunchMiniProgramResp(response: WXLaunchMiniProgram.Resp) = SocialEventType.kMiniProgram.post(response)

    fun onSubscribeMessageResp(response: SubscribeMessage.Resp) = SocialEventType.kSubscribeMessage.post(response)

    companion object {
        private val instance = WeiXinHelper()

        @JvmStatic
        fun getInstance() = instance

        /** Whether WeChat is on the device. */
        @JvmStatic
        fun isWeiXinAvailable(context: Context): Boolean =
            api(context).isWXAppInstalled

        /** The WeChat SDK's handle for the app's WeChat open-platform app. */
        @JvmStatic
        fun api(context: Context): IWXAPI = WXAPIFactory.createWXAPI(context, BaseApp.instance().openWeChatApp?.appId, false)
    }
}
