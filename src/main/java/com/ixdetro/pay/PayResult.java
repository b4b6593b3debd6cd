/*
 * Splits the raw string on ";" and keeps the text inside the braces of resultStatus and result. A
 * missing part, or one without the braces, leaves that field null.
 */
package com.ixdetro.pay;

import android.text.TextUtils;

/**
 * Parses the string Alipay's PayTask.pay returns: "resultStatus={9000};memo={...};result={...}".
 * resultStatus 9000 is success, 8000 pending, 6001 cancelled, anything else failed.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private static String valueOf(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		// For "result={ok}", the prefix "result={" has 8 characters and the last "}" is at index
		// 10, giving "ok".
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
