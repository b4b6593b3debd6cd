/*
 * Takes WeChat's callback intent, hands it to the API object from WXLoginUtil, and for a login
 * reply calls the static loginControlListener according to the error code before the activity
 * finishes. The listener serves one reply only: it is cleared after it is called, so a caller must
 * set it again before each login. Replies of other types, and replies that arrive with no listener
 * set, just close the activity.
 */
package com.androidesk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdetro.picasso.view.user.WXLoginUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** WeChat calls this activity back with the result of a login (SendAuth) or share request. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static WXLoginUtil.WXLoginAuthorizationListener loginControlListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXLoginUtil.getWXAPI(this).handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXLoginUtil.getWXAPI(this).handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp && loginControlListener != null) {
			SendAuth.Resp authResp = (SendAuth.Resp) resp;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				loginControlListener.success(authResp);
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				loginControlListener.denied(authResp);
				break;
			// Every code other than OK and auth-denied, such as a user cancel, is reported as
			// cancel.
			default:
				loginControlListener.cancel(authResp);
				break;
			}
			loginControlListener = null;
		}
		finish();
	}
}
