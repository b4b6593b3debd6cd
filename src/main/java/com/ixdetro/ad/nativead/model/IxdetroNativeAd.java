/*
 * Model for one native ad from the SDK's own server. parseJson fills text, image, type and target
 * fields plus lists of show and click tracking URLs. adShow and adClick mark the ad as shown or
 * clicked and send a GET to each tracking URL through HttpManager. The type string decides,
 * ignoring case, whether the ad counts as apk, web or display.
 */
package com.ixdetro.ad.nativead.model;

import android.content.Context;

import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.ixdetro.ad.http.HttpManager;
import com.ixdetro.ad.model.BaseAd;
import com.ixdetro.ad.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class IxdetroNativeAd extends BaseAd {
	private static final long serialVersionUID = -1519041775030179306L;

	private static final String tag = "IxdetroNativeAd";
	protected String id;
	protected String name;
	protected String desc;
	protected String imageLogo;
	protected String image;
	protected String btnName;
	protected String type;
	protected String target;
	/**
	 * Tracking URLs. They stay null when the JSON array is missing or empty, which adShow and
	 * adClick check before sending.
	 */
	protected String[] clickEvents;
	protected String[] showEvents;
	protected String packageName;
	
	/**ad是否已经展示过*/
	public boolean isShow = false;
	/**ad是否已经点击过*/
	public boolean isClick = false;

	@Override
	public void parseJson(JSONObject jo) throws Exception {
		super.parseJson(jo);
		id = jo.optString("id");
		name = jo.optString("name");
		desc = jo.optString("desc");
		imageLogo = jo.optString("img_logo");
		image = jo.optString("img_large");
		btnName = jo.optString("btn_name");
		type = jo.optString("type");
		target = jo.optString("target");
		packageName = jo.optString("package");

		JSONArray showJa = jo.optJSONArray("show_event");
		if (showJa != null && showJa.length() != 0) {
			showEvents = new String[showJa.length()];
			// Copies the elements in array order, so the tracking URLs are later sent in that same
			// order.
			for (int i = 0; i < showJa.length(); i++) {
				showEvents[i] = showJa.optString(i);
			}
		}

		JSONArray clickJa = jo.optJSONArray("click_event");
		if (clickJa != null && clickJa.length() != 0) {
			clickEvents = new String[clickJa.length()];
			for (int i = 0; i < clickJa.length(); i++) {
				clickEvents[i] = clickJa.optString(i);
			}
		}
	}

	/**
	 * Compares against the shared type constants ignoring case, so "APK" and "apk" both match; a
	 * null type matches none of the three.
	 */
	public boolean isApk() {
		return ConfigIxdetroAd.TYPE_APK.equalsIgnoreCase(type);
	}

	public boolean isWeb() {
		return ConfigIxdetroAd.TYPE_WEB.equalsIgnoreCase(type);
	}

	public boolean isDisplay() {
		return ConfigIxdetroAd.TYPE_DISPLAY.equalsIgnoreCase(type);
	}

	@Override
	public void adShow(Context context) {
		this.isShow = true;
		if (showEvents == null) {
			LogUtil.i(tag, "show events is null");
			return;
		}
		for (String url : showEvents) {
			HttpManager.requestURL(context, url);
		}
	}

	@Override
	public void adClick(Context context) {
		this.isClick = true;
		if (clickEvents == null) {
			LogUtil.i(tag, "click events is null");
			return;
		}
		for (String url : clickEvents) {
			HttpManager.requestURL(context, url);
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("id=").append(id).append("\r\n");
		builder.append("name=").append(name).append("\r\n");
		builder.append("desc=").append(desc).append("\r\n");
		builder.append("imageLogo=").append(imageLogo).append("\r\n");
		builder.append("image=").append(image).append("\r\n");
		builder.append("btnName=").append(btnName).append("\r\n");
		builder.append("type=").append(type).append("\r\n");
		builder.append("target=").append(target).append("\r\n");
		builder.append("clickEvents=").append(clickEvents).append("\r\n");
		builder.append("showEvents=").append(showEvents).append("\r\n");
		builder.append("packagename = ").append(packageName);
		return builder.toString();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getImageLogo() {
		return imageLogo;
	}

	public String getImage() {
		return image;
	}

	public String getBtnName() {
		return btnName;
	}

	public String getType() {
		return type;
	}

	public String getTarget() {
		return target;
	}

	public String getPackageName() {
		return packageName;
	}
}
