package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK, whose native library can't load here: the text of a share. */
public class TextObject {
    public String text;
}
