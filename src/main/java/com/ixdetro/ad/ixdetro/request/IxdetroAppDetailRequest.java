/*
 * Builds, but does not enqueue, a Volley GET StringRequest for the app-detail endpoint, with the
 * query taken from ConfigIxdetroAd.requestParams. The caller must add the returned request to a
 * RequestQueue. A non-empty body is parsed by Gson into AdAppDetailRespBean and handed to the
 * listener. Empty bodies, parse failures and network errors are only printed, and the listener is
 * not called for them.
 */
package com.ixdetro.ad.ixdetro.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailRespBean;
import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class IxdetroAppDetailRequest {

    private static final String tag = IxdetroAppDetailRequest.class.getSimpleName();

    /**
     * Called at most once per request, and only after a body has parsed into a non-null bean.
     */
    public interface OnSuccessListener{
        public void onSuccess(AdAppDetailRespBean respBean);
    }

    public static StringRequest requestAd(Context context, String appId, String category,
                                          final OnSuccessListener listener) {
        // Without a context no request is built, so callers must null-check the result before
        // enqueueing it.
        if (context == null) {
            return null;
        }
        HashMap<String, String> params = ConfigIxdetroAd.requestParams(context, appId, category);
        String target_url = URLUtil.createURL("https://ads.service-host.example/v3/ad/appdetail", params);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                target_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                LogUtil.i(tag, "ad response = " + s);
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    try {
                        // The anonymous TypeToken subclass captures the full type for Gson; for
                        // this non-generic bean it matches AdAppDetailRespBean.class.
                        Type type = new TypeToken<AdAppDetailRespBean>() {
                        }.getType();
                        AdAppDetailRespBean respBean = gson.fromJson(s, type);
                        if(respBean != null){
                            if(listener != null){
                                listener.onSuccess(respBean);
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON lands here, so the listener never hears about the
                        // failure.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP errors are printed only; no callback reports them to the caller.
                volleyError.printStackTrace();
            }

        }) {

        };
        return strReq;
    }
}
