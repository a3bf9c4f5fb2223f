package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK (see WBAPIFactory): what a share sends. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
