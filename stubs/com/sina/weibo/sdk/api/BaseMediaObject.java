// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk). The published Weibo SDK has a different API (no
// WeiboShareSDK, IWeiboShareAPI or SsoHandler), so the old one this app calls is provided here.
// Base of the payloads a Weibo message carries.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public byte[] thumbData;

    /** Keeps the thumbnail as PNG bytes, as the message carries bytes rather than a Bitmap. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        thumbData = out.toByteArray();
    }
}
