package com.ixdetro.picasso.util.screenlocker;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Display metrics used by the lock-screen pages.
 */
public class SlScreenDensity {

	/** Logical density (1.0 at 160 dpi). */
	public static float getDeviceDensity(Context context) {
		return getMetrics(context).density;
	}

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return getMetrics(context).widthPixels;
	}

	private static DisplayMetrics getMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}
