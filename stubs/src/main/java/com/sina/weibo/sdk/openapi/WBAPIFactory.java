package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Stand-in for the Weibo SDK 11.11.1, whose handle loads an Android native library (sharewind)
 * that can't load under Robolectric. A share goes to the Weibo app's share request; its answer
 * comes back as the activity result, read as the SDK reads it: `_weibo_resp_errcode` 0 complete,
 * 1 cancelled, 2 failed with `_weibo_resp_errstr`. Authorizing is not part of it.
 */
public class WBAPIFactory {
    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context context, AuthInfo authInfo) {
                this.authInfo = authInfo;
            }

            @Override
            public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
                Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY").setPackage("com.sina.weibo")
                        .putExtra("appKey", authInfo == null ? null : authInfo.appKey);
                if (message.textObject != null) {
                    intent.putExtra("text", message.textObject.text);
                }
                if (message.imageObject != null) {
                    intent.putExtra("imagePath", message.imageObject.imagePath).putExtra("image", message.imageObject.imageData);
                }
                activity.startActivityForResult(intent, 765);
            }

            @Override
            public void authorizeCallback(Activity activity, int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void doResultIntent(Intent intent, WbShareCallback callback) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || callback == null) {
                    return;
                }
                int code = extras.getInt("_weibo_resp_errcode", -1);
                if (code == 0) {
                    callback.onComplete();
                } else if (code == 1) {
                    callback.onCancel();
                } else if (code == 2) {
                    callback.onError(new UiError(code, extras.getString("_weibo_resp_errstr"), "the Weibo app reported an error"));
                }
            }
        };
    }
}
