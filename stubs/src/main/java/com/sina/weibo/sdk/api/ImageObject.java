package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/** Stand-in for the Weibo SDK (see WBAPIFactory): the picture of a share, as a bitmap or a file. */
public class ImageObject {
    public String imagePath;
    public Bitmap imageData;

    public void setImageData(Bitmap bitmap) {
        imageData = bitmap;
    }
}
