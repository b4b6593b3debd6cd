/*
 * Builds a fire-and-forget Volley GET to a caller-supplied report URL. The query carries the
 * position code and node index. The response is only logged and errors are ignored, so the caller
 * gets no outcome and must enqueue the request itself. Unlike the other request builders, it takes
 * no Context and never returns null.
 */
package com.ixdetro.ad.ixdetro.request;

import android.text.TextUtils;

import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.URLUtil;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public class IxdetroReportRequest {

    private static final String tag = IxdetroReportRequest.class.getSimpleName();

    public static StringRequest report(String reportURL, String posCode, int nodeIndex) {
        String target_url = URLUtil.createURL(reportURL, createParams(posCode, nodeIndex));
        StringRequest strReq = new StringRequest(Request.Method.GET,
                target_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                LogUtil.i(tag, "response s = " + s);
                if (TextUtils.isEmpty(s)) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        }) {

        };
        return strReq;
    }

    /**
     * nodeIndex is written as its decimal string, so 2 becomes index=2.
     */
    private static HashMap<String, String> createParams(String posCode, int nodeIndex) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pos", posCode);
        params.put("index", nodeIndex + "");
        return params;
    }


}
