// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the webpage payload of a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
