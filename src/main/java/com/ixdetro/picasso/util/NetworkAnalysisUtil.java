/*
 * Network diagnostic helpers. getIpDns makes two chained requests through NetUtil, the second to
 * an address taken from the first response. The two report methods each send a single
 * network-exception event to AnalysisDebug, gated by public static flags that they clear when they
 * report.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.analysis.AnalysisDebug;
import com.ixdetro.util.NetUtil;

public class NetworkAnalysisUtil {
    private static final String IP_DNS_URL = "http://ns.pb.cachecn.net/fast_tools/fetch_ldns_diag_client.php";

    private static final String IP_DNS_URL_PRE_TAG = "src=\"";
    private static final String IP_DNS_URL_END_TAG = "\"";




    private static final String CDN_URL = "img0.cdn-host.example";
    private static final String SERVICE_URL = "service.api-host.example";

    /**
     * Each flag arms one report method. The method clears its flag when it reports, so later calls
     * return false until other code sets the flag to true again.
     */
    public static boolean IS_FIRST_SERVICE_EXCEPTION = false;
    public static boolean IS_FIRST_CDN_EXCEPTION = false;


    /**
     * Returns the body of the second request. It returns an empty string when no src tag is found,
     * when the extracted address is empty, or on any exception, including a null first response
     * reaching indexOf. For example, a first response of <img src="abc"> yields abc, the text
     * between the opening tag and the next quote after it.
     */
    public static String getIpDns(Context context) {
        String realURL = "";
        String realResult = "";
        try {
            String result = NetUtil.requestData(context, IP_DNS_URL);
            int preIndex = result.indexOf(IP_DNS_URL_PRE_TAG);
            if (preIndex != -1) {
                int endIndex = result.indexOf(IP_DNS_URL_END_TAG, preIndex + IP_DNS_URL_PRE_TAG.length());
                if (endIndex != -1) {
                    realURL = result.substring(preIndex + IP_DNS_URL_PRE_TAG.length(), endIndex);
                }
            }
            if(!TextUtils.isEmpty(realURL)){
                realResult = NetUtil.requestData(context, realURL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realResult;
    }


    /**
     * Sends one image_load_e report and returns true when IS_FIRST_CDN_EXCEPTION is set; otherwise
     * it sends nothing and returns false.
     */
    public static boolean imageNetworkExcetion(Context context, String uri, int errorCode, String msg) {
        if ((IS_FIRST_CDN_EXCEPTION)) {
            IS_FIRST_CDN_EXCEPTION = false;
            AnalysisDebug.sendNetworkException(context, "image_load_e", uri, errorCode, msg);
            return true;
        }
        return false;
    }


    /**
     * Same pattern as imageNetworkExcetion, driven by IS_FIRST_SERVICE_EXCEPTION and reported as
     * service_load_e.
     */
    public static boolean serviceNetworkExcetion(Context context, String uri, int errorCode, String msg) {
        if ((IS_FIRST_SERVICE_EXCEPTION)) {
            IS_FIRST_SERVICE_EXCEPTION = false;
            AnalysisDebug.sendNetworkException(context, "service_load_e", uri, errorCode, msg);
            return true;
        }
        return false;
    }
}
