// Stand-in for the QQ open SDK (com.tencent.connect.share): the bundle keys the app fills in, and a share
// call that answers onError (UiError.CODE_NOT_AVAILABLE) on the main thread, as no QQ client is available.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQShare {
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "imageLocalUrl";
    public static final String SHARE_TO_QQ_APP_NAME = "appName";

    private final QQToken mToken;

    public QQShare(Context context, QQToken token) {
        mToken = token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        UiError.postNotAvailable(listener, "QQ share");
    }
}
