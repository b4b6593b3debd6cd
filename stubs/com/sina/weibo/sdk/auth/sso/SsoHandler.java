// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso). There is no Weibo client or OAuth
// service: authorize answers the listener with onWeiboException on the main thread, so the app's
// failure path runs. No Weibo activity is started, so activity results carry nothing for it.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException("Weibo sign-in is not available"));
            }
        });
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
