// Stand-in for the WeChat SDK (com.tencent.mm.sdk). The published WeChat SDK lives under
// com.tencent.mm.opensdk, so the package this app imports has to be provided here. Base of every request.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
