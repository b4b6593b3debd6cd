package com.ixdetro.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Facts about the device: screen size and density, storage, identity and DNS/ping probes.
 */
public class DeviceUtil {
    private static final String tag = DeviceUtil.class.getSimpleName();

    /** The ANDROID_ID that a whole batch of old devices report; it identifies nothing. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";
    private static final String KEY_UNIQUE_ID = "device_unique_id";

    private static String sUniqueID;

    /**
     * Rounds to the nearest pixel: at density 2.0, 10 dp gives 20 px and 1.3 dp gives 3 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = getDisplayDensity(context);
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        float scale = getDisplayDensity(context);
        return (int) (pxValue / scale + 0.5f);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Usable width in pixels; system bars are not included. */
    public static int getDisplayW(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /** Usable height in pixels; system bars are not included. */
    public static int getDisplayH(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** Full panel width in pixels, system bars included. */
    public static int getRealDisplayW(Context context) {
        return getRealDisplayMetrics(context).widthPixels;
    }

    /** Full panel height in pixels, system bars included. */
    public static int getRealDisplayH(Context context) {
        return getRealDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getRealDisplayMetrics", e.toString());
            dm = getDisplayMetrics(context);
        }
        // A display that reports nothing falls back to the resource metrics.
        if (dm.widthPixels <= 0 || dm.heightPixels <= 0) {
            dm = getDisplayMetrics(context);
        }
        return dm;
    }

    public static float getDisplayDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /** 0 when the system defines no status_bar_height. */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /** The primary shared storage (where Const.Dir lies) is mounted and writable. */
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A removable card besides the primary storage is mounted; wallpapers may then be downloaded
     * to it.
     */
    public static boolean hasExternalStorage(Context context) {
        return getExternalStorage(context) != null;
    }

    /**
     * This app's folder on the first mounted removable storage volume (the only place there that
     * an app may write), or null when the device has none.
     */
    public static String getExternalStorage(Context context) {
        if (Build.VERSION.SDK_INT < 19) {
            // Before KitKat there is no API that lists removable volumes.
            return null;
        }
        try {
            File[] dirs = context.getExternalFilesDirs(null);
            // Entry 0 is the primary storage; removable volumes follow it.
            for (int i = 1; dirs != null && i < dirs.length; i++) {
                File dir = dirs[i];
                if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                    return dir.getAbsolutePath();
                }
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getExternalStorage", e.toString());
        }
        return null;
    }

    /** Free bytes on the primary shared storage; 0 when it cannot be read. */
    public static long getAvailableSpace() {
        long available = 0;
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (Build.VERSION.SDK_INT >= 18) {
                available = statFs.getAvailableBytes();
            } else {
                available = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getAvailableSpace", e.toString());
        }
        return available;
    }

    /** The storage is mounted and has more than size bytes free. */
    public static boolean hasEnoughSpace(long size) {
        return isSDCardMounted() && getAvailableSpace() > size;
    }

    public static boolean isAppInstallSdcard(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
    }

    /**
     * ANDROID_ID where the device has a usable one; otherwise a random id made once and kept in
     * the preferences, so the value stays the same across launches.
     */
    public static synchronized String getUniqueID(Context context) {
        if (!TextUtils.isEmpty(sUniqueID)) {
            return sUniqueID;
        }
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtil.e(tag, "getUniqueID", e.toString());
        }
        if (TextUtils.isEmpty(id) || BROKEN_ANDROID_ID.equals(id)) {
            id = PrefUtil.getString(context, KEY_UNIQUE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                PrefUtil.putString(context, KEY_UNIQUE_ID, id);
            }
        }
        sUniqueID = id;
        return id;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Every IP address the host name resolves to; empty when it does not resolve. */
    public static List<String> getDomainAddresss(String host) {
        List<String> ips = new ArrayList<String>();
        if (TextUtils.isEmpty(host)) {
            return ips;
        }
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            for (InetAddress address : addresses) {
                ips.add(address.getHostAddress());
            }
        } catch (Exception e) {
            LogUtil.e(tag, "getDomainAddresss", e.toString());
        }
        return ips;
    }

    /**
     * Runs the system ping with count packets and returns its output, or "" when it could not
     * run. Blocks, so it belongs on a worker thread.
     */
    public static String ping(String host, int count) {
        StringBuilder result = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = new ProcessBuilder("ping", "-c", String.valueOf(count), "-w", String.valueOf(count + 4), host)
                    .redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line).append('\n');
            }
            process.waitFor();
        } catch (Exception e) {
            LogUtil.e(tag, "ping", e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result.toString();
    }
}
