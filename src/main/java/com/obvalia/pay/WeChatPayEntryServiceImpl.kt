package com.obvalia.pay

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.facade.annotation.Route
import com.obvalia.baselogic.social.SocialEventType
import com.obvalia.talk.baseservice.service.WeChatPayEntryService
import com.obvalia.utils.ContextUtil
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp

/**
 * The pay module's side of WeChat Pay: the text of each pay status, and the pay result, which goes
 * to the pay screen as an event.
 */
@Route(path = "/pay/service/wechat/entry")
class WeChatPayEntryServiceImpl : WeChatPayEntryService {
    override fun init(context: Context) {
    }

    override fun handleWeChatIntent(intent: Intent) {
        SocialEventType.kWeChatPayResult.post(PayResp(intent.extras))
    }

    override fun getPayStatusText(status: Int): String = ContextUtil.getContext().getString(
        when (status) {
            BaseResp.ErrCode.ERR_OK -> R.string.pay_status_success
            BaseResp.ErrCode.ERR_USER_CANCEL -> R.string.pay_status_cancel
            else -> R.string.pay_status_failed
        }
    )
}
