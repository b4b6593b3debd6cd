/*
 * Helpers that check for, launch and hand work to the package com.androidesk.livewallpaper, and
 * install APK files. Presence and version checks go through PackageManager.getPackageInfo and turn
 * any thrown exception or error into false or -1, so callers can test liveIsInstalled or
 * liveIsSupport before launching. The launch helpers build explicit intents for that package's
 * AwpHomeActivity or AwpPreviewActivity with FLAG_ACTIVITY_NEW_TASK, which lets a non-activity
 * context start them. The two installApp overloads chain: the String form checks the path, then
 * the File form fires the system installer's view intent.
 */
package com.ixdetro.transferliveapp.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class AppUtil {

    /**
     * Log tag for the version line written by getAppVersionCode.
     */
    private static final String tag = "AppUtil";

    public static void launchLiveApp(Context context) {
        launchApp(context, "com.androidesk.livewallpaper");
    }

    public static boolean liveIsSupport(Context context) {
        // getAppVersionCode returns -1 when the package is missing, so a missing app and any
        // version below 92 both give false.
        return getAppVersionCode(context, "com.androidesk.livewallpaper") >= 92;
    }



    public static boolean liveIsInstalled(Context context) {
        return isInstallApp(context, "com.androidesk.livewallpaper");
    }

    public static boolean isInstallApp(Context context, String packageName) {
        boolean result = false;
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, and the catch
            // below turns that into false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // versionCode is the integer build number from the installed package; a missing
            // package throws before this log line and falls through to -1.
            Log.d(tag, "packageName version=" + packageInfo.versionCode);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void launchApp(Context context, String packageName) {
        try {
            PackageManager pack = context.getPackageManager();
            pack.getLaunchIntentForPackage(packageName);
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.androidesk.livewallpaper", "com.androidesk.livewallpaper.AwpHomeActivity"));
            // NEW_TASK is required when context is not an Activity, such as an application or
            // service context; a missing target activity throws ActivityNotFoundException, which
            // the catch below swallows.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public static boolean installApp(Context context, String apkPath) {
        boolean result = false;
        try {
            // This is only a suffix check, so any non-empty path ending in "apk" passes, for
            // example "/sdcard/a.apk"; null or "" returns false at once.
            if (TextUtils.isEmpty(apkPath) || !apkPath.endsWith("apk")) return false;
            File apkfile = new File(apkPath);
            if (apkfile == null || !apkfile.exists()) return false;
            // Delegates to the File overload, which checks existence again and starts the
            // installer.
            result = installApp(context, apkfile);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean installApp(Context context, File apkFile) {
        boolean result = false;
        try {
            String INSTALL_CMD = "application/vnd.android.package-archive";
            if (apkFile != null && apkFile.exists()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The package-archive MIME type together with a file Uri routes the view intent to
                // the system package installer.
                intent.setDataAndType(Uri.fromFile(apkFile), INSTALL_CMD);
                context.startActivity(intent);
                // true only means the installer screen was started; it says nothing about whether
                // the user finished the install.
                result = true;
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getApkPackageName(Context context, String absPath) {
        String packageName = "";
        try {
            // getPackageArchiveInfo parses the APK on disk without installing it and returns null
            // for a file it cannot parse, which leaves the empty string as the result.
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(absPath, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                ApplicationInfo appInfo = info.applicationInfo;
                packageName = appInfo.packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    public static void launchLivePreActivity(Context context, String id) {
        // Builds <external storage>/androidesk/local/ixdetro_livewallaper/<id>; for example, id 42
        // ends in .../ixdetro_livewallaper/42, the folder sent to the preview screen as
        // folderPath.
        String livePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "androidesk" + File.separator + "local" + File.separator + "ixdetro_livewallaper"
                + File.separator + id;
        String prePath = livePath;
        ComponentName component = new ComponentName("com.androidesk.livewallpaper", "com.androidesk.livewallpaper.AwpPreviewActivity");
        Intent intent = new Intent();
        intent.setComponent(component);
        // CLEAR_TOP finishes any activities above an existing preview instance in its task so that
        // instance is reused; startActivity is not inside a try here, so a missing target throws
        // to the caller.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("folderPath", prePath);
        intent.putExtra("debugMode", false);
        context.startActivity(intent);
    }

    public static void launchSlPreActivity(Context context, String id) {
        // Same as launchLivePreActivity except that the folder sits under screenlocker instead of
        // ixdetro_livewallaper.
        String livePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "androidesk" + File.separator + "local" + File.separator + "screenlocker"
                + File.separator + id;
        String prePath = livePath;
        ComponentName component = new ComponentName("com.androidesk.livewallpaper", "com.androidesk.livewallpaper.AwpPreviewActivity");
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("folderPath", prePath);
        intent.putExtra("debugMode", false);
        context.startActivity(intent);
    }

    public static void launchLiveDetailActivity(Context context, String id) {
        ComponentName component = new ComponentName("com.androidesk.livewallpaper", "com.androidesk.livewallpaper.AwpHomeActivity");
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Unlike the preview launchers, the id goes in the "value" extra, next to type "detail"
        // and a custom action, rather than as a folder path.
        intent.setAction("com.androidesk.livewallpaper.ACTION_PICASSO");
        intent.putExtra("type", "detail");
        intent.putExtra("value", id);
        context.startActivity(intent);
    }
}
