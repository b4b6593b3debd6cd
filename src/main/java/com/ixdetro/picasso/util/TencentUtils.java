/*
 * Keeps one lazily created Tencent SDK client for the app and uses it to set the QQ avatar from an
 * image file. The first time the client is built, it restores a saved login from preferences.
 * getTencent and clearQqToken are synchronized on the singleton, so the client is built at most
 * once, and either of them may be called first.
 */
package com.ixdetro.picasso.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.tencent.connect.avatar.QQAvatar;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

public class TencentUtils {

    private Tencent mTencent;
    /**
     * Preference keys that getTencent reads to restore a session; all three must be non-empty.
     */
    public static final String QQ_TOKEN = "qq_token";
    public static final String QQ_EXPIRES = "qq_expires";
    public static final String QQ_OPENID = "qq_openid";

    private final String tag = TencentUtils.class.getSimpleName();

    private static class SingletonHolder {
        private static final TencentUtils INSTANCE = new TencentUtils();
    }

    private TencentUtils() {
    }

    public final static TencentUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The context of the first call is the one passed to createInstance; later calls return the
     * cached client and ignore their context.
     */
    public synchronized Tencent getTencent(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);//创建实例
            String token = PrefUtil.getString(context, QQ_TOKEN, null);
            String expires = PrefUtil.getString(context, QQ_EXPIRES, null);
            String openId = PrefUtil.getString(context, QQ_OPENID, null);
            // A partially saved login is ignored entirely rather than half applied.
            if (!TextUtils.isEmpty(token)
                    && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
            return mTencent;
        } else {
            return mTencent;
        }
    }

    public synchronized void clearQqToken(Context context) {
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);//创建实例
        }
        // Clears only the client's in-memory session; the preference values read by getTencent are
        // not touched here.
        mTencent.setAccessToken(null, "0");
        mTencent.setOpenId(null);
    }

    public void setAvatar(final Context context, File imageFile) {
        // Counts as logged in only with a valid session and a non-null open id; otherwise a toast
        // asks the user to log in with QQ.
        boolean isLogin = getTencent(context).isSessionValid()
                && (getTencent(context).getQQToken().getOpenId() != null);

        if (!isLogin) {
            Toast.makeText(context, "请使用QQ登陆", Toast.LENGTH_SHORT).show();
        } else {
            QQAvatar mAvatar = new QQAvatar(getTencent(context).getQQToken());
            // The context is cast to Activity, so on the logged-in path callers must pass an
            // Activity. The listener shows a toast on cancel, records an analytics event on
            // success and logs the SDK's error code and message on failure.
            mAvatar.setAvatar((Activity) context, Uri.fromFile(imageFile), new IUiListener() {
                @Override
                public void onCancel() {
                    ToastUtil.showToast(context, "取消设置");
                }

                @Override
                public void onComplete(Object o) {
                    AnalysisUtil.event("set_qq_avatar_complete");
                }

                @Override
                public void onError(UiError uiError) {
                    LogUtil.e(tag, "set avatar error, error code = " + uiError.errorCode + ",error message : " + uiError.errorMessage);
                }
            }, R.anim.avatar_zoomout);

        }
    }

}
