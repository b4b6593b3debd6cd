/*
 * Parses the top-level code and msg of a server reply. code stays -1 when absent, and malformed
 * JSON throws JSONException.
 */
package com.ixdetro.picasso.model.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCodeBean {

	public String msg;
	public int code = -1;

	public static HttpCodeBean getCodeBean(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		HttpCodeBean bean = new HttpCodeBean();
		bean.code = obj.optInt("code", -1);
		bean.msg = obj.optString("msg");
		return bean;
	}

}
