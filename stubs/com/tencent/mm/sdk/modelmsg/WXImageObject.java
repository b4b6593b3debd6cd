// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the image payload of a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
