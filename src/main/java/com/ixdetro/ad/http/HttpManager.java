/*
 * Fires one-off GET requests whose responses are only logged, through a single Volley RequestQueue
 * owned by a lazily created singleton. The holder class defers creating the instance until first
 * use. The queue itself is built on the first getRequestQueue call, with the Context passed at
 * that time; contexts passed later are ignored.
 */
package com.ixdetro.ad.http;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class HttpManager {
	private static final String tag = "HttpManager";

	private static class HttpManagerHolder {
		public static final HttpManager sInstance = new HttpManager();
	}

	private RequestQueue mRequestQueue;

	public static RequestQueue getRequestQueue(Context context) {
		return getInstance().getRequestQueuePrivate(context);
	}

	/**
	 * 向链接发送get请求，不需要处理任何回调
	 * 
	 * @param context
	 * @param url
	 */
	public static void requestURL(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			LogUtil.i(tag, "url is null");
			return;
		}
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						LogUtil.i(tag, "response = " + response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.i(tag, "ErrorResponse = " + error);
						if (error != null) {
							error.printStackTrace();
						}
					}
				});
		RequestQueue requestQueue = HttpManager.getRequestQueue(context);
		if (requestQueue != null) {
			requestQueue.add(request);
		}
	}

	private static HttpManager getInstance() {
		return HttpManagerHolder.sInstance;
	}

	private HttpManager() {
	}

	/**
	 * Creates the queue on the first call and returns that same queue on every later call.
	 */
	private RequestQueue getRequestQueuePrivate(Context context) {
		if (mRequestQueue == null) {
			// Instantiate the RequestQueue.
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}

}
