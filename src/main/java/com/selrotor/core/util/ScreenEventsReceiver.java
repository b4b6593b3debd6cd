package com.selrotor.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selrotor.core.async.ICallback;
import com.selrotor.core.log.Logger;

/**
 * Allows filtering, subscribing to and managing callbacks based on screen on,
 * screen off and user present events.
 */
public class ScreenEventsReceiver extends GenericEventReceiver {
	// Encoded character table and key used by decodeString
	private static char[] encodedChars = new char[] {};
	private static long charKey = -1672606447757957764L;
	private static final Logger logger = new Logger();
	private boolean screenOn = false;
	private boolean userPresent = false;

	
	@Override
	public boolean hasCallbacks(GenericEventType eventType) {
		return super.hasCallbacks(eventType);
	}
	@Override
	public boolean isRegistered(GenericEventType eventType,
			String callbackIdentifier) {
		return super.isRegistered(eventType, callbackIdentifier);
	}
	@Override
	public void setReturnCallbackOnDefaultThread(boolean returnCallbackOnDefaulThread){
		super.setReturnCallbackOnDefaultThread(returnCallbackOnDefaulThread);
	}

	/**
	 * Register receiver for screen events
	 */
	@Override
	public void registerReceiver(Context context) {
		IntentFilter intentFilter = new IntentFilter(
				decodeString('\0', 31, 0).intern());
		intentFilter.addAction(decodeString('\0', 32, 31).intern());
		intentFilter.addAction(decodeString('\0', 34, 63).intern());
		context.registerReceiver(this, intentFilter);
		screenOn = Utility.isScreenOn(context);
	}

	@Override
	public void unregisterReceiver(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	final void onScreenIntent(Context context, Intent intent) {
		logger.d(decodeString('\u6e1e', 16, 97).intern());
		String action = intent.getAction();
		logger.d(action);
		// Screen off: reset state and notify screen off callbacks.
		if (action.equals(decodeString('\0', 32, 31).intern())) {
			logger.d(decodeString('\ufba7', 22, 151).intern());
			screenOn = false;
			userPresent = false;
			notifyCallbacks(GenericEventType.ScreenOff, intent);
			notifyAllScreenEvents(intent);
		}
		// Screen on: update state and notify screen on callbacks.
		if (action.equals(decodeString('\0', 31, 0).intern())) {
			logger.d(decodeString('\0', 21, 173).intern());
			screenOn = true;
			userPresent = false;
			notifyCallbacks(GenericEventType.ScreenOn, intent);
			notifyAllScreenEvents(intent);
		}
		// User present: update state and notify user present callbacks.
		if (action.equals(decodeString('\0', 34, 63).intern())) {
			logger.d(decodeString('\0', 25, 194).intern());
			screenOn = true;
			userPresent = true;
			notifyCallbacks(GenericEventType.ScreenOnUser, intent);
			notifyAllScreenEvents(intent);
		}
	}

	@Override
	final boolean isScreenEventType(GenericEventType type) {
		logger.d(decodeString('\0', 18, 113).intern());
		switch (type) {
		case ScreenOff:
		case ScreenOn:
		case ScreenOnUser:
		case AllScreenEvents:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Check screen state against callback screen state and decide whether the
	 * specified callback should be notified.
	 * 
	 * @param type
	 *            the desired callback type
	 * @param callback
	 *            the callback to notify
	 */
	@Override
	final void notifyCurrentState(GenericEventType type, ICallback<Intent> callback) {
		logger.d(decodeString('\0', 20, 131).intern());
		switch (type) {
		// If callback is for screen off notification, make sure that the
		// current screen state is off.
		case ScreenOff:
			if (!screenOn) {
				callback.onFinished(currentEvent());
			}
			break;
		// If callback is for screen on notification, make sure that the
		// current screen state is on.
		case ScreenOn:
			if (screenOn) {
				callback.onFinished(currentEvent());
			}
			break;
		// If callback is for user present, make sure that the user is
		// currently present.
		case ScreenOnUser:
			if (userPresent) {
				callback.onFinished(currentEvent());
			}
			break;
		// Generic screen event callbacks are always notified, and once more
		// if the user is present.
		case AllScreenEvents:
			callback.onFinished(currentEvent());
			if (userPresent) {
				callback.onFinished(currentEvent());
			}
			break;
		default:
			break;
		}
	}

	private void notifyAllScreenEvents(Intent intent) {
		logger.d(decodeString('\0', 22, 219).intern());
		notifyCallbacks(GenericEventType.AllScreenEvents, intent);
	}

	private static String decodeString(char key, int length, int offset) {
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (encodedChars[offset + index] ^ index * charKey ^ key);
		}
		return new String(chars);
	}
}
