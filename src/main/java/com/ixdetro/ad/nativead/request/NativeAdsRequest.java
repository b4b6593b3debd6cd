/*
 * Builds a Volley GET request for native ads. It adds the position id and limit to the shared
 * device parameter map from UrlParseUtil, appends that map to the given URL as a query string, and
 * wires the success and error callbacks to the listener. If the resulting URL is empty, the
 * listener fails at once and null is returned, so callers must check the result before queuing it.
 */
package com.ixdetro.ad.nativead.request;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.ad.JSONParseManager;
import com.ixdetro.ad.http.OnHttpResponseListener;
import com.ixdetro.ad.nativead.model.IxdetroNativeAd;
import com.ixdetro.ad.util.LogUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;

public class NativeAdsRequest {

    private static final String tag = "NativeAdsRequest";

    public static Request requestAds(Context context,
                                     String url,
                                     String adPosid,
                                     int limit,
                                     final OnHttpResponseListener<IxdetroNativeAd> listener) {
        //参数
        HashMap<String, String> defaultParams = UrlParseUtil.createDefaultParams(context);
        // createDefaultParams hands back one cached map shared by all callers, so the posid and
        // limit written here stay in it until the next request overwrites them.
        if (defaultParams != null) {
            defaultParams.put("posid", adPosid);
            defaultParams.put("limit", "" + limit);
        }
        String url_ = UrlParseUtil.parseURL(url, defaultParams);
        LogUtil.i(tag, "request url = " + url_);
        Request request = null;

        // parseURL returns null only when the base url is null or empty, so this branch is how a
        // missing base URL reaches onFailed.
        if (TextUtils.isEmpty(url_)) {
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            // The request is only built here; the caller of requestAds has to add it to a request
            // queue for anything to be sent.
            request = new StringRequest(url_,
                    new Response.Listener<String>() {
                        //成功回调
                        @Override
                        public void onResponse(String response) {
                            LogUtil.i(tag, "response = " + response);
                            if (listener != null) {
                                // An empty body counts as a failure rather than as an empty ad
                                // list.
                                if (TextUtils.isEmpty(response)) {
                                    listener.onFailed();
                                } else {
                                    //parse
                                    List<IxdetroNativeAd> list = JSONParseManager.getAdsItems
                                            (IxdetroNativeAd.class, response);
                                    // Whatever getAdsItems returns, an empty list included, is
                                    // reported as success without further checks.
                                    listener.onSuccessed(list);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        //失败回调
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every Volley error, whatever its cause, reaches the listener only as
                            // a bare onFailed with no details.
                            if (error != null) {
                                error.printStackTrace();
                            }
                            if (listener != null) {
                                listener.onFailed();
                            }
                        }
                    }) {
            };
        }
        return request;
    }

    private NativeAdsRequest() {

    }

}
