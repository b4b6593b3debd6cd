/*
 * Collects device, network, channel and signed-in user details into a JSON object, attaches it as
 * extra info for the feedback SDK and opens that SDK's feedback screen. A JSONException stops the
 * filling of further fields, but the screen still opens with whatever was gathered.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.os.Build;

import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackUtil {
	private static final String tag = "FeedbackUtil";
	public static void feedback(Context context) {
		JSONObject extInfo = new JSONObject();
		try {
			extInfo.put("Net", NetUtil.getNetworkType(context));
			// Screen size followed by the desired wallpaper size in parentheses, for example
			// "1080x1920(2160x1920)".
			extInfo.put("Reso", DeviceUtil.getDisplayW(context) + "x" + DeviceUtil.getDisplayH(context) + "(" + 
				WpDisplayUtil.getInstance(context).getDesiredWidth() + "x" + WpDisplayUtil.getInstance(context).getDesiredHeight() + ")");
			extInfo.put("sysVersion", Build.VERSION.SDK_INT + "");
			extInfo.put("sysVersionName", Build.VERSION.RELEASE);
			extInfo.put("IP", com.ixdetro.analysis.AnalysisUtil.getIP(context));
			List<String> domainIps = DeviceUtil.getDomainAddresss("img0.picstore.example");
			// Resolved addresses of the image host; "[]" when the lookup returns null.
			extInfo.put("DomainIps", domainIps == null ? "[]" : domainIps.toString());
			extInfo.put("inSdcard", DeviceUtil.isAppInstallSdcard(context) ? "yes" : "no");
			extInfo.put("Channel", CtxUtil.getUmengChannel(context));
			extInfo.put("Devices", Build.BRAND + " " + Build.DEVICE + "  " + DeviceUtil.getUniqueID(context));
			extInfo.put("DevelopeMode", "enable = false tag = test");
			// uid is added whenever a UserUtil instance exists; email and open are added only when
			// a user object is present as well.
			if (null  != UserUtil.getInstance()) {
				extInfo.put("uid", UserUtil.getInstance().getUid());
				if (null != UserUtil.getInstance().getUser()) {
					extInfo.put("email", UserUtil.getInstance().getUser().email);
					extInfo.put("open", UserUtil.getInstance().getUser().open);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FeedbackAPI.setAppExtInfo(extInfo);
		FeedbackAPI.openFeedbackActivity();
		
	}
}
