/*
 * Builds Volley GET requests for the bundle endpoint. The two public entry points differ only in
 * the "position" query value and both delegate to requestAdApp. That method merges the position
 * into the ConfigIxdetroAd parameters and returns the request unqueued. On a non-empty body, Gson
 * parses AdBundleRespBean and the listener receives only the list under res.bundle. Parse errors
 * and network failures are printed and produce no callback.
 */
package com.ixdetro.ad.ixdetro.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleRespBean;
import com.ixdetro.ad.config.ConfigIxdetroAd;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class IxdetroBundleRequest {

    private static final String tag = IxdetroBundleRequest.class.getSimpleName();

    public interface OnSuccessListener {
        public void onSuccess(List<AdBundleBean> res);
    }

    /**
     * Sends position 3.
     */
    public static StringRequest requestIxdetroAPP(Context context, String appId, String category, final OnSuccessListener listener) {
        return requestAdApp(context, appId, category, 3, listener);
    }  public static StringRequest requestAd(Context context, String appId, String category, final OnSuccessListener listener) {
        // Sends position 1.
        return requestAdApp(context, appId, category, 1, listener);
    }

    /**
     * Returns null when context is null; otherwise returns a request the caller still has to add
     * to a RequestQueue.
     */
    private static StringRequest requestAdApp(Context context, String appId, String category, int position, final OnSuccessListener listener) {
        if (context == null) {
            return null;
        }
        HashMap<String, String> params = ConfigIxdetroAd.requestParams(context, appId, category);
        // HashMap.put replaces any "position" key already in the config map, so the value passed
        // in always wins, e.g. 3 becomes "position=3".
        params.put("position", position + "");
        String target_url = URLUtil.createURL("https://ads.service-host.example/v3/ad/bundle", params);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                target_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                LogUtil.i(tag, "ad response = " + s);
                if (!TextUtils.isEmpty(s)) {
                    Gson gson = new Gson();
                    try {
                        Type type = new TypeToken<AdBundleRespBean>() {
                        }.getType();
                        AdBundleRespBean respBean = gson.fromJson(s, type);
                        if(respBean != null){
                            if(listener != null){
                                // If res is absent, getRes() is null and the resulting
                                // NullPointerException is caught below, so no callback happens. If
                                // only bundle is missing, the listener receives null.
                                listener.onSuccess(respBean.getRes().getBundle());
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
                volleyError.printStackTrace();
            }

        }) {

        };
        return strReq;
    }


}
