/*
 * Reacts to a lost network by logging and clearing the manager's shared connected flag, which
 * stops sendNextItem until the connected callback sets it again.
 */
package com.selrotor.core.network;

import com.cipher.chars.CharPairTransform;
import com.selrotor.core.async.SuccessCallback;

final class DisconnectedCallback extends SuccessCallback {
	private static char firstKey = '\ud750';
	private static char secondKey = '\u0589';
	private static char fourthKey = '\uf2f0';
	private static char thirdKey = '\udde6';

	DisconnectedCallback(SendAndForgetManager manager) {
		this.manager = manager;
	}

	@Override
	public void onFinished(Object result) {
		SendAndForgetManager.logger.d(decode("").intern());
		// Only the flag changes, so a request already in flight continues, and
		// QueuedRequestCallback.onError reads this flag to choose between retrying and just
		// freeing the sending flag.
		manager.connected.set(false);
	}

	/**
	 * Decodes a string whose characters are transformed in pairs; the first decoded character holds the length.
	 */
	private static String decode(String encoded) {
		char[] encodedChars = encoded.toCharArray();
		char[] decodedChars = new char[encodedChars.length];
		char[] pair = new char[2];
		for (int i = 0; i < encodedChars.length; i += 2) {
			pair[0] = encodedChars[i];
			pair[1] = encodedChars[i + 1];
			CharPairTransform.transformPair(pair, firstKey, secondKey, thirdKey, fourthKey);
			decodedChars[i] = pair[0];
			decodedChars[i + 1] = pair[1];
		}
		return new String(decodedChars, 1, decodedChars[0]);
	}

	private SendAndForgetManager manager;
}
