package com.rendavel.sdk_init.sina;

/**
 * Why a Weibo share failed, as the Weibo SDK said.
 */
public class PUiError {
    public final int code;
    public final String message;
    public final String detail;

    public PUiError(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }
}
