/*
 * Base request that sends a fixed byte body. Errors reach the NetworkCallback wrapped in
 * BaseNetworkError, and successful responses go to the subclass's handleResponse. Headers are
 * copied once from the superclass into a mutable map. An optional errorCallback sees each raw
 * network error before the superclass parses it.
 */
package com.selrotor.core.network;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.volley.AuthFailureError;
import com.selrotor.core.volley.Request;
import com.selrotor.core.volley.Response;
import com.selrotor.core.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleGenericRequest<T> extends Request<T> {
	private final byte[] body;
	private ICallback<Exception> errorCallback;
	private Map<String, String> headers;

	/**
	 * Stays null until the decoded header key is supplied; once set, getBodyContentType returns
	 * it.
	 */
	private String contentTypeOverride;
	private static char[] encodedChars = {};
	private static long cipherKey = -3187556946563341051L;

	abstract void handleResponse(T response);

	SimpleGenericRequest(int method, String url, byte[] body, final NetworkCallback<T> callback) {
		super(method, url, new Response.ErrorListener() {
			@Override // com.selrotor.core.volley.Response.ErrorListener
			public final void onErrorResponse(VolleyError error) {
				// With a null callback the error is dropped.
				if (callback != null) {
					callback.onError(new BaseNetworkError(error));
				}
			}
		});
		this.body = body;
	}

	protected void setErrorCallback(ICallback<Exception> callback) {
		this.errorCallback = callback;
	}

	public void addRequestHeader(String header, String value) {
		// Creates the mutable header copy if needed before writing to it.
		this.headers = getHeaders();
		this.headers.put(value, header);
		extractContentTypeHeader();
	}

	public void setRequestHeaders(Map<String, String> newHeaders) {
		this.headers = getHeaders();
		this.headers.putAll(newHeaders);
		extractContentTypeHeader();
	}

	private void extractContentTypeHeader() {
		if (this.headers == null) {
			return;
		}
		// If the decoded key is present, its value moves from the header map into
		// contentTypeOverride, so it is sent as the body content type and not as a regular header.
		if (this.headers.containsKey(decodeString('\u75cc', 12, 0).intern())) {
			this.contentTypeOverride = this.headers.get(decodeString('\u75cc', 12, 0).intern());
			this.headers.remove(decodeString('\u75cc', 12, 0).intern());
		}
	}

	@Override // com.selrotor.core.volley.Request
	public Map<String, String> getHeaders() {
		if (this.headers != null) {
			return this.headers;
		}
		try {
			Map<String, String> headers = super.getHeaders();
			this.headers = new HashMap<>();
			this.headers.putAll(headers);
			return this.headers;
		} catch (AuthFailureError e) {
			return Collections.emptyMap();
		}
	}

	@Override // com.selrotor.core.volley.Request
	public String getBodyContentType() {
		if (this.contentTypeOverride == null) {
			return super.getBodyContentType();
		}
		return this.contentTypeOverride;
	}

	@Override // com.selrotor.core.volley.Request
	protected VolleyError parseNetworkError(VolleyError error) {
		if (this.errorCallback == null) {
			return super.parseNetworkError(error);
		}
		// The callback only observes the error; both branches parse and return it the same way.
		this.errorCallback.onFinished(error);
		return super.parseNetworkError(error);
	}

	@Override // com.selrotor.core.volley.Request
	protected final void deliverResponse(T response) {
		handleResponse(response);
	}

	@Override // com.selrotor.core.volley.Request
	public byte[] getBody() {
		return this.body;
	}

	// Decodes an obfuscated string literal from the shared char table.
	private static String decodeString(char key, int length, int offset) {
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * cipherKey ^ key);
		}
		return new String(chars);
	}
}
