/*
 * Older store for live-wallpaper settings, read by LwPrefUtil's one-time migration. Every value
 * lives in the adk_pref SharedPreferences file, opened through the application context in
 * MODE_MULTI_PROCESS, and each setter commits synchronously. The wallpaper path is also written as
 * JSON to path.data under Const.Dir.LOCAL and to the key-value database. getLwpPath falls back to
 * that file when the preference is empty. The key strings match LwPrefUtil's so both classes read
 * the same values.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LwPreUtil
 * 已过时，请使用  {@link LwPrefUtil}
 */
@Deprecated
class LwPreUtil {

    /**
     * PREF_FLOATWINDOW_VISIBLE and PREF_REFRESH_DATA_TIME are only read in this class; no setter
     * here writes them.
     */
    public static final String
            PREF_LWP_STARTED = "LwpStarted",
            PREF_LWP_CHANGED = "LwpChanged",
            PREF_LWP_PATH = "LwpPath",//.永久保存时使用key不能变
            PREF_AUTO_CHANGE_LiveWALLPAPER = "autoChangeLiveWallpaper",
            PREF_FLOATWINDOW_VISIBLE = "floatWindow",
            PREF_NEWEST = "newest",
            PREF_REFRESH_DATA_TIME = "refreshDataTime",
            PREFS = "adk_pref";//.永久保存时使用key不能变

    //动态壁纸是否改变过
    public static void setLwpChanged(Context context, boolean value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        // commit() writes to storage before returning, unlike apply(). Its boolean result is
        // ignored.
        pref.edit().putBoolean(PREF_LWP_CHANGED, value).commit();
    }

    //动态壁纸是否改变过
    public static boolean isLwpChanged(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        // Defaults to true, so a store that never recorded a value reports the wallpaper as
        // changed.
        return pref.getBoolean(PREF_LWP_CHANGED, true);
    }

    //是否开启过动态壁纸
    public static void setLwpStarted(Context context, boolean value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        pref.edit().putBoolean(PREF_LWP_STARTED, value).commit();
    }

    //是否开启过动态壁纸
    public static boolean isLwpStarted(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        // Defaults to false until setLwpStarted writes a value.
        return pref.getBoolean(PREF_LWP_STARTED, false);
    }

    /**
     * 获取当前开启的壁纸的路径。
     */
    public static String getLwpPath(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        // An empty preference falls back to the JSON copy in path.data. When that file is missing
        // or unreadable, "" is returned instead of null.
        String lwpPath = pref.getString(PREF_LWP_PATH, "");
        if (lwpPath == null || lwpPath == "") {
            lwpPath = read();
            if (lwpPath == null) {
                lwpPath = "";
            }
        }
        return lwpPath;
    }

    /**
     * 保存当前开启的壁纸的路径
     */
    public static void setLwpPath(Context context, final String path) {
        // Null and empty paths are ignored. A path equal to the stored one, ignoring case, returns
        // before anything is written, so the changed flag is set only on a real change.
        if (path == null || path.equals("")) return;
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        String old = pref.getString(PREF_LWP_PATH, "");
        if (old.equalsIgnoreCase(path))
            return;
        // The path and a true changed flag go into one commit. The same path is then copied to
        // path.data and to the database, from which getLwpPath's fallback reads.
        pref.edit().putString(PREF_LWP_PATH, path).putBoolean(PREF_LWP_CHANGED, true).commit();
        savePathToSD(path);
        saveLwpPathToDb(context, path);

        //将壁纸id存到sp中，当下载之后，若resId相同，则设置为已下载的状态
        try {
            if (!TextUtils.isEmpty(path)) {
                String resId = "";
                // The resource id is the last path segment. For "a/b/123" or "a/b/123/",
                // current_lw_wp_resid_key gets "123", because split drops trailing empty strings.
                String[] arr = path.split(File.separator);
                if (arr != null && arr.length > 0) {
                    resId = arr[arr.length - 1];
                }
                PrefUtil.putString(context, "current_lw_wp_resid_key", resId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //是否自动切换壁纸
    public static boolean getAutoChangeLiveWallpaper(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        return pref.getBoolean(PREF_AUTO_CHANGE_LiveWALLPAPER, false);
    }

    //设置是否自动切换壁纸
    public static void setAutoChangeLiveWallpaper(Context context, boolean value) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        pref.edit().putBoolean(PREF_AUTO_CHANGE_LiveWALLPAPER, value).commit();
    }

    private static void savePathToSD(String path) {
        LogUtil.i("savePathToSD", "path = " + path);
        // The path is wrapped as a JSON object with a single "path" field, which is the format
        // read() parses back.
        JSONObject valueJson = new JSONObject();
        try {
            valueJson.putOpt("path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        File localPathFile;
        if (valueJson.toString().length() > 0) {
            localPathFile = new File(Const.Dir.LOCAL, "path.data");
            FileOutputStream fos;
            DataOutputStream dos;
            try {
                // The file is created when absent and overwritten by FileOutputStream. On any
                // failure it is deleted, so read() finds no file rather than partial content.
                if (!localPathFile.exists()) {
                    localPathFile.createNewFile();
                }
                fos = new FileOutputStream(localPathFile);
                dos = new DataOutputStream(fos);
                dos.write(valueJson.toString().getBytes());
                fos.close();
                dos.close();
            } catch (Exception e) {
                localPathFile.delete();
                e.printStackTrace();
            }
        }
    }

    //设置更新数量
    public static void setNewestCount(Context context, int num) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        pref.edit().putInt(PREF_NEWEST, num).commit();
    }

    public static boolean getFloatWindowVisible(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        return pref.getBoolean(PREF_FLOATWINDOW_VISIBLE, true);
    }

    public static int getNewestCount(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        return pref.getInt(PREF_NEWEST, 0);
    }

    /**
     * 获取上次刷新数据时间
     */
    public static long getRefreshDataTime(Context context) {
        SharedPreferences pref = context.getApplicationContext().getSharedPreferences(PREFS, Activity.MODE_MULTI_PROCESS);
        return pref.getLong(PREF_REFRESH_DATA_TIME, 0);
    }

    /**
     * A failing database write is printed and swallowed, and the preference already committed
     * stays in place.
     */
    private static void saveLwpPathToDb(Context context, String path) {
        try {
            KeyValueDbAdapter.getInstance().insertContent(context, "lwpPath", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when path.data is missing or not valid JSON. optString gives "" when the field
     * is absent, and getLwpPath turns null into "".
     */
    private static String read() {
        File localPathFile = new File(Const.Dir.LOCAL, "path.data");
        String lwpPath = null;
        if (localPathFile.exists()) {
            String localPath = FileUtil.readFile(localPathFile, "UTF-8", false);
            JSONObject valueJson = null;
            try {
                valueJson = new JSONObject(localPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (valueJson != null) {
                lwpPath = valueJson.optString("path");
            }
        }
        return lwpPath;
    }

    /**
     * LwPrefUtil calls this after copying the path, which removes the old-format file.
     */
    public static void deletePathFile() {
        File localPathFile = new File(Const.Dir.LOCAL, "path.data");
        if (localPathFile.exists()) {
            localPathFile.delete();
        }
    }
}
