/*
 * Works out the screen and wallpaper sizes for this device. It reads the default display metrics
 * and the desired minimum size that WallpaperManager reports, then derives a wallpaper size and
 * whether the wallpaper is single-screen, meaning taller than it is wide. The results sit in
 * fields of one shared instance. init fills them when the instance is built and again on each
 * isVerticalScreen call, and setWallpaperRoll also changes them. The getters return whatever the
 * last of these calls left.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

public class WpDisplayUtil {

	/**
	 * Created lazily by getInstance, so only the context passed on the first call is used to build
	 * it.
	 */
	private static WpDisplayUtil instance = null;
	private final static String tag = "WpDisplayUtil";
	
	private DisplayMetrics dm = null;

	/**
	 * Pixel size of the default display; stays 0 if reading the metrics throws.
	 */
	private int displayWidth = 0;
	private int displayHeight = 0;
	/**
	 * Desired minimum size from WallpaperManager; a value of 0 or less counts as not reported, and
	 * init then uses the display size in its place.
	 */
	private int desiredWidth = 0;
	private int desiredHeight = 0;
	/**
	 * Wallpaper size chosen by init or setWallpaperRoll and exposed through the getters.
	 */
	private int wallpaperWidth = 0;
	private int wallpaperHeight = 0;


	private int densityDpi = 0;

	private WpDisplayUtil(Context context) {
		init(context);
	}

	/**
	 * Double-checked creation: the lock is taken only while no instance exists, and the second
	 * null check stops two threads from both building one.
	 */
	public static WpDisplayUtil getInstance(Context context) {
		if (instance == null) {
			synchronized (WpDisplayUtil.class) {
				if (instance == null) {
					instance = new WpDisplayUtil(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Recomputes every cached size and returns a text summary of display, desired and resulting
	 * sizes plus a marker for the branch taken; the callers shown ignore the string.
	 */
	private String init(Context context) {
		// get display
		try {
			dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			displayWidth = dm.widthPixels;
			displayHeight = dm.heightPixels;
			densityDpi = dm.densityDpi;
		} catch (Exception e) {
			e.printStackTrace();
		}

		// get wallpaper size
		try {
			desiredWidth = WallpaperManager.getInstance(context)
					.getDesiredMinimumWidth();
			desiredHeight = WallpaperManager.getInstance(context)
					.getDesiredMinimumHeight();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// fall back to the display size when no desired size is reported
		int widthTmp = desiredWidth;
		int heightTmp = desiredHeight;
		// Each axis falls back on its own, so a desired width of 0 with a desired height of 1920
		// on a 1080x1920 display gives 1080x1920.
		if (desiredWidth <= 0)
			widthTmp = displayWidth;
		if (desiredHeight <= 0)
			heightTmp = displayHeight;

		String ret = "p";

		try {

			// Counts as vertical only when both desired sizes are positive and the height is
			// larger; in that case both temps equal the desired sizes, so a desired 1080x1920
			// yields a wallpaper of 1080x1920.
			if (desiredHeight > 0 && desiredWidth > 0
					&& desiredHeight > desiredWidth) {
				// vertical
				ret = "v:  |  [*]  --- [ ]";

				wallpaperWidth = (widthTmp > heightTmp) ? displayWidth : widthTmp;
				wallpaperHeight = (widthTmp > heightTmp) ? displayHeight : heightTmp;

			} else {
				// horizontal
				ret = "v:  |  [ ]  --- [*]";

				// A width smaller than the height is doubled so the wallpaper can span two
				// screens: with nothing desired on a 1080x1920 display the temps are 1080x1920,
				// giving 2160x1920, while a desired 2160x1920 is kept as it is.
				wallpaperWidth = (widthTmp < heightTmp) ? widthTmp * 2 : widthTmp;
				wallpaperHeight = heightTmp;

			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = "v:  |  [X]  --- [X]";
			// default
			wallpaperWidth = displayWidth;
			wallpaperHeight = displayHeight;
		}

		ret = "dis/des/res: " + displayWidth + "x" + displayHeight + "/"
				+ desiredWidth + "x" + desiredHeight + "/" + wallpaperWidth
				+ "x" + wallpaperHeight + " >>>>> " + ret;
		return ret;
	}

	/**
	 * Reruns init first, so the answer reflects the desired size the manager reports right now and
	 * not a cached one.
	 */
	public boolean isVerticalScreen(Context context) {
		init(context);
		return (desiredHeight > 0 && desiredWidth > 0 && desiredHeight > desiredWidth) ? true : false;
	}
	
	public int getDesiredWidth() {
		return desiredWidth;
	}

	public int getDesiredHeight() {
		return desiredHeight;
	}

	public int getWallpaperWidth() {
		return wallpaperWidth;
	}

	public int getWallpaperHeight() {
		return wallpaperHeight;
	}

	/**
	 * Suggests a width of twice the screen width for scrolling wallpaper, else one screen, keeping
	 * the screen height; for example, a 1080 wide screen with roll on gives 2160. It then rereads
	 * the desired size, but leaves wallpaperHeight unchanged.
	 */
	public void setWallpaperRoll(Context context, boolean isRoll) {

		int sw = DeviceUtil.getDisplayW(context);
		int sh = DeviceUtil.getDisplayH(context);

		WallpaperManager wallpaperManager = WallpaperManager
				.getInstance(context);

		if (isRoll) {
			wallpaperWidth = sw * 2;
		} else {
			wallpaperWidth = sw;
		}
		wallpaperManager.suggestDesiredDimensions(wallpaperWidth, sh);

		desiredWidth = wallpaperManager.getDesiredMinimumWidth();
		desiredHeight = wallpaperManager.getDesiredMinimumHeight();

	}

	/**
	 * samsung ROM use pretend: square desired size on samsung with sdk >= 14
	 */
	public boolean PretendScreen(Context context) {
		// Reads the cached desired size without calling init, so it sees whatever the last init or
		// setWallpaperRoll stored.
		String brand = Build.BRAND;
		int sdkversion = Build.VERSION.SDK_INT;
		int WWResolution = getDesiredWidth();
		int WHResolution = getDesiredHeight();
		if (	     WWResolution != -1
		             && WHResolution != -1
		             && WWResolution == WHResolution
		             && brand.equalsIgnoreCase(("samsung"))
		             && sdkversion >= 14) {
		                return true;
		            } else {
		                return false;
		            }

	}

	/**
	 * Lower-cases the brand and matches either substring, logging the brand on every call.
	 */
	public static boolean isHuawei() {
		String brand = Build.BRAND;
		LogUtil.i(tag, "brand = " + brand);
		if (brand.toLowerCase().contains("huawei")
				|| brand.toLowerCase().contains("honor"))
			return true;
		else
			return false;
	}

	/**
	 * Lower-cased substring match on the brand, logged on every call.
	 */
	public static boolean isXiaoMi() {
		String brand = Build.BRAND;
		LogUtil.i(tag, "brand = " + brand);
		if (brand.toLowerCase().contains("xiaomi"))
			return true;
		else
			return false;
	}

	/**
	 * This check current if is screen vertical
	 * @param context
	 * @return
	 */
	public boolean isVerticalWallpaper(Context context){
		// Starts from the real desired-size test and is forced to true when the square-size brand
		// case holds and the stored preference, which defaults to true, has not been turned off.
		boolean isVerticalScreen = false;
		boolean isRealVerticalScreen = WpDisplayUtil.getInstance(context).isVerticalScreen(context);
		//true is real vertical screen
		isVerticalScreen = (isRealVerticalScreen == true);
		//get samsung screen
		boolean isSamsungCheaterSingle = WpDisplayUtil.getInstance(context).PretendScreen(context);
		boolean needCorp = PrefUtil.getBoolean(context, "samsung_single", true);
		if(isSamsungCheaterSingle == true && needCorp == true){
			isVerticalScreen = true;
		}
		return isVerticalScreen;
	}
}
