package com.ixdetro.picasso;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.regex.Pattern;

/**
 * App-wide constants. Fields that the app changes at run time (debug switch, VIP state, server
 * hosts) are plain static, the rest are final.
 */
public class Const {

    public static class PARAMS {
        /** Set from the debug switch in AboutActivity; also the default of the locker debug pref. */
        public static boolean DEBUG = false;
        /** Shows FPS and engine version in the live wallpaper preview. */
        public static final boolean DEBUG_MODE = false;
        /** Set by VipManager to !isVip. */
        public static boolean HAS_AD = true;
        /** Set by VipManager. */
        public static boolean IS_VIP = false;
        /** Raised after a new avatar is uploaded, cleared by the screen that reloads it. */
        public static boolean IS_CHANGED_AVASTAR_HOME = false;
        public static boolean IS_CHANGED_AVASTAR_ACCOUNT = false;
        /** Width / height of a subject cover. */
        public static final float SUBJECT_COVER_ASPECTRATIO = 2.0f;
    }

    public static class URL {
        private static final String HOST = "http://service.wallpaper-app.example";

        /** AboutActivity may point these at a test server; its "empty input" branch restores these values. */
        public static String HOST_MAIN = HOST + "/v1";
        public static String HOST_MAIN_V2 = HOST + "/v2";
        public static final String HOST_MAIN_V3 = HOST + "/v3";

        /** The reply carries res.upgrade (see UpgradeBean). */
        public static final String APP_UPDATE = HOST + "/v1/upgrade";
        /** Query prefixes: the channel value is appended directly. */
        public static final String SPLASH_URL = HOST + "/v1/splash?channel=";
        public static final String DIYTAB_URL = HOST + "/v1/diytab?channel=";

        public static class Lw {
            /** Query prefix: "id=" + id is appended directly. */
            public static final String LWP_DATA_LIST_URL = "http://live.wallpaper.example/lives/data?";
        }

        public static class Wp {
            /** Takes ?cids=&skip=&limit=&order= (see WpOnekeyURLUtil). */
            public static final String IMG_LIST_CATE_BATCH = HOST + "/v1/wallpaper/category/batch";
        }
    }

    public static class Dir {
        public static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
        /** The companion live wallpaper app reads LOCAL_LW and LOCAL_SL under this folder. */
        public static final String APP = ROOT + File.separator + "androidesk";
        public static final String CACHE = APP + File.separator + "cache";
        public static final String TEMP = APP + File.separator + "temp";
        public static final String DB_DIR = APP + File.separator + "db";
        public static final String WIDGET = APP + File.separator + "widget";

        public static final String LOCAL = APP + File.separator + "local";
        public static final String LOCAL_APK = LOCAL + File.separator + "apk";
        public static final String LOCAL_SCORE_APK = LOCAL + File.separator + "scoreapk";
        public static final String LOCAL_AVATAR = LOCAL + File.separator + "avatar";
        public static final String LOCAL_LW = LOCAL + File.separator + "ixdetro_livewallaper";
        public static final String LOCAL_LWT = LOCAL + File.separator + "thirdlivewallpaper";
        public static final String LOCAL_RT = LOCAL + File.separator + "ringtone";
        public static final String LOCAL_SL = LOCAL + File.separator + "screenlocker";
        public static final String LOCAL_STATIC_SL = LOCAL + File.separator + "staticscreenlocker";
        public static final String LOCAL_SPLASH = LOCAL + File.separator + "splash";
        public static final String LOCAL_VIDEO = LOCAL + File.separator + "videowp";
        public static final String LOCAL_WP_SJK = LOCAL + File.separator + "sjk";
        public static final String LOCALSCORE_DATA = LOCAL + File.separator + "score.data";

        public static final String TEMP_LW = TEMP + File.separator + "livewallpaper";
        public static final String TEMP_RT = TEMP + File.separator + "ringtone";
        public static final String TEMP_SL = TEMP + File.separator + "screenlocker";
        public static final String TEMP_WP_PREVIEW = TEMP + File.separator + "wppreview";

        public static final String PREVIEW_LW = CACHE + File.separator + "lwpreview";
        public static final String PREVIEW_SL = CACHE + File.separator + "slpreview";
        public static final String PREVIEW_VIDEO = CACHE + File.separator + "videopreview";

        public static final String PLUG_FOLDER = APP + File.separator + "plug";
        public static final String PLUG_DB_FOLDER = PLUG_FOLDER + File.separator + "db";

        public static final String SL_STATIC_DIR = APP + File.separator + "slstatic";
        public static final String SL_STATIC_BG_DIR = SL_STATIC_DIR + File.separator + "bg";
        /** The static locker that SlUtil unpacks from assets; the fallback when no locker is set. */
        public static final String SL_DEFAULT_FILE = SL_STATIC_BG_DIR + File.separator + "sl_static";

        public static final String UID_DATA_PATH = APP + File.separator + "uid.data";
        public static final String USER_HEAD_CAPTURE_IMAGE = TEMP + File.separator + "user_head_capture.jpg";
        public static final String USER_HEAD_CROP_IMAGE = TEMP + File.separator + "user_head_crop.jpg";

        /** Format strings: String.format(AD_APK_PATH, id). */
        public static final String AD_APK_PATH = LOCAL_APK + File.separator + "%s.apk";
        public static final String SCORE_APK_PATH = LOCAL_SCORE_APK + File.separator + "%s.apk";

        private static final String WP = "wallpapers";
        private static final String PORTRAIT_WP = "portraitwallpapers";
        private static final String WP_TEMP = "wallpaperstemp";

        public static String getLocalWp() {
            return LOCAL + File.separator + WP;
        }

        public static String getLocalProtraitWp() {
            return LOCAL + File.separator + PORTRAIT_WP;
        }

        public static String getLocalTempPortraitWp() {
            return TEMP + File.separator + PORTRAIT_WP;
        }

        /** The folder on the removable SD card, or "" when the device has none mounted. */
        public static String getExteranlLocalWp(Context context) {
            return getExternalDir(context, WP);
        }

        public static String getExteranlLocalPortraitWp(Context context) {
            return getExternalDir(context, PORTRAIT_WP);
        }

        public static String getExternalLocalTempWp(Context context) {
            return getExternalDir(context, WP_TEMP);
        }

        /**
         * Apps may write to removable storage only in their own folder there, which
         * getExternalFilesDirs lists after the primary one.
         */
        private static String getExternalDir(Context context, String name) {
            if (context == null) {
                return "";
            }
            try {
                File[] dirs = context.getExternalFilesDirs(null);
                for (int i = 1; dirs != null && i < dirs.length; i++) {
                    if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))) {
                        return dirs[i].getAbsolutePath() + File.separator + name;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }
    }

    /** Resource types, as the server names them in source_type. */
    public static class Type {
        public static final String WALLPAPER = "wallpaper";
        public static final String LIVEPAPER = "livewallpaper";
        public static final String SCREENLOCK = "screenlocker";
        public static final String RING = "ringtone";
        public static final String VIDEOWP = "videowp";
        public static final String AVATAR = "avatar";
        public static final String PORTRAIT = "portrait";
        public static final String ALBUM = "album";
        public static final String SUBJECT = "subject";
        public static final String CATEGORY = "category";
        public static final String TAG = "hottag";
        public static final String BANNER = "banner";
        public static final String APK = "adapp";
    }

    /** Tab names used in scheme links. */
    public static class Tab {
        public static final String NEW = "new";
        public static final String HOT = "hot";
        public static final String RECOMMEND = "recommend";
        public static final String CATEGORY = "category";
        public static final String ALBUM = "album";
        public static final String SUBJECT = "subject";
    }

    public static class SHARE {
        public static final String SCREEN_SHOT_PATH = Dir.TEMP + File.separator + "screenshot.jpg";
        public static final String TEMP_SHARE_FILE = Dir.TEMP + File.separator + "share.jpg";
    }

    public static class LOCK {
        public static final String TEMP_LOCK_DIR = Dir.TEMP + File.separator + "lock";
        public static final String TEMP_LOCK_FILE = TEMP_LOCK_DIR + File.separator + "lock.jpg";
    }

    /** Result codes of the download tasks (257 = no SD card, 258 = network error, ...). */
    public static class OP {
        public static final int SUCC = 256;
    }

    public static class Web {
        /** A command in a URL fragment: "#t<number>" with optional ":a,b,..." arguments. */
        public static final Pattern CMD_PATTERN = Pattern.compile("#t\\d+(:[^#]*)?");
    }
}
