/*
 * Sends method 1 with the given body through JsonGenericRequest; the three-argument constructor
 * sets both lowPriority and unsubscribeTopics to false.
 */
package com.selrotor.core.network;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends RequestWrapper<JSONObject> {
	public PostRequestWithJsonResponse(String url, byte[] body, NetworkCallback<JSONObject> callback) {
		this(url, body, false, false, callback);
	}

	public PostRequestWithJsonResponse(String url, byte[] body, boolean lowPriority, boolean unsubscribeTopics, NetworkCallback<JSONObject> callback) {
		super(new JsonGenericRequest(1, url, body, lowPriority, unsubscribeTopics, callback));
	}
}
