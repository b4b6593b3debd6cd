package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.NetUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to Weibo's open API the way its SDK does before sign-in. CheckWeiboSDKValidTask calls it after loading the
 * SDK's native core: an answer means the SDK can be used, an exception that it cannot.
 */
public class WeiboSDKUtil {

	private static final String AID_URL = "https://api.weibo.com/oauth2/getaid.json";

	/**
	 * Asks Weibo for the aid of this app key and package. Returns the raw JSON answer; throws when no answer comes
	 * back (no network, or a non-2xx status).
	 */
	public static String loadAidFromNet(Context context, String appKey) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appkey", appKey);
		params.put("platform", "2");
		params.put("packagename", context.getPackageName());
		String response = NetUtil.requestPostData(context, AID_URL, params);
		if (TextUtils.isEmpty(response)) {
			throw new IOException("no answer from " + AID_URL);
		}
		return response;
	}
}
