/*
 * Shares content to QQ through the Tencent SDK's QQShare. share builds a Bundle from whichever
 * model fields are non-null, adds the app name and the caller's share type, and calls QQShare with
 * the context cast to Activity. The QQShare instance and the result listener are static and
 * created on first use, so every later call reuses them, and getQQShareListener hands out that
 * same listener.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.TencentUtils;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.litepal.R;

public class ShareToQQ {

    /**
     * Built once from the first context seen and never replaced, so its token comes from that
     * first call.
     */
    private static QQShare mQQShare;
    private static IUiListener mQQShareListener = null;

    public static void share(Context ctx, int qqShareType, ShareContentModel shareImgModel) {

        Tencent mTencent;
        // Prefers the Tencent instance from TencentUtils and creates a new one only when that
        // returns null.
        if (mQQShare == null) {
            if (TencentUtils.getInstance().getTencent(ctx) == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", ctx.getApplicationContext());

            } else {

                mTencent = TencentUtils.getInstance().getTencent(ctx);
            }

            mQQShare = new QQShare(ctx, mTencent.getQQToken());
        }

        final Bundle mQQShareParams;
        mQQShareParams = new Bundle();
        // Each field is put only when non-null, so absent values are left out of the Bundle
        // instead of being stored as null.
        if (shareImgModel.getTitle() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_TITLE, shareImgModel.getTitle());
        if (shareImgModel.getShowTartgUrl() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareImgModel.getShowTartgUrl());
        if (shareImgModel.getDesc() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareImgModel.getDesc());
        if (shareImgModel.getFilePath() != null)
            mQQShareParams.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImgModel.getFilePath());

        mQQShareParams.putString(QQShare.SHARE_TO_QQ_APP_NAME, ctx.getString(R.string.app_name));
        // qqShareType is passed through unchanged, for example 5 from Share.shareImage and 1 from
        // Share.shareText.
        mQQShareParams.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, qqShareType);


        // The cast throws ClassCastException unless ctx is an Activity.
        QQShare((Activity) ctx, mQQShareParams);
    }

    private static void QQShare(final Activity mActivity, final Bundle mQQShareParams) {


        // The listener is created only once and keeps the Activity of the first share for its
        // toasts, even when later shares start from another Activity.
        if (mQQShareListener == null) {
            mQQShareListener = new IUiListener() {

                @Override
                public void onError(UiError error) {
                    Toast.makeText(mActivity, com.ij.tuwwu.R.string.share_fail, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete(Object response) {
                    Toast.makeText(mActivity, com.ij.tuwwu.R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
                    // Only a completed share increments the share count; errors and cancels just
                    // show a toast.
                    KVManager.increaseShareCount();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(mActivity, com.ij.tuwwu.R.string.share_cancel, Toast.LENGTH_SHORT).show();
                }

            };
        }
        mQQShare.shareToQQ(mActivity, mQQShareParams, mQQShareListener);
    }

    public static IUiListener getQQShareListener(final Context context) {
        // Returns the existing listener if share or an earlier call already made one, in which
        // case the passed context is not used.
        if (mQQShareListener == null) {
            mQQShareListener = new IUiListener() {

                @Override
                public void onError(UiError error) {
                    Toast.makeText(context, com.ij.tuwwu.R.string.share_fail, Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onComplete(Object response) {
                    Toast.makeText(context, com.ij.tuwwu.R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
                    KVManager.increaseShareCount();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(context, com.ij.tuwwu.R.string.share_cancel, Toast.LENGTH_SHORT).show();
                }

            };
        }
        return mQQShareListener;
    }
}
