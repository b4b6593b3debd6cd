// Stand-in for the QQ open SDK (com.tencent.connect.avatar). No QQ client is available, so setting the
// avatar answers onError (UiError.CODE_NOT_AVAILABLE) on the main thread.
package com.tencent.connect.avatar;

import android.app.Activity;
import android.net.Uri;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QQAvatar {
    private final QQToken mToken;

    public QQAvatar(QQToken token) {
        mToken = token;
    }

    public void setAvatar(Activity activity, Uri picture, IUiListener listener, int exitAnim) {
        UiError.postNotAvailable(listener, "QQ avatar");
    }
}
