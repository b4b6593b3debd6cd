/*
 * Receives Weibo's reply to a share request. onCreate and onNewIntent both pass the incoming
 * Intent to the Weibo share API, which calls back onResponse. onResponse shows a toast for the
 * result, counts successful shares and then closes the activity.
 */
package com.ixdetro.picasso.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class SinaWeiboRespActivity extends Activity implements IWeiboHandler.Response {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without a share API the intent is not handled, so onResponse is not called and finish is
		// never reached from this path.
		if (WeiBoUtil.getInstance().getWeiboShareAPI() !=null) {
			WeiBoUtil.getInstance().getWeiboShareAPI().handleWeiboResponse(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (WeiBoUtil.getInstance().getWeiboShareAPI() !=null) {
			WeiBoUtil.getInstance().getWeiboShareAPI().handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
		
		LogUtil.e(this, "sina weibo", "onResponse=" + baseResponse.getType());
		
		// Per the branch comments, 0 means success, 1 cancel and 2 failure. Only success increases
		// the stored share count. Any other code shows no toast but still finishes the activity.
		switch (baseResponse.errCode) {
		case 0:
			// 分享成功
			Toast.makeText(getBaseContext(), R.string.share_success_tip1, Toast.LENGTH_SHORT).show();
			KVManager.increaseShareCount();
			break;
		case 1:
			// 取消分享
			Toast.makeText(getBaseContext(), R.string.share_cancel, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// 分享失败
			Toast.makeText(getBaseContext(), R.string.share_fail, Toast.LENGTH_SHORT).show();
			break;
		}
		finish();
	}
}
