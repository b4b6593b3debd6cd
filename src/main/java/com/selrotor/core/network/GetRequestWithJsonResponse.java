/*
 * Sends method 0 with a null body and false for the last flag through JsonGenericRequest; the
 * two-argument constructor sets lowPriority to false.
 */
package com.selrotor.core.network;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends RequestWrapper<JSONObject> {
	public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback) {
		this(url, callback, false);
	}

	public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback, boolean lowPriority) {
		super(new JsonGenericRequest(0, url, null, lowPriority, false, callback));
	}
}
