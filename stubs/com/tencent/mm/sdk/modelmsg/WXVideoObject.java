// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the video payload of a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
}
