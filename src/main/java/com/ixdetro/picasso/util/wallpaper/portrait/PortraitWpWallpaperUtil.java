/*
 * Builds file paths for portrait wallpapers, each named after its id with a .jpg ending, either in
 * an internal directory or in an external one obtained through a Context, plus matching .jpg.tmp
 * paths in separate temp directories. Each path getter creates its directory when it is missing,
 * so even an existence check can create folders. New files go to external storage only when the
 * download-to-external preference is set and the device reports external storage. Existence checks
 * look at the internal file first and then the external one.
 */
package com.ixdetro.picasso.util.wallpaper.portrait;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.wallpaper.WpPrefUtil;
import com.ixdetro.util.DeviceUtil;

import java.io.File;

public class PortraitWpWallpaperUtil {

    private static final String tag = "PortraitWpWallpaperUtil";

    /**
     * Returns true if the file exists at the internal path, otherwise checks the external path; an
     * empty external path counts as absent, so with no external directory only the internal file
     * matters.
     */
    public static boolean portraitWpExists(Context context, String id) {
        File portraitWpFile = new File(getPortraitWpLocalPath(id));
        boolean exists = portraitWpFile.exists();
        if (!exists) {
            String exPath = getProtraitWpExLocalPath(context, id);
            if (TextUtils.isEmpty(exPath)) {
                exists = false;
            } else {
                File wpExFile = new File(exPath);
                exists = wpExFile.exists();
            }
        }
        return exists;
    }

    public static String getPortraitWpLocalPath(String id) {
        String filepath = "";
        String wallPaperDir = Const.Dir.getLocalProtraitWp();
        File wallpaperDirFile = new File(wallPaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        // Example: id "42" gives the internal directory, a separator and "42.jpg"; the id is used
        // as given, so a null id yields "null.jpg" by string concatenation.
        filepath = wallPaperDir + File.separator + id + ".jpg";
        return filepath;
    }

    public static String getProtraitWpExLocalPath(Context context, String id) {
        String filepath = "";
        String wallPaperDir = Const.Dir.getExteranlLocalPortraitWp(context);
        // No external directory means no external path, so callers get "" rather than a path built
        // on an empty directory.
        if (TextUtils.isEmpty(wallPaperDir)) {
            return "";

        }
        File wallpaperDirFile = new File(wallPaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        filepath = wallPaperDir + File.separator + id + ".jpg";
        return filepath;
    }

    public static String getPortraitWpPath(Context context, String id) {
        // Both conditions must hold to choose external storage; if the external directory then
        // resolves empty, the result is "" and does not fall back to the internal path.
        boolean hasExternalLocal = WpPrefUtil.isDownloadToExStorage(context)
                && DeviceUtil.hasExternalStorage(context);

        String result = "";
        if (hasExternalLocal) {
            result = getProtraitWpExLocalPath(context, id);
        } else {
            result = getPortraitWpLocalPath(id);
        }
        return result;
    }

    /*=================local wallpaper temp=====start================*/
    public static String getLocalPortraitWpTempPath(Context context, String id) {
        // Makes the same storage choice as getPortraitWpPath, but returns the .jpg.tmp path in the
        // temp directories.
        boolean hasExternalLocal = WpPrefUtil.isDownloadToExStorage(context)
                && DeviceUtil.hasExternalStorage(context);
        String result = "";
        if (hasExternalLocal) {
            result = getWpExLocalTempPath(context, id);
        } else {
            result = getWpLocalTempPath(id);
        }
        return result;
    }

    public static String getWpLocalTempPath(String id) {
        String filepath = "";
        String wallPaperDir = Const.Dir.getLocalTempPortraitWp();
        File wallpaperDirFile = new File(wallPaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        // The temp directory and the .tmp suffix keep this name apart from the final .jpg path, so
        // the existence checks here never match a temp file.
        filepath = wallPaperDir + File.separator + id + ".jpg.tmp";
        return filepath;
    }

    public static String getWpExLocalTempPath(Context context, String id) {
        String filepath = "";
        // The external temp directory comes from a getter whose name is not specific to portraits,
        // unlike the internal temp directory.
        String wallPaperDir = Const.Dir.getExternalLocalTempWp(context);
        if (TextUtils.isEmpty(wallPaperDir)) {
            return "";

        }
        File wallpaperDirFile = new File(wallPaperDir);
        if (!wallpaperDirFile.exists()) {
            wallpaperDirFile.mkdirs();
        }
        filepath = wallPaperDir + File.separator + id + ".jpg.tmp";
        return filepath;
    }

    /**
     * Runs the same internal-then-external check as portraitWpExists.
     */
    public static boolean wpExists(Context context, String id) {
        File portraitWpFile = new File(getPortraitWpLocalPath(id));
        boolean exists = portraitWpFile.exists();
        if (!exists) {
            String exPath = getProtraitWpExLocalPath(context, id);
            if (TextUtils.isEmpty(exPath)) {
                exists = false;
            } else {
                File wpExFile = new File(exPath);
                exists = wpExFile.exists();
            }
        }
        return exists;
    }

}
