/*
 * Builds a Volley GET request for the online config. The URL gets the default device parameters
 * appended, the body is parsed by JSONParseManager, and the result reaches the listener when
 * Volley delivers the response. An empty URL fails at once and no request is returned, so callers
 * must handle null before queuing.
 */
package com.ixdetro.ad.onlineconfig.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.JSONParseManager;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.model.OnlineConfig;
import com.ixdetro.ad.nativead.request.UrlParseUtil;
import com.ixdetro.ad.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the online config request; the caller queues it. The listener gets a one-element list
 * holding the parsed OnlineConfig, or onFailed.
 */
public class OnlingConfigRequest {

	private static final String tag = "OnlingConfigRequest";

	/**
	 * Null (after onFailed) when url is empty.
	 */
	public static Request<?> createOnlineConfigRequest(Context context, String url,
			final OnHttpResponseListener listener) {
		String url_ = UrlParseUtil.parseURL(url, UrlParseUtil.createDefaultParams(context));
		LogUtil.i(tag, "request url = " + url_);
		// The URL is checked after the parameters are added; the listener hears of the failure
		// synchronously, before this method returns.
		if (TextUtils.isEmpty(url_)) {
			if (listener != null) {
				listener.onFailed();
			}
			return null;
		}
		return new StringRequest(url_, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				LogUtil.i(tag, "response = " + response);
				// With no listener the reply is only logged and never parsed.
				if (listener == null) {
					return;
				}
				OnlineConfig config = null;
				try {
					if (!TextUtils.isEmpty(response)) {
						config = JSONParseManager.getOnlineConfig(response);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty body, a parse exception and a null parse result all end in onFailed.
				if (config == null) {
					listener.onFailed();
				} else {
					List<OnlineConfig> list = new ArrayList<OnlineConfig>();
					list.add(config);
					listener.onSuccessed(list);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					error.printStackTrace();
				}
				if (listener != null) {
					listener.onFailed();
				}
			}
		});
	}
}
