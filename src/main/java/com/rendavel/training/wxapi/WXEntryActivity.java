/*
 * Receives WeChat SDK callbacks. It passes each incoming intent to WeiXinHelper with itself as the
 * event handler. onResp sends share results to SocialShareManager and mini-program and
 * subscribe-message results to WeiXinHelper. Auth results are routed by their transaction prefix,
 * and onReq only logs.
 */
package com.rendavel.training.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obvalia.baselogic.share.SocialShareManager;
import com.obvalia.baselogic.social.SocialLoginManager;
import com.obvalia.baselogic.social.WeiXinHelper;
import com.obvalia.utils.LogEx;
import com.obvalia.web.WXBindOperator;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiXinHelper.getInstance().handleIntent(getIntent(), this);
        // The activity shows nothing; it finishes straight after handing the first intent off.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent; unlike onCreate, this
        // path does not finish.
        setIntent(intent);
        WeiXinHelper.getInstance().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        LogEx.d("微信返回");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogEx.d("baseResp.errCode: " + baseResp.errCode);
        // Checked in order; a response of none of the four types is ignored.
        if (baseResp instanceof SendMessageToWX.Resp) {
            SocialShareManager.getInstance().onShareResp((SendMessageToWX.Resp) baseResp);
        } else if (baseResp instanceof SendAuth.Resp) {

            // Routing is by case-sensitive prefix: "bind…" goes to WXBindOperator and "login…" to
            // SocialLoginManager. A null, empty or other transaction, such as "Login1", goes to
            // WeiXinHelper.
            final String transaction = baseResp.transaction;
            if (!TextUtils.isEmpty(transaction) && transaction.startsWith("bind")) {
                WXBindOperator.instance().handleWXAuthResp((SendAuth.Resp) baseResp);
            } else if (!TextUtils.isEmpty(transaction) && transaction.startsWith("login")) {
                SocialLoginManager.getInstance().onWeChatAuthResp((SendAuth.Resp)baseResp);
            } else {
                WeiXinHelper.getInstance().onAuthResp((SendAuth.Resp) baseResp);
            }
        } else if (baseResp instanceof WXLaunchMiniProgram.Resp) {
            WeiXinHelper.getInstance().onLaunchMiniProgramResp((WXLaunchMiniProgram.Resp) baseResp);
        } else if (baseResp instanceof SubscribeMessage.Resp) {
            WeiXinHelper.getInstance().onSubscribeMessageResp((SubscribeMessage.Resp) baseResp);
        }
    }
}
