/*
 * Builds a Volley GET request for the ad-list endpoint using the ConfigIxdetroAd parameters, and
 * returns it unqueued, or null when context is null. On a non-empty body, Gson parses AdRespBean,
 * and the listener is called only when the number of returned ads does not exceed the response's
 * own limit. Oversized lists, parse errors and network failures all end without a callback, so
 * callers cannot tell them apart from an unanswered request.
 */
package com.ixdetro.ad.ixdetro.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.ixdetro.ad.bean.ixdetro.AdRespBean;
import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class IxdetroRequest {

    public static final String tag = IxdetroRequest.class.getSimpleName();

    public static interface OnSuccessListener {
        void onSuccess(AdRespBean respBean);
    }

    public static StringRequest requestAd(Context context, String appId, String category, final OnSuccessListener listener) {
        if (context == null) {
            return null;
        }
        // The config map is passed straight in; no extra parameters are added for this endpoint.
        String target_url = URLUtil.createURL("https://ads.service-host.example/v3/ad/list", ConfigIxdetroAd.requestParams(context, appId, category));

        StringRequest strReq = new StringRequest(Request.Method.GET,
                target_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                LogUtil.i(tag, "ad response = " + s);
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    try {
                        Type type = new TypeToken<AdRespBean>() {

                        }.getType();
                        AdRespBean respBean = gson.fromJson(s, type);
                        if (respBean != null) {
                            // A missing res or ad list throws NullPointerException here, and the
                            // catch below swallows it.
                            int limit = respBean.getRes().getLimit();
                            int adSize = respBean.getRes().getAd().size();
                            // The count must be at or below the limit: with a limit of 5, five ads
                            // are delivered but six are dropped silently. A limit of 0 passes only
                            // an empty list.
                            if (adSize <= limit) {
                                if (listener != null) {
                                    listener.onSuccess(respBean);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Covers both JSON errors and the null-field exceptions from the limit
                        // check.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
            }

        }) {

        };
        return strReq;
    }
}
