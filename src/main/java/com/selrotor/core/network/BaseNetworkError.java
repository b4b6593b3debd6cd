/*
 * Wraps a VolleyError as an INetworkError, so callers can read the status code, body, headers and
 * network time without reaching into the Volley response. The status, body and header getters fall
 * back to -1 or null when the wrapped error or its networkResponse is null. The static factory
 * builds one around a new ParseError.
 */
package com.selrotor.core.network;

import com.strings.cipher.CharDecryptor;
import com.selrotor.core.log.Logger;
import com.selrotor.core.volley.ParseError;
import com.selrotor.core.volley.VolleyError;

import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {
	private static final Logger logger = new Logger();

	private static long cipherKey = 7652743803982085467L;

	/**
	 * The status, body and header getters check this for null before reading its networkResponse.
	 */
	private final VolleyError volleyError;

	public static INetworkError createParseError() {
		BaseNetworkError baseNetworkError = new BaseNetworkError(new ParseError());
		return baseNetworkError;
	}

	public BaseNetworkError(VolleyError volleyError) {
		this.volleyError = volleyError;
	}

	@Override
	public long getNetworkTimeMs() {
		return this.volleyError.getNetworkTimeMs();
	}

	@Override
	public int getStatusCode() {
		// Any throwable while reading the response is logged and mapped to -1, the same value
		// returned when there is no response.
		try {
			if (this.volleyError != null && this.volleyError.networkResponse != null) {
				return this.volleyError.networkResponse.statusCode;
			}
		} catch (Throwable th) {
			logger.e(th, decodeString("").intern());
			return -1;
		}
		return -1;
	}

	@Override
	public byte[] getResponseBody() {
		byte[] bArr = null;
		if (this.volleyError != null && this.volleyError.networkResponse != null) {
			bArr = this.volleyError.networkResponse.data;
		}
		return bArr;
	}

	@Override
	public Map<String, String> getResponseHeaders() {
		Map<String, String> map = null;
		if (this.volleyError != null && this.volleyError.networkResponse != null) {
			map = this.volleyError.networkResponse.headers;
		}
		return map;
	}

	/**
	 * Returns the wrapped VolleyError itself, which may be null.
	 */
	public Exception getException() {
		VolleyError volleyError = this.volleyError;
		return volleyError;
	}

	// Decodes an obfuscated string literal; the first four chars are a rolling key.
	private static String decodeString(String encoded) {
		char[] encodedChars = encoded == null ? null : encoded.toCharArray();
		char[] chars = CharDecryptor.decrypt(cipherKey, encodedChars);
		for (int i = 4; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ chars[i % 4] ^ (i - 4) * cipherKey);
		}
		// The four leading chars only feed the loop above and are left out of the returned string.
		return new String(chars, 4, chars.length - 4);
	}
}
