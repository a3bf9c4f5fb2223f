/*
 * Wraps the Weibo SDK for sharing. A single lazily created instance registers the app with the SDK
 * once. The share methods build a message from optional text and an image, taken from a file path
 * or else a bitmap, store the caller's callback and hand the message to the SDK. The host activity
 * must forward its activity results to handleActivityResult. That method sends them to the SDK's
 * authorize callback when action is AUTH and otherwise reports the share outcome to the stored
 * callback, then resets action to NONE.
 */
package com.rendavel.sdk_init.sina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.obvalia.baselogic.base.BaseApp;
import com.obvalia.baselogic.social.SocialConfig;
import com.obvalia.utils.AndroidPlatformUtil;

import org.json.JSONException;

public class SinaHelper {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SinaHelper instance;

    /**
     * Decides how handleActivityResult treats the next result: AUTH goes to the SDK's authorize
     * callback, and SHARE or NONE goes to share-result handling.
     */
    private enum Action {
        SHARE,
        AUTH,
        NONE
    }

    private final IWBAPI wbApi;
    private Action action;
    /**
     * Callback of the most recent share; each sendShare overwrites it, so only the latest caller
     * is told of a result.
     */
    private PWbShareCallback shareCallback;

    /**
     * Builds the auth info from the SocialConfig app key, redirect URL and scope, then creates and
     * registers the SDK API on the application context.
     */
    private SinaHelper() {
        AuthInfo authInfo = new AuthInfo(BaseApp.getContext(),
                SocialConfig.getSinaAppKey(),
                SocialConfig.getSinaRedirectUrl(),
                SocialConfig.getSinaScope());
        action = Action.NONE;
        wbApi = WBAPIFactory.createWBAPI(BaseApp.getContext());
        wbApi.registerApp(BaseApp.getContext(), authInfo);
    }

    private TextObject buildTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    private ImageObject buildBitmapImage(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bitmap);
        return imageObject;
    }

    private ImageObject buildPathImage(String imagePath) {
        ImageObject imageObject = new ImageObject();
        imageObject.imagePath = imagePath;
        return imageObject;
    }

    public static SinaHelper getInstance() {
        if (instance == null) {
            instance = new SinaHelper();
        }
        return instance;
    }

    /**
     * Starts the Weibo app's splash activity by explicit component and returns true; returns false
     * and starts nothing when no installed activity resolves the intent.
     */
    public static boolean openWeiboApp(Context context) {
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.sina.weibo", "com.sina.weibo.SplashActivity");
        intent.setComponent(comp);
        if (!AndroidPlatformUtil.queryIntentActivities(context.getPackageManager(), intent).isEmpty()) {
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Text is added only when content is non-empty. A non-empty path wins over the bitmap: with
     * path "/a.jpg" and a bitmap both given, the image comes from the path and the bitmap is
     * ignored. With neither, the message has no image.
     */
    private void sendShare(Activity activity, String content, Bitmap bitmap, String path,
                           PWbShareCallback sinaShareCallback) {
        shareCallback = sinaShareCallback;
        WeiboMultiMessage message = new WeiboMultiMessage();
        if (!TextUtils.isEmpty(content)) {
            message.textObject = buildTextObject(content);
        }
        if (!TextUtils.isEmpty(path)) {
            message.imageObject = buildPathImage(path);
        } else if (bitmap != null) {
            message.imageObject = buildBitmapImage(bitmap);
        }
        wbApi.shareMessage(activity, message, false);
    }

    /**
     * Returns at once if action is null; after dispatching it resets action so a later result is
     * not read as an auth result.
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent intent)
            throws JSONException {
        if (wbApi == null || action == null) return;
        if (action == Action.AUTH) {
            wbApi.authorizeCallback(activity, requestCode, resultCode, intent);
        } else {
            // Each SDK outcome is passed on only if a callback was stored; errors are copied into
            // a PUiError with the same code, message and detail.
            wbApi.doResultIntent(intent, new WbShareCallback() {
                @Override
                public void onComplete() {
                    if (shareCallback != null) {
                        shareCallback.onComplete();
                    }
                }

                @Override
                public void onError(UiError uiError) {
                    if (shareCallback != null) {
                        shareCallback.onError(new PUiError(uiError.errorCode, uiError.errorMessage, uiError.errorDetail));
                    }
                }

                @Override
                public void onCancel() {
                    if (shareCallback != null) {
                        shareCallback.onCancel();
                    }
                }
            });
        }
        action = Action.NONE;
    }


    /**
     * Passes a null path so sendShare takes the bitmap branch.
     */
    public void shareWithBitmap(Activity activity, String content, Bitmap bitmap,
                                PWbShareCallback sinaShareCallback) {
        sendShare(activity, content, bitmap, null, sinaShareCallback);
    }

    /**
     * Passes a null bitmap; an empty path leaves the message without an image.
     */
    public void shareWithImagePath(Activity activity, String content, String path,
                                   PWbShareCallback sinaShareCallback) {
        sendShare(activity, content, null, path, sinaShareCallback);
    }
}
