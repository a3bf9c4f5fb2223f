package com.rendavel.sdk_init.sina;

/**
 * Told how a Weibo share ended.
 */
public interface PWbShareCallback {
    void onComplete();

    void onError(PUiError error);

    void onCancel();
}
