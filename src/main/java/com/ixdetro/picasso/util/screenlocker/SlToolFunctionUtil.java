package com.ixdetro.picasso.util.screenlocker;

import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import java.lang.reflect.Method;

/**
 * Switches behind the lock-screen tool panel: mobile data, silent mode and the GPS state. Each
 * failure (missing API, missing permission) is printed and read as "off".
 */
public class SlToolFunctionUtil {

	/** Whether mobile data is on, through ConnectivityManager's hidden getMobileDataEnabled. */
	public static boolean getMobileDataStatus(ConnectivityManager manager) {
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true);
			return (Boolean) method.invoke(manager);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Turns mobile data on or off, through ConnectivityManager's hidden setMobileDataEnabled. */
	public static void setMobileDataStatus(ConnectivityManager manager, boolean enabled) {
		try {
			Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
			method.setAccessible(true);
			method.invoke(manager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** True when the ringer is silent or vibrate-only. */
	public static boolean getMute(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	/** Silences the ringer, or turns it back to normal. */
	public static void setMute(Context context, boolean mute) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audio == null) {
			return;
		}
		try {
			audio.setRingerMode(mute ? AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL);
		} catch (SecurityException e) {
			// Newer systems refuse silent mode without Do Not Disturb access.
			e.printStackTrace();
		}
	}

	public static boolean isGpsOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
