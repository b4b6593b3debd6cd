/*
 * Builds the Volley GET request for the splash-ad endpoint from ConfigIxdetroAd.requestParams, and
 * leaves enqueueing to the caller. A non-empty response body is parsed by Gson into
 * AdSplashRespBean and passed whole to the listener, with no further filtering. Empty bodies, JSON
 * errors and network failures are printed only and never reach the listener. A null context makes
 * the method return null instead of a request.
 */
package com.ixdetro.ad.ixdetro.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.ixdetro.ad.bean.ixdetro.AdSplashRespBean;
import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class IxdetroSplashRequest {

    private static final String tag = IxdetroSplashRequest.class.getSimpleName();

    public interface OnSuccessListener {
        public void onSuccess(AdSplashRespBean respBean);
    }

    /**
     * 请求启动广告
     */
    public static StringRequest requestAd(Context context, String appid, String maincategory,
                                          final OnSuccessListener listener) {
        // Callers must null-check the result before adding it to a queue.
        if (context == null) {
            return null;
        }
        // Only the shared config parameters are sent; this endpoint gets no position or similar
        // extra.
        HashMap<String, String> params = ConfigIxdetroAd.requestParams(context, appid, maincategory);
        String target_url = URLUtil.createURL("https://ads.service-host.example/v3/ad/splash", params);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                target_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                LogUtil.i(tag, "ad response = " + s);
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    try {
                        Type type = new TypeToken<AdSplashRespBean>() {
                        }.getType();
                        AdSplashRespBean respBean = gson.fromJson(s, type);
                        // Gson returns null for a body such as the JSON literal null, and this
                        // check keeps that from reaching the listener.
                        if (respBean != null) {
                            if (listener != null) {
                                listener.onSuccess(respBean);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only printed, so a caller waiting on the listener gets no signal
                // that the request ended.
                volleyError.printStackTrace();
            }

        }) {

        };
        return strReq;
    }


}
