// Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. It keeps the session that
// the app restores (token, expiry, open id), but there is no QQ client or service behind it: login and
// share answer through the listener with onError (UiError.CODE_NOT_AVAILABLE) on the main thread, so the
// app's failure paths run. No QQ activity is ever started, so activity results carry nothing for it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        UiError.postNotAvailable(listener, "QQ login");
        return -1;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        UiError.postNotAvailable(listener, "QZone share");
    }

    public boolean isSessionValid() {
        return mToken.isSessionValid();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }
}
