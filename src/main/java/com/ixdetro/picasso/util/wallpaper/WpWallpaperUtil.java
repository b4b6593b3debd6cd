package com.ixdetro.picasso.util.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Paths of downloaded wallpapers (id + ".jpg" on internal or external storage, as the storage preference says) and
 * setting a file, bytes or a bitmap as the home-screen wallpaper. PortraitWpWallpaperUtil is its portrait twin.
 */
public class WpWallpaperUtil {

	private static final String tag = "WpWallpaperUtil";

	private static String fileIn(String dir, String name) {
		if (TextUtils.isEmpty(dir)) {
			return "";
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		return dir + File.separator + name;
	}

	public static String getWpLocalPath(String id) {
		return fileIn(Const.Dir.getLocalWp(), id + ".jpg");
	}

	public static String getWpExLocalPath(Context context, String id) {
		return fileIn(Const.Dir.getExteranlLocalWp(context), id + ".jpg");
	}

	/** Where a wallpaper with this id is saved: external storage when the preference asks for it and it is there. */
	public static String getWpPath(Context context, String id) {
		boolean hasExternalLocal = WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context);
		return hasExternalLocal ? getWpExLocalPath(context, id) : getWpLocalPath(id);
	}

	/**
	 * Where a download of this wallpaper is written before it is moved to getWpPath; the same storage choice, and
	 * the ".tmp" suffix keeps a partial file from counting as saved.
	 */
	public static String getLocalWpTempPath(Context context, String id) {
		boolean hasExternalLocal = WpPrefUtil.isDownloadToExStorage(context) && DeviceUtil.hasExternalStorage(context);
		String dir = hasExternalLocal ? Const.Dir.getExternalLocalTempWp(context) : Const.Dir.TEMP + File.separator + "wallpapers";
		return fileIn(dir, id + ".jpg.tmp");
	}

	public static String getTempWpPreviewPath(Context context, String id) {
		return fileIn(Const.Dir.TEMP_WP_PREVIEW, id + ".jpg");
	}

	/** Internal storage first, then external: a file kept in either place counts. */
	public static boolean wpExists(Context context, String id) {
		return !TextUtils.isEmpty(wpExistsPath(context, id));
	}

	/** The path of the saved wallpaper, internal first, or "" when there is none. */
	public static String wpExistsPath(Context context, String id) {
		String local = getWpLocalPath(id);
		if (new File(local).exists()) {
			return local;
		}
		String ex = getWpExLocalPath(context, id);
		if (!TextUtils.isEmpty(ex) && new File(ex).exists()) {
			return ex;
		}
		return "";
	}

	/** Whether any downloaded wallpaper exists, which auto change needs. */
	public static boolean isExistWallpapers(Context context) {
		return hasFiles(Const.Dir.getLocalWp()) || hasFiles(Const.Dir.getExteranlLocalWp(context));
	}

	private static boolean hasFiles(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return false;
		}
		for (File f : files) {
			if (f.isFile() && f.getName().endsWith(".jpg")) {
				return true;
			}
		}
		return false;
	}

	public static boolean setWallpaper(Context context, String filePath) {
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			LogUtil.w(tag, "setWallpaper", "no file " + filePath);
			return false;
		}
		try {
			InputStream in = new FileInputStream(filePath);
			try {
				WallpaperManager.getInstance(context).setStream(in);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
			return false;
		}
	}

	public static boolean setWallpaper(Context context, byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		try {
			WallpaperManager.getInstance(context).setStream(new ByteArrayInputStream(bytes));
			return true;
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
			return false;
		}
	}

	public static boolean setWallpaper(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return false;
		}
		try {
			WallpaperManager.getInstance(context).setBitmap(bitmap);
			return true;
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
			return false;
		}
	}

	/** Huawei portrait mode: the picture is scaled to exactly one screen before it is set. */
	public static boolean setHuaweiWallpaper(Context context, String filePath) {
		Bitmap src = BitmapFactory.decodeFile(filePath);
		if (src == null) {
			return false;
		}
		int w = DeviceUtil.getRealDisplayW(context);
		int h = DeviceUtil.getRealDisplayH(context);
		Bitmap screen = (w > 0 && h > 0) ? Bitmap.createScaledBitmap(src, w, h, true) : src;
		return setWallpaper(context, screen);
	}
}
