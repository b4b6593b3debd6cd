/*
 * Current store for live-wallpaper settings, read and written through PrefUtil with the
 * application context. Most getters first call compatibleProperties. On its first run it copies
 * LwPreUtil's values into this store, deletes LwPreUtil's path.data and clears
 * key_pref_compatible, so later calls return at once. The wallpaper path is also saved as a
 * serialized String in lwpath.data under Const.Dir.LOCAL and in the key-value database. getLwpPath
 * reads that file back when the preference is empty.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * LwPreUtil 和 LwPrefUtil 之间数据要兼容
 */
public class LwPrefUtil {

    /**
     * The shared keys equal LwPreUtil's strings, so migrated values keep their names. The last
     * four keys have no counterpart in LwPreUtil.
     */
    public static final String
            PREFS = "adk_pref",
            //以前在 LwPreUtil 中使用
            //是否开启过了动态壁纸
            PREF_LWP_STARTED = "LwpStarted",
            //动态壁纸是否改变过
            PREF_LWP_CHANGED = "LwpChanged",
            PREF_LWP_PATH = "LwpPath",//.永久保存时使用key不能变
            //是否自动切换壁纸
            PREF_AUTO_CHANGE_LiveWALLPAPER = "autoChangeLiveWallpaper",
            PREF_FLOATWINDOW_VISIBLE = "floatWindow",
            PREF_NEWEST = "newest",
            PREF_REFRESH_DATA_TIME = "refreshDataTime",

            //当前使用的动态壁纸是否为视频类型
            PREF_VIDEO_LWP_STARTED = "VideoLwpStarted",
            //视频动态壁纸开启声音
            PREF_LWP_VOICE = "video_lwp_voice",
            //是否还需要将老配置转换到新配置中
            PREF_COMPATIBLE = "key_pref_compatible",
            //预览界面声音开关的状态
            PREF_LWP_PREVIEW_VOICE = "lwp_preview_voice";

    /**
     * 动态壁纸兼容
     * 将 LwPreUtil 中的老配置保存到新配置中去
     * 兼容完成后，就删除老版本的路径文件
     */
    public static void compatibleProperties(Context context) {
        // The flag is cleared before copying, so a failure partway through is logged and not
        // retried on later calls. Values copied before the failure keep their new values.
        boolean needCompatible = needCompatibleProperties(context);
        if (!needCompatible) return;
        setCompatibleProperties(context, false);
        try {
            // The path is read before deletePathFile runs, because LwPreUtil.getLwpPath may need
            // that file. These setters do not call compatibleProperties, so there is no recursion.
            // An empty old path is ignored by setLwpPath, while a non-empty path that differs from
            // this store's sets the changed flag to true afterwards.
            setLwpChanged(context, LwPreUtil.isLwpChanged(context));
            setLwpStarted(context, LwPreUtil.isLwpStarted(context));
            setLwpPath(context, LwPreUtil.getLwpPath(context));
            LwPreUtil.deletePathFile();
            setAutoChangeLiveWallpaper(context, LwPreUtil.getAutoChangeLiveWallpaper(context));
            setNewestCount(context, LwPreUtil.getNewestCount(context));
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        } catch (Error error) {
            error.printStackTrace();
            CrashlyticsUtil.logException(error);
        }
    }

    /**
     * 是否需要兼容动态壁纸的属性
     */
    public static boolean needCompatibleProperties(Context context) {
        // Defaults to true, so a store that has never recorded the flag also migrates once. With
        // no old values, LwPreUtil's defaults are copied: changed true, started false, auto-change
        // false and count 0.
        return PrefUtil.getBoolean(context, PREF_COMPATIBLE, true);
    }

    /**
     * 保存动态壁纸属性兼容的状态
     */
    public static void setCompatibleProperties(Context context, boolean value) {
        PrefUtil.putBoolean(context, PREF_COMPATIBLE, value);
    }

    //动态壁纸是否改变过
    public static void setLwpChanged(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        PrefUtil.putBoolean(appContext, PREF_LWP_CHANGED, value);
    }

    //动态壁纸是否改变过
    public static boolean isLwpChanged(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        // Runs the migration first so values written only by LwPreUtil are visible. Defaults to
        // true.
        return PrefUtil.getBoolean(appContext, PREF_LWP_CHANGED, true);
    }

    //是否开启过动态壁纸
    public static void setLwpStarted(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        PrefUtil.putBoolean(appContext, PREF_LWP_STARTED, value);
    }

    //是否开启过动态壁纸
    public static boolean isLwpStarted(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        return PrefUtil.getBoolean(appContext, PREF_LWP_STARTED, false);
    }

    //当前使用的动态壁纸是否为视频动态壁纸
    public static void setVideoLwpStarted(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        PrefUtil.putBoolean(appContext, PREF_VIDEO_LWP_STARTED, value);
    }

    //当前使用的动态壁纸是否为视频动态壁纸
    public static boolean isVideoLwpStarted(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        return PrefUtil.getBoolean(appContext, PREF_VIDEO_LWP_STARTED, false);
    }

    //视频动态开启声音
    public static void setLwpVoiceOpened(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        PrefUtil.putBoolean(appContext, PREF_LWP_VOICE, value);
    }

    //视频动态壁纸是否开启声音
    public static boolean isLwpVoiceOpened(Context context) {
        Context appContext = context.getApplicationContext();
        // No migration runs here, because this key does not exist in LwPreUtil. Defaults to false.
        return PrefUtil.getBoolean(appContext, PREF_LWP_VOICE, false);
    }

    //保存动态壁纸在预览界面的时候声音开关的状态
    public static void setPreviewVoice(Context context, boolean isOpen) {
        PrefUtil.putBoolean(context.getApplicationContext(), PREF_LWP_PREVIEW_VOICE, isOpen);
    }

    //动态壁纸在预览界面的时候声音开关的状态
    public static boolean getPreviewVoice(Context context) {
        // Defaults to true, reporting the preview switch as open until a value is stored.
        return PrefUtil.getBoolean(context.getApplicationContext(), PREF_LWP_PREVIEW_VOICE, true);
    }

    //获取动态壁纸资源的路径
    public static String getLwpPath(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        // Same fallback as in LwPreUtil, but this read() returns "" on failure, and a stored null
        // becomes "".
        String lwpPath = PrefUtil.getString(appContext, PREF_LWP_PATH, "");
        if (lwpPath == null || lwpPath == "") {
            lwpPath = read();
            if (lwpPath == null) {
                lwpPath = "";
            }
        }
        return lwpPath;
    }

    //保存动态壁纸资源的路径
    public static void setLwpPath(Context context, String path) {
        // Null, empty and case-insensitively equal paths return before any write, so the changed
        // flag turns true only when the path really changes.
        if (path == null || path.equals("")) return;
        Context appContext = context.getApplicationContext();
        String old = PrefUtil.getString(appContext, PREF_LWP_PATH, "");
        if (old.equalsIgnoreCase(path))
            return;
        PrefUtil.putString(appContext, PREF_LWP_PATH, path);
        //修改壁纸则将壁纸修改标记置为true
        setLwpChanged(context, true);
        savePathToSD(path);
        saveLwpPathToDb(context, path);

        //将壁纸id存到sp中，当下载之后，若resId相同，则设置为已下载的状态
        try {
            if (!TextUtils.isEmpty(path)) {
                String resId = "";
                // The last segment becomes the resource id. For example, "x/lw/987" stores "987"
                // under current_lw_wp_resid_key.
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
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        return PrefUtil.getBoolean(appContext, PREF_AUTO_CHANGE_LiveWALLPAPER, false);
    }

    //设置是否自动切换壁纸
    public static void setAutoChangeLiveWallpaper(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        PrefUtil.putBoolean(appContext, PREF_AUTO_CHANGE_LiveWALLPAPER, value);
    }

    /**
     * 记录是否需要强制重启动态壁纸服务
     */
    public static void setLiveWallpaperFocre(Context context, boolean value) {
        Context appContext = context.getApplicationContext();
        // Stored under a literal key that is not among the declared constants.
        PrefUtil.putBoolean(appContext, "lw_focre", value);
    }

    /**
     * 获取是否需要强制重启动态壁纸服务
     */
    public static boolean getLiveWallpaperFocre(Context context) {
        Context appContext = context.getApplicationContext();
        // Defaults to true when the key has never been written.
        return PrefUtil.getBoolean(appContext, "lw_focre", true);
    }

    //设置更新数量
    public static void setNewestCount(Context context, int num) {
        Context appContext = context.getApplicationContext();
        PrefUtil.putInt(appContext, PREF_NEWEST, num);
    }

    public static boolean getFloatWindowVisible(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        return PrefUtil.getBoolean(appContext, PREF_FLOATWINDOW_VISIBLE, true);
    }

    public static int getNewestCount(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        return PrefUtil.getInt(appContext, PREF_NEWEST, 0);
    }

    /**
     * 获取上次刷新数据时间
     */
    public static long getRefreshDataTime(Context context) {
        compatibleProperties(context);
        Context appContext = context.getApplicationContext();
        return PrefUtil.getLong(appContext, PREF_REFRESH_DATA_TIME, 0);
    }

    private static void saveLwpPathToDb(Context context, String path) {
        try {
            KeyValueDbAdapter.getInstance().insertContent(context, "lwpPath", path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存当前使用的动态壁纸的路径到sd卡中
     */
    private static void savePathToSD(String path) {
        LogUtil.i("savePathToSD", "path = " + path);
        // lwpath.data is a different file from LwPreUtil's path.data. read() expects exactly one
        // serialized String in it.
        String savePath = Const.Dir.LOCAL + File.separator + "lwpath.data";
        FileUtil.serializableToFile(savePath, path);
    }

    /**
     * 读取保存在sd卡中当前使用的动态壁纸路径
     */
    private static String read() {
        // Any exception or error, such as a missing file or a non-String object, leaves path as
        // "". A serialized null is returned as null, which getLwpPath handles.
        String savePath = Const.Dir.LOCAL + File.separator + "lwpath.data";
        String path = "";
        try {
            path = (String) readStringObject(new File(savePath));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * 读取序列化保存的字符串，只接受 String 类型
     */
    private static Object readStringObject(File file) throws IOException, ClassNotFoundException {
        // resolveClass is consulted for each class descriptor in the stream. Any name other than
        // java.lang.String, or any proxy class, makes readObject throw InvalidClassException
        // instead of returning another type.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!String.class.getName().equals(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class");
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                throw new InvalidClassException("proxy", "Unexpected class");
            }
        };
        try {
            // The finally closes the ObjectInputStream, and with it the FileInputStream, whether
            // readObject returns or throws.
            return in.readObject();
        } finally {
            in.close();
        }
    }


}
