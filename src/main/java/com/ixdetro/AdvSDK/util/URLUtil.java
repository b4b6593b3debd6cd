package com.ixdetro.AdvSDK.util;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.Map;

public class URLUtil {

	/**
	 * Appends params to url as a UTF-8 encoded query: after "?" or, when url already has a query,
	 * after "&". A null value is sent as "key=". With no params url comes back unchanged.
	 */
	public static String createURL(String url, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder sb = new StringBuilder(url == null ? "" : url);
		char sep = sb.indexOf("?") >= 0 ? '&' : '?';
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(sep);
				sep = '&';
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
				sb.append('=');
				String value = entry.getValue();
				sb.append(TextUtils.isEmpty(value) ? "" : URLEncoder.encode(value, "UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
