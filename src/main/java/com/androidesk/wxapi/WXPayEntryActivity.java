/*
 * Takes WeChat Pay's callback intent and passes a payment reply to the static payListener
 * according to its error code, then finishes. onCreate calls initWXAPI first, and onNewIntent
 * relies on that because it calls getWXAPI directly. payListener is not cleared after a reply, so
 * it stays set for later replies until a caller replaces it.
 */
package com.androidesk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/** WeChat Pay calls this activity back with the payment result, passed on to payListener. */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	public interface PayListener {
		void success(PayResp resp);

		void fail(PayResp resp);

		void cancel(PayResp resp);

		void other(PayResp resp);
	}

	public static PayListener payListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXManager.initWXAPI(this);
		WXManager.getWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		WXManager.getWXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof PayResp && payListener != null) {
			PayResp payResp = (PayResp) resp;
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				payListener.success(payResp);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				payListener.cancel(payResp);
				break;
			case BaseResp.ErrCode.ERR_COMM:
				payListener.fail(payResp);
				break;
			// Every code other than OK, user cancel and the general error goes to other.
			default:
				payListener.other(payResp);
				break;
			}
		}
		finish();
	}
}
