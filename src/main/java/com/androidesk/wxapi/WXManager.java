package com.androidesk.wxapi;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** Holds the app-wide WeChat API object, registered once with the app id. */
public class WXManager {

	public static final String APP_ID = "YOUR_WX_APP_ID";

	private static IWXAPI sWXAPI;

	public static IWXAPI getWXAPI() {
		return sWXAPI;
	}

	public static void initWXAPI(Context context) {
		if (sWXAPI == null) {
			sWXAPI = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID);
			sWXAPI.registerApp(APP_ID);
		}
	}
}
