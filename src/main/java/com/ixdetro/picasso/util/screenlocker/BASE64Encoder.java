package com.ixdetro.picasso.util.screenlocker;

import android.util.Base64;

/**
 * Standard Base64 encoding (RFC 2045 alphabet, with padding, no line breaks).
 */
public class BASE64Encoder {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
