/*
 * Sets a lock-screen wallpaper through a brand-specific strategy. The public constructor compares
 * Build.BRAND against each subclass's BRAND and builds the matching subclass, which
 * setLockWallaper and checkSupport then delegate to. The protected constructor only stores the
 * context and brand for subclasses. With no match, or when a subclass constructor throws, the
 * delegate stays null, so setting returns false and support is reported as false.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;
import android.os.Build;

import com.ixdetro.util.LogUtil;

public class WpLockScreenWallpaper {
	
	/**
	 * Brand-specific delegate; null when the device brand matched none of the subclasses or
	 * building one failed.
	 */
	private WpLockScreenWallpaper mLockScreenWallpaper;
	protected String brand;
	protected Context context = null;
	
	public WpLockScreenWallpaper(Context context) {
		this.context = context;
		// The reflective lookups in subclass constructors can throw these two exceptions; catching
		// them leaves the delegate null and may leave brand null as well.
		try {
			String device = Build.BRAND;
			if (device.equalsIgnoreCase(WpLockScreenWallpaperSamsung.BRAND)) {
				mLockScreenWallpaper = new WpLockScreenWallpaperSamsung(context);
				brand = WpLockScreenWallpaperSamsung.BRAND;
			}else if(device.equalsIgnoreCase(WpLockScreenWallpaperMiui.BRAND)){
				mLockScreenWallpaper = new WpLockScreenWallpaperMiui(context);
				brand = WpLockScreenWallpaperMiui.BRAND;
			}else if(device.equalsIgnoreCase(WpLockScreenWallpaperMeizu.BRAND)){
				mLockScreenWallpaper = new WpLockScreenWallpaperMeizu(context);
				brand = WpLockScreenWallpaperMeizu.BRAND;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Used only by subclasses; declares the reflective exceptions so that subclass constructors
	 * can let them propagate to the dispatcher.
	 */
	protected WpLockScreenWallpaper(Context context, String brand) throws SecurityException, NoSuchMethodException {
		this.context = context;
		this.brand = brand;
	}
	
	public String getBrand(){
		return brand;
	}

	public boolean setLockWallaper(String path) {
		boolean result = false;
		if (mLockScreenWallpaper != null) {
			result = mLockScreenWallpaper.setLockWallaper(path);
		}else{
			LogUtil.i(this, "not suport screen lock wallpaper");
		}
		return result;
	}
	
	public boolean checkSupport(){
		boolean result = false;
		// Below SDK level 15 the result is false whatever the delegate would say.
		if(Build.VERSION.SDK_INT >= 15){
			if(mLockScreenWallpaper != null)
				result = mLockScreenWallpaper.checkSupport();
		}
		return result;
	}
	
	
	/**
	 * Empty hook that the subclass overrides call through super.
	 */
	public void distory(){
		
	}
}
