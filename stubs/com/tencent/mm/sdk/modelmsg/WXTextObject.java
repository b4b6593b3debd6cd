// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the text payload of a share message.
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
