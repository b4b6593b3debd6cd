/*
 * Sets the lock wallpaper by calling setStreamToLockWallpaper on WallpaperManager through
 * reflection, passing a stream opened on the image file. The constructor looks the method up and
 * throws NoSuchMethodException when the platform lacks it, which the dispatcher catches.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

public class WpLockScreenWallpaperMeizu extends WpLockScreenWallpaper {

	public static final String BRAND = "meizu";

	private WallpaperManager manager = null;
	private Method method = null;

	public WpLockScreenWallpaperMeizu(Context context) throws SecurityException, NoSuchMethodException{
		super(context, BRAND);
		manager = WallpaperManager.getInstance(context);
		// Looked up once at construction, so a missing method stops this strategy from being
		// created at all.
		method = WallpaperManager.class.getMethod("setStreamToLockWallpaper",
				new Class[] { InputStream.class});
	}
	
	public boolean setLockWallaper(String path) {
		boolean result = false;
		try {
			// Any failure, such as a missing file or an exception from the invoked method, is
			// caught and gives false.
			FileInputStream inputStream = new FileInputStream(path);
			method.invoke(manager,new Object[] { inputStream});
			inputStream.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public boolean checkSupport(){
		boolean result = false;
		try {
			// Supported only when the running device's brand equals BRAND, compared
			// case-insensitively.
			if (brand.equalsIgnoreCase(Build.BRAND)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
