package com.ixdetro.util;

import android.app.ActivityManager;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.util.LwpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over a Context: app and package facts, launchers, launching other apps, ROM
 * checks. Failures are logged and turned into a default return rather than thrown.
 */
public class CtxUtil {
    private static final String tag = CtxUtil.class.getSimpleName();

    /** Manifest meta-data that names the distribution channel. */
    private static final String META_CHANNEL = "UMENG_CHANNEL";
    /** Channel reported when the manifest names none (the same default as AdConfig). */
    private static final String DEFAULT_CHANNEL = "ixdetro";

    /**
     * Version of the live-wallpaper/locker engine built into this app (the native libraries that
     * Native loads). A pack whose adklwp.lwp header names a higher version needs a newer app.
     */
    private static final int ENGINE_VERSION_CODE = 2;
    private static final String ENGINE_VERSION_NAME = "2.0";

    /** The companion live-wallpaper app started by launchAndroideskLW. */
    private static final String ANDROIDESK_LW_PKG = "com.androidesk.livewallpaper";
    /** The video live wallpaper service of this app; named as a string to keep util free of views. */
    private static final String VIDEO_WP_SERVICE = "com.ixdetro.picasso.view.livewallpaper.LwVideoLiveWallpaper";

    private static final String MEIZU_CAMERA_PKG = "com.meizu.media.camera";
    private static final String MEIZU_CALCULATOR_PKG = "com.meizu.flyme.calculator";

    private static final String PROP_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    // ======================= version and channel =======================

    /** -1 when the package cannot be read. */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            LogUtil.e(tag, "getVersionCode", e.toString());
        }
        return -1;
    }

    /** "" when the package cannot be read. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            LogUtil.e(tag, "getVersionName", e.toString());
        }
        return "";
    }

    /** The UMENG_CHANNEL meta-data of the application, or "ixdetro" when it is absent. */
    public static String getUmengChannel(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            if (meta != null) {
                Object value = meta.get(META_CHANNEL);
                if (value != null && !TextUtils.isEmpty(value.toString())) {
                    return value.toString();
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getUmengChannel", e.toString());
        }
        return DEFAULT_CHANNEL;
    }

    // ======================= apps and engine =======================

    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            LogUtil.e(tag, "isAppInstalled", e.toString());
            return false;
        }
    }

    /** Same answer as isAppInstalled. */
    public static boolean checkApkExist(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** Package name inside an APK file, or null when the file is not a readable APK. */
    public static String getLocalApkPackageName(Context context, String apkPath) {
        if (TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
            return info == null ? null : info.packageName;
        } catch (Exception e) {
            LogUtil.e(tag, "getLocalApkPackageName", e.toString());
        }
        return null;
    }

    /** Opens the system installer for the APK. */
    public static void installAPK(Context context, File apkFile) {
        if (apkFile == null || !apkFile.exists()) {
            LogUtil.w(tag, "installAPK", "apk file missing");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(tag, "installAPK", e.toString());
        }
    }

    /**
     * True when the pack in lwpPath was made for a newer engine than the one built in. The first
     * int of the pack's adklwp.lwp header is its engine version; a pack without a header reads as
     * 0 and never asks for an update.
     */
    public static boolean checkEngineNeedUpdate(Context context, String lwpPath) {
        int[] versions = LwpUtil.getVersion(lwpPath);
        LogUtil.i(tag, "checkEngineNeedUpdate", "pack engine = " + versions[0] + " app engine = "
                + getEngineVersionCode(context));
        return versions[0] > getEngineVersionCode(context);
    }

    public static int getEngineVersionCode(Context context) {
        return ENGINE_VERSION_CODE;
    }

    public static String getEngineVersionName(Context context) {
        return ENGINE_VERSION_NAME;
    }

    /** All installed live wallpaper services, with their wallpaper meta-data. */
    public static List<ResolveInfo> getLiveWallpaper(Context context) {
        List<ResolveInfo> list = null;
        try {
            list = context.getPackageManager().queryIntentServices(
                    new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            LogUtil.e(tag, "getLiveWallpaper", e.toString());
        }
        return list == null ? new ArrayList<ResolveInfo>() : new ArrayList<ResolveInfo>(list);
    }

    /** This app's video live wallpaper is the current wallpaper or its service is running. */
    public static boolean isVideoWpServiceRun(Context context) {
        try {
            WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
            if (info != null && context.getPackageName().equals(info.getPackageName())
                    && VIDEO_WP_SERVICE.equals(info.getServiceName())) {
                return true;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "isVideoWpServiceRun", e.toString());
        }
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
            if (services != null) {
                for (ActivityManager.RunningServiceInfo service : services) {
                    if (service.service != null && VIDEO_WP_SERVICE.equals(service.service.getClassName())
                            && context.getPackageName().equals(service.service.getPackageName())) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "isVideoWpServiceRun", e.toString());
        }
        return false;
    }

    // ======================= launchers and apps =======================

    /** Every activity shown in a launcher (MAIN/LAUNCHER). The list may be modified. */
    public static List<ResolveInfo> getAllApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return queryActivities(context, intent);
    }

    /** Every home screen app (MAIN/HOME), this one included. The list may be modified. */
    public static List<ResolveInfo> getAllLaunchers(Context context) {
        return queryActivities(context, homeIntent());
    }

    private static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        List<ResolveInfo> list = null;
        try {
            list = context.getPackageManager().queryIntentActivities(intent, 0);
        } catch (Exception e) {
            LogUtil.e(tag, "queryActivities", e.toString());
        }
        return list == null ? new ArrayList<ResolveInfo>() : new ArrayList<ResolveInfo>(list);
    }

    private static Intent homeIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        return intent;
    }

    /**
     * Package of the home app the user chose as default, or null when none is chosen (Home would
     * show the chooser).
     */
    public static String getDefaultLauncher(Context context) {
        return getDefaultPackage(context, homeIntent());
    }

    public static boolean isMyDefaultLauncher(Context context) {
        return context.getPackageName().equals(getDefaultLauncher(context));
    }

    /** The package the intent resolves to without asking, or null when the chooser would open. */
    private static String getDefaultPackage(Context context, Intent intent) {
        try {
            ResolveInfo ri = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (ri == null || ri.activityInfo == null) {
                return null;
            }
            String pkg = ri.activityInfo.packageName;
            // The chooser (ResolverActivity) lives in the "android" package.
            if ("android".equals(pkg)) {
                return null;
            }
            return pkg;
        } catch (Exception e) {
            LogUtil.e(tag, "getDefaultPackage", e.toString());
        }
        return null;
    }

    /** The dialer as a shortcut entry (its launcher activity), or null when there is none. */
    public static AppItem getDefaultDial(Context context) {
        String pkg = getDefaultPackage(context, new Intent(Intent.ACTION_DIAL));
        if (pkg == null) {
            pkg = firstPackage(context, new Intent(Intent.ACTION_DIAL));
        }
        return toAppItem(context, pkg);
    }

    /** The default SMS app as a shortcut entry (its launcher activity), or null when there is none. */
    public static AppItem getDefaultSms(Context context) {
        String pkg = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                pkg = Telephony.Sms.getDefaultSmsPackage(context);
            } catch (Exception e) {
                LogUtil.e(tag, "getDefaultSms", e.toString());
            }
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        if (pkg == null) {
            pkg = getDefaultPackage(context, smsIntent);
        }
        if (pkg == null) {
            pkg = firstPackage(context, smsIntent);
        }
        return toAppItem(context, pkg);
    }

    /** The entries the lock-screen shortcut bar starts with: dialer, then SMS, where present. */
    public static List<AppItem> getDefaultAppItem(Context context) {
        List<AppItem> items = new ArrayList<AppItem>();
        AppItem dial = getDefaultDial(context);
        if (dial != null) {
            items.add(dial);
        }
        AppItem sms = getDefaultSms(context);
        if (sms != null) {
            items.add(sms);
        }
        return items;
    }

    private static String firstPackage(Context context, Intent intent) {
        List<ResolveInfo> list = queryActivities(context, intent);
        for (ResolveInfo ri : list) {
            if (ri.activityInfo != null && !"android".equals(ri.activityInfo.packageName)) {
                return ri.activityInfo.packageName;
            }
        }
        return null;
    }

    private static AppItem toAppItem(Context context, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Intent launch = pm.getLaunchIntentForPackage(pkg);
            if (launch == null || launch.getComponent() == null) {
                return null;
            }
            AppItem item = new AppItem();
            item.setPkgName(pkg);
            item.setActivityName(launch.getComponent().getClassName());
            item.setName(pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString());
            item.setType(0);
            return item;
        } catch (Exception e) {
            LogUtil.e(tag, "toAppItem", e.toString());
        }
        return null;
    }

    /** Package names of all installed apps, joined with ",". */
    public static String getCurrentAppPackage(Context context) {
        StringBuilder sb = new StringBuilder();
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            for (PackageInfo pi : packages) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(pi.packageName);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getCurrentAppPackage", e.toString());
        }
        return sb.toString();
    }

    /** Top activity of the front task, or null when it cannot be read. */
    @SuppressWarnings("deprecation")
    public static ComponentName getTopActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                return tasks.get(0).topActivity;
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getTopActivity", e.toString());
        }
        return null;
    }

    // ======================= launching =======================

    /** Starts the intent in a new task; false when nothing could be started. */
    public static boolean launchApp(Context context, Intent intent) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LogUtil.e(tag, "launchApp", e.toString());
        }
        return false;
    }

    /** Starts the launcher activity of a package; false when it has none. */
    public static boolean launchAppFormPackage(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                return launchApp(context, intent);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "launchAppFormPackage", e.toString());
        }
        return false;
    }

    /** Starts an activity of this app by class name, with the given action. */
    public static void launchActivity(Context context, String className, String action) {
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), className);
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        launchApp(context, intent);
    }

    /** Presses Home: the default home app, or the chooser when none is set. */
    public static void launchHome(Context context) {
        launchApp(context, homeIntent());
    }

    /**
     * Starts a home app other than this one, system ones first. False when there is none or it
     * could not be started.
     */
    public static boolean launchOriginalHome(Context context) {
        List<ResolveInfo> launchers = getAllLaunchers(context);
        ResolveInfo target = null;
        for (ResolveInfo ri : launchers) {
            if (ri.activityInfo == null || context.getPackageName().equals(ri.activityInfo.packageName)) {
                continue;
            }
            boolean system = ri.activityInfo.applicationInfo != null
                    && (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (target == null || system) {
                target = ri;
                if (system) {
                    break;
                }
            }
        }
        if (target == null) {
            return false;
        }
        return launchChooseDesktop(context, target.activityInfo.packageName, target.activityInfo.name);
    }

    /**
     * Opens the settings page where the default home can be cleared: the details page of the
     * current default home app, or the home settings when none is set.
     */
    public static void launchDefaultLauncher(Context context) {
        String pkg = getDefaultLauncher(context);
        Intent intent;
        if (pkg != null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        } else if (Build.VERSION.SDK_INT >= 21) {
            intent = new Intent(Settings.ACTION_HOME_SETTINGS);
        } else {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        if (!launchApp(context, intent)) {
            launchApp(context, new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /** Starts the given home activity as Home. */
    public static boolean launchChooseDesktop(Context context, String packageName, String activityName) {
        Intent intent = homeIntent();
        intent.setComponent(new ComponentName(packageName, activityName));
        return launchApp(context, intent);
    }

    public static void launchCamera(Context context) {
        launchApp(context, new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public static void launchMeizuCamera(Context context) {
        if (!launchAppFormPackage(context, MEIZU_CAMERA_PKG)) {
            launchCamera(context);
        }
    }

    public static void launchCalculate(Context context) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 15) {
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName("com.android.calculator2", "com.android.calculator2.Calculator");
        }
        launchApp(context, intent);
    }

    public static void launchMeizuCalculate(Context context) {
        if (!launchAppFormPackage(context, MEIZU_CALCULATOR_PKG)) {
            launchCalculate(context);
        }
    }

    /** Opens the call log of the contacts/dialer app (missed calls), else the contact list. */
    public static void launchContacts(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType(CallLog.Calls.CONTENT_TYPE);
        if (!launchApp(context, intent)) {
            launchApp(context, new Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI));
        }
    }

    /** Opens the default SMS app. */
    public static void launchSms(Context context) {
        AppItem sms = getDefaultSms(context);
        if (sms != null && launchAppFormPackage(context, sms.getPkgName())) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= 15) {
            intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
        } else {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.setType("vnd.android-dir/mms-sms");
        }
        launchApp(context, intent);
    }

    public static void launchAndroideskLW(Context context) {
        launchAppFormPackage(context, ANDROIDESK_LW_PKG);
    }

    /** MIUI's auto-start manager, where the user lets this app start by itself. */
    public static void launchAppAutoRunSetting(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        if (launchApp(context, intent)) {
            return;
        }
        Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR");
        editor.putExtra("extra_pkgname", context.getPackageName());
        if (!launchApp(context, editor)) {
            launchApp(context, new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    // ======================= ROM checks =======================

    /** MIUI of any version: the ROM sets ro.miui.ui.version.name (e.g. "V9"). */
    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getMiuiVersionName());
    }

    public static boolean isMIUIV5() {
        return "V5".equalsIgnoreCase(getMiuiVersionName());
    }

    public static boolean isMIUIV6() {
        return "V6".equalsIgnoreCase(getMiuiVersionName());
    }

    public static boolean isMIUIV8() {
        return "V8".equalsIgnoreCase(getMiuiVersionName());
    }

    public static boolean isMIUIV9() {
        return "V9".equalsIgnoreCase(getMiuiVersionName());
    }

    /** Meizu phone: brand or manufacturer is Meizu, or the build is Flyme. */
    public static boolean isMzPhone() {
        return containsIgnoreCase(Build.BRAND, "meizu")
                || containsIgnoreCase(Build.MANUFACTURER, "meizu")
                || containsIgnoreCase(Build.DISPLAY, "flyme");
    }

    private static boolean containsIgnoreCase(String value, String part) {
        return value != null && value.toLowerCase().contains(part);
    }

    private static String getMiuiVersionName() {
        return getSystemProperty(PROP_MIUI_VERSION_NAME).trim();
    }

    /** A system property through android.os.SystemProperties, else getprop; "" when unset. */
    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            if (value != null) {
                return value.toString();
            }
        } catch (Throwable e) {
            LogUtil.w(tag, "getSystemProperty", e.toString());
        }
        BufferedReader reader = null;
        try {
            Process p = new ProcessBuilder("getprop", key).start();
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            LogUtil.w(tag, "getSystemProperty", e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    // ======================= other =======================

    public static void closeDBCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Height of the status bar in pixels; see DeviceUtil.getStatusBarHeight. */
    public static int getStatusBarHeight(Context context) {
        return DeviceUtil.getStatusBarHeight(context);
    }

    /** Closes the notification shade and other system dialogs. */
    public static void closeSystemDialog(Context context) {
        try {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            LogUtil.e(tag, "closeSystemDialog", e.toString());
        }
    }

    /**
     * Broadcasts the action to this app only. The package is set so the broadcast also reaches
     * the receivers declared in the manifest (Android 8 no longer delivers implicit broadcasts to
     * them).
     */
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /** False when the device cannot vibrate. */
    public static boolean vibrate(Context context, long milliseconds) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null || !vibrator.hasVibrator()) {
                return false;
            }
            vibrator.vibrate(milliseconds);
            return true;
        } catch (Exception e) {
            LogUtil.e(tag, "vibrate", e.toString());
        }
        return false;
    }
}
