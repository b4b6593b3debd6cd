// Stand-in for the QQ open SDK (com.tencent.connect). No QQ service is reachable, so the user-info
// request answers onError (UiError.CODE_NOT_AVAILABLE) on the main thread.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        UiError.postNotAvailable(listener, "QQ user info");
    }
}
