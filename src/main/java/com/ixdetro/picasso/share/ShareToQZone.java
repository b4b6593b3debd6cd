/*
 * Builds a QQ Zone share request from a ShareContentModel and passes it to the Tencent SDK. share
 * fills in defaults, packs the fields into a Bundle and hands it to QZoneShare. QZoneShare gets a
 * Tencent instance and sends the Bundle with a listener that shows a toast for cancel, success or
 * error. The context passed in must be an Activity, because it is cast before the send.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.util.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import org.litepal.R;

public class ShareToQZone {

	private static final String tag = ShareToQZone.class.getSimpleName();
	
	private static IUiListener mQQShareListener = null;
	
	public static void share(final Context ctx,final int type, final ShareContentModel shareImgModel){
		LogUtil.i(tag, "share type = "+ type);
		String title = shareImgModel.getTitle();
		String desc = shareImgModel.getDesc();
		String target = shareImgModel.getShowTartgUrl();
		
		// Each of the three fields is replaced when null or empty: the app name for the title, a
		// default notice string for the summary, and a fixed home URL for the target.
		if (TextUtils.isEmpty(title)) {
			title = ctx.getResources().getString(R.string.app_name);
		}
		if (TextUtils.isEmpty(desc)) {
			desc = ctx.getResources().getString(com.ij.tuwwu.R.string.share_default_notice);
		}
		if (TextUtils.isEmpty(target)) {
			target = "http://home.example";
		}
		
		// 设置QQ空间分享的请求参数
		Bundle params = new Bundle();
		// The caller's type goes to the SDK unchanged as req_type, so it must be a share type the
		// SDK accepts.
		params.putInt("req_type", type);// 分享类型
		// 分享显示的标题
		params.putString("title", title);
		// 分享的跳转地址
		params.putString("targetUrl", target);
		// 分享的摘要
		params.putString("summary", desc);
		// The image list is always put into the Bundle; it is empty when the model has no file
		// path.
		ArrayList<String> imgUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(shareImgModel.getFilePath())) {
			imgUrls.add(shareImgModel.getFilePath());
		}
		
		params.putStringArrayList("imageUrl", imgUrls);
		
		QZoneShare((Activity)ctx, params);
	}
	
	private static void QZoneShare(final Activity mActivity,Bundle mQZoneShareParams){
		Tencent mTencent = null;
		// Reuses the Tencent instance held by TencentUtils when there is one; otherwise a new
		// instance is created from the app id and the application context.
		if (TencentUtils.getInstance().getTencent(mActivity) ==null) {
			 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity.getApplicationContext()); //QQ的appID
		}else {
			mTencent = TencentUtils.getInstance().getTencent(mActivity);
		}
		
		// The listener is built on the first share and kept in the static field, so later shares
		// reuse that same object.
		if (mQQShareListener==null) {
			mQQShareListener = new IUiListener() {

				@Override
				public void onCancel() {
					Toast.makeText(mActivity, com.ij.tuwwu.R.string.share_cancel, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Object o) {
					//分享成功
					Toast.makeText(mActivity, com.ij.tuwwu.R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onError(UiError e) {
					Toast.makeText(mActivity, com.ij.tuwwu.R.string.share_fail, Toast.LENGTH_SHORT).show();
				}
			};
		}
		mTencent.shareToQzone(mActivity, mQZoneShareParams, mQQShareListener);
	}
}
