/*
 * Receives WeChat Pay results and looks up the pay entry service by router path. For a failing
 * code with no error text, it writes the service's status text into the intent. It then passes the
 * intent to the service and finishes.
 */
package com.rendavel.training.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.rendavel.training.R;
import com.obvalia.talk.baseservice.service.WeChatPayEntryService;

public class WXPayEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_pay_entry);

        // The lookup may return null, so each use of service below checks for null.
        WeChatPayEntryService service = (WeChatPayEntryService) ARouter.getInstance().build("/pay/service/wechat/entry").navigation();
        Intent intent = getIntent();
        // A missing code reads as the SDK's success code.
        int payStatus = intent.getIntExtra("_wxapi_baseresp_errcode", BaseResp.ErrCode.ERR_OK);
        String message = intent.getStringExtra("_wxapi_baseresp_errstr");
        // Only a failing code without an errstr is filled in, and the text is stored under the
        // same extra key so handleWeChatIntent reads it. Without a service the stored text is
        // empty.
        if (payStatus != BaseResp.ErrCode.ERR_OK && TextUtils.isEmpty(message)) {
            message = service != null ? service.getPayStatusText(payStatus) : "";
            intent.putExtra("_wxapi_baseresp_errstr", message);
        }

        if(service != null) {
            service.handleWeChatIntent(intent);
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is forwarded as it is, without the error-text fill done in onCreate.
        WeChatPayEntryService service = (WeChatPayEntryService) ARouter.getInstance().build("/pay/service/wechat/entry").navigation();
        if(service != null) {
            service.handleWeChatIntent(intent);
        }
        finish();
    }
}
