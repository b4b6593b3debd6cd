/*
 * Builds the online-config and native-ad requests for fixed AdConfig URLs and queues them on
 * HttpManager's shared queue with a common retry policy. When the request cannot be built or no
 * queue is available, the listener's onFailed runs and nothing is sent. A private constructor
 * keeps the class to static use.
 */
package com.ixdetro.ad;

import android.content.Context;

import com.ixdetro.ad.http.HttpManager;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.request.NativeAdsRequest;
import com.ixdetro.ad.onlineconfig.request.OnlingConfigRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class IxdetroAdRequest {
	
	/**
	 * With Volley's DefaultRetryPolicy, each retry adds timeout times the multiplier, so a
	 * multiplier of 1 doubles the timeout. Attempts wait 2500, 5000, 10000 and then 20000 ms
	 * across the initial try and 3 retries.
	 */
	public static final int DEFAULT_TIMEOUT_MS = 2500;
	public static final int DEFAULT_MAX_RETRIES = 3;
	public static final float DEFAULT_BACKOFF_MULT = 1f;

	/**
	 * 数据请求方法
	 * @param context 上下文
	 * @param listener 数据加载监听回调
	 */
	public static void requestOnlineConfig(Context context, OnHttpResponseListener listener){
		String requestUrl = AdConfig.online_config_url;
		Request<?> stringRequest = OnlingConfigRequest.createOnlineConfigRequest(context,
				requestUrl, listener);
		request(context, stringRequest, listener);
	}

	/**
	 * 数据请求方法
	 * @param context 上下文
	 * @param posid 广告位
	 * @param limit  获取原生广告个数
	 * @param listener 数据加载监听回调
	 */
	public static void requestNativeAds(Context context, String posid, int limit, OnHttpResponseListener listener) {
		String requestUrl = AdConfig.native_ad_url;
		Request<?> stringRequest = NativeAdsRequest.requestAds(context, requestUrl, posid,
				limit, listener);
		request(context, stringRequest, listener);
	}

	private static void request(Context context, Request < ? > stringRequest, OnHttpResponseListener response){
		// A null request means the builder failed; the listener, if any, is told through onFailed,
		// and nothing is queued.
		if (stringRequest == null) {
			if(response != null)
				response.onFailed();
			return;
		}
		RequestQueue rq = HttpManager.getRequestQueue(context);
		if (rq == null) {
			if(response != null)
				response.onFailed();
			return;
		}
		// Set just before queuing, so it overrides any policy the builder applied.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS,DEFAULT_MAX_RETRIES,DEFAULT_BACKOFF_MULT));
		rq.add(stringRequest);
		

	}
	
	private IxdetroAdRequest(){
		
	}
	
}
