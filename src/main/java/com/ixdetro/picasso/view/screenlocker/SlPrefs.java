/*
 * Keeps the screen-locker settings in the app's key-value preference store through PrefUtil. Most
 * keys get one static getter and one setter, and each getter passes its own default for a key that
 * was never written. The class holds no state of its own: every method reads or writes the store
 * through the Context passed in. Most methods only pass values through, but setLockerEnabled also
 * calls SlService, isNotificationEnabled falls back to the locker flag, and
 * getIsFirstFavExperimentAlbum clears its own flag the first time it is read.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.PrefUtil;

/**
 * All members are static and every key string is private, so other classes reach these values only
 * through these methods. Renaming a key string would leave values already saved under the old key
 * unread.
 */
public class SlPrefs {
    private static final String LOCKER_TYPE = "LockerType";
    private static final String LOCKER_ENABLED = "LockerEnabled";
    private static final String APPLY_TYPE = "ApplyType";
    /**
     * Locker types are plain ints, and setLockerType stores them without a range check.
     * getLockerType returns LOCKER_NORMAL (0) when nothing is stored, so a caller switching on the
     * result must handle other numbers itself.
     */
    public static final int LOCKER_NORMAL = 0;
    public static final int LOCKER_PATTERN = 1;
    public static final int LOCKER_DIGIT = 2;

    /**
     * getApplyType defaults to APPLY_STATIC (1), not to the zero value APPLY_LIVE, so a fresh
     * install reads static.
     */
    public static final int APPLY_LIVE = 0;
    public static final int APPLY_STATIC = 1;

    private static final String PATTERN_PASSWORD = "PatternPassword";
    private static final String DIGIT_PASSWORD = "DigitPassword";
    private static final String PATTERN_PASSWORD_QUESTION = "PatternPasswordQuestion";
    private static final String PATTERN_PASSWORD_ANSWER = "PatternPasswordAnswer";
    private static final String DELAYLOCK_ENABLED = "delaylockEnable";
    private static final String SL_LEFT_MENU_SHOW_SWITCH = "sl_left_menu_show_switch";
    
    private static final String PREVIEW = "SL_PREVIEW";
    /**
     * Stores the preview flag under SL_PREVIEW; getPreview returns false until this is called with
     * true.
     */
    public static void setPreview(Context ctx, boolean preview) {
        PrefUtil.putBoolean(ctx, PREVIEW, preview);
    }
    
    public static boolean getPreview(Context ctx) {
        return PrefUtil.getBoolean(ctx, PREVIEW, false);
    }

    /**
     * Until setDebugMode writes a value, this returns the build-wide Const.PARAMS.DEBUG flag; once
     * written, the stored value wins. DEBUG_MODE is declared further down, which compiles because
     * it is only read inside method bodies.
     */
    public static boolean isDebugMode(Context ctx) {

        return PrefUtil.getBoolean(ctx, DEBUG_MODE, Const.PARAMS.DEBUG);
    }

    public static void setDebugMode(Context ctx, boolean debugMode) {
        PrefUtil.putBoolean(ctx, DEBUG_MODE, debugMode);
    }

    private static final String DEBUG_MODE = "DebugMode";

    /**
     * Defaults to false, so a fresh install starts with the locker off; isNotificationEnabled also
     * uses this value as its own default.
     */
    public static boolean isLockerEnabled(Context ctx) {
        return PrefUtil.getBoolean(ctx, LOCKER_ENABLED, false);
    }

    /**
     * Stores the flag before calling SlService, so onLockerEnabled or onLockerDisabled runs after
     * the new value is already in the store. Enabling also turns on the flag read by
     * showLeftMenuSwitch, but disabling leaves that flag alone, so once set it stays true.
     * setNotificationState runs in both branches with the same boolean.
     */
    public static void setLockerEnabled(Context ctx, boolean enabled) {
        PrefUtil.putBoolean(ctx, LOCKER_ENABLED, enabled);
        if (enabled) {
            PrefUtil.putBoolean(ctx, SL_LEFT_MENU_SHOW_SWITCH, true);
            SlService.onLockerEnabled(ctx);
        } else {
            SlService.onLockerDisabled(ctx);
        }

        SlService.setNotificationState(enabled);
    }

    /**
     * Within this class only setLockerEnabled(ctx, true) writes this key, so it reads false until
     * the locker has been enabled at least once.
     */
    public static boolean showLeftMenuSwitch(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_LEFT_MENU_SHOW_SWITCH, false);
    }

    public static int getLockerType(Context ctx) {
        return PrefUtil.getInt(ctx, LOCKER_TYPE, LOCKER_NORMAL);
    }

    public static void setLockerType(Context ctx, int type) {
        PrefUtil.putInt(ctx, LOCKER_TYPE, type);
    }

    public static int getApplyType(Context ctx) {
        return PrefUtil.getInt(ctx, APPLY_TYPE, APPLY_STATIC);
    }

    public static void setApplyType(Context ctx, int type) {
        PrefUtil.putInt(ctx, APPLY_TYPE, type);
    }

    /**
     * Pattern and digit passwords are stored as given, as strings under separate keys, and each
     * getter returns the empty string when nothing is stored.
     */
    public static String getPatternPassword(Context ctx) {
        return PrefUtil.getString(ctx, PATTERN_PASSWORD, "");
    }

    public static void setPatternPassword(Context ctx, String password) {
        PrefUtil.putString(ctx, PATTERN_PASSWORD, password);
    }

    public static String getDigitPassword(Context ctx) {
        return PrefUtil.getString(ctx, DIGIT_PASSWORD, "");
    }

    public static void setDigitPassword(Context ctx, String password) {
        PrefUtil.putString(ctx, DIGIT_PASSWORD, password);
    }

    /**
     * The question and the answer are two separate keys, and nothing here ties them together, so
     * writing one leaves the other as it was.
     */
    public static String getPatternPasswordQuestion(Context ctx) {
        return PrefUtil.getString(ctx, PATTERN_PASSWORD_QUESTION, "");
    }

    public static void setPatternPasswordQuestion(Context ctx,
            String question) {
        PrefUtil.putString(ctx, PATTERN_PASSWORD_QUESTION, question);
    }

    public static String getPatternPasswordAnswer(Context ctx) {
        return PrefUtil.getString(ctx, PATTERN_PASSWORD_ANSWER, "");
    }

    public static void setPatternPasswordAnswer(Context ctx,
            String password) {
        PrefUtil.putString(ctx, PATTERN_PASSWORD_ANSWER, password);
    }

    private static final String VIBRATION_ENABLED = "vibrateEnable";

    /**
     * Vibration defaults to off, while SMS review below defaults to on, so the two differ on a
     * fresh install.
     */
    public static boolean isVibrationEnabled(Context ctx) {
        return PrefUtil.getBoolean(ctx, VIBRATION_ENABLED, false);
    }

    public static void setVibrationEnabled(Context ctx, boolean visible) {
        PrefUtil.putBoolean(ctx, VIBRATION_ENABLED, visible);
    }

    private static final String SMSREVIEW_ENABLED = "smsreviewEnable";

    public static boolean isSmsReviewEnabled(Context ctx) {
        return PrefUtil.getBoolean(ctx, SMSREVIEW_ENABLED, true);
    }

    public static void setSmsReviewEnabled(Context ctx, boolean visible) {
        PrefUtil.putBoolean(ctx, SMSREVIEW_ENABLED, visible);
    }
    
    private static final String NOTIFICATION_ENABLED = "notificationEnable";

    /**
     * The default is evaluated on every call. Before setNotificationEnabled is ever called, the
     * result follows isLockerEnabled: enabling the locker flips it from false to true. After the
     * first explicit write, the stored value is returned whatever the locker flag says.
     */
    public static boolean isNotificationEnabled(Context ctx) {
        return PrefUtil.getBoolean(ctx, NOTIFICATION_ENABLED, isLockerEnabled(ctx));
    }

    public static void setNotificationEnabled(Context ctx, boolean visible) {
        PrefUtil.putBoolean(ctx, NOTIFICATION_ENABLED, visible);
    }

    /**
     * The city name defaults to the empty string and is stored independently of the timestamp
     * below.
     */
    private static final String LOCATION_CITY = "LocationCity";

    public static String getLocationCity(Context ctx) {
        return PrefUtil.getString(ctx, LOCATION_CITY, "");
    }

    public static void setLocationCity(Context ctx, String cityName) {
        PrefUtil.putString(ctx, LOCATION_CITY, cityName);
    }

    private static final String LOCATION_LASTTIME = "LocationLastTime";

    /**
     * Returns 0 when no time has been stored, which is also what setLocationLastTime(ctx, 0)
     * leaves behind, so the two cases cannot be told apart here.
     */
    public static long getLocationLastTime(Context ctx) {
        return PrefUtil.getLong(ctx, LOCATION_LASTTIME, 0);
    }

    public static void setLocationLastTime(Context ctx, long lastTime) {
        PrefUtil.putLong(ctx, LOCATION_LASTTIME, lastTime);
    }

    /**
     * Weather values are kept as strings, not numbers, so any parsing is left to the caller. Each
     * weather getter returns the empty string when unset.
     */
    private static final String WEATHER_DAY_TEMP = "WeatherDayTemp";

    public static String getWeatherDayTemp(Context ctx) {
        return PrefUtil.getString(ctx, WEATHER_DAY_TEMP, "");
    }

    public static void setWeatherDayTemp(Context ctx, String daytemp) {
        PrefUtil.putString(ctx, WEATHER_DAY_TEMP, daytemp);
    }

    private static final String WEATHER_NIGHT_TEMP = "WeatherNightTemp";

    public static String getWeatherNightTemp(Context ctx) {
        return PrefUtil.getString(ctx, WEATHER_NIGHT_TEMP, "");
    }

    public static void setWeatherNightTemp(Context ctx, String nighttemp) {
        PrefUtil.putString(ctx, WEATHER_NIGHT_TEMP, nighttemp);
    }

    private static final String WEATHER_DAY_STATUS = "WeatherDayStatus";

    public static String getWeatherDayStatus(Context ctx) {
        return PrefUtil.getString(ctx, WEATHER_DAY_STATUS, "");
    }

    public static void setWeatherDayStatus(Context ctx, String daystatus) {
        PrefUtil.putString(ctx, WEATHER_DAY_STATUS, daystatus);
    }

    private static final String WEATHER_NIGHT_STATUS = "WeatherNightStatus";

    public static String getWeatherNightStatus(Context ctx) {
        return PrefUtil.getString(ctx, WEATHER_NIGHT_STATUS, "");
    }

    public static void setWeatherNightStatus(Context ctx, String nightstatus) {
        PrefUtil.putString(ctx, WEATHER_NIGHT_STATUS, nightstatus);
    }

    private static final String WEATHER_TEMP = "WeatherTemp";

    public static String getWeatherTemp(Context ctx) {
        return PrefUtil.getString(ctx, WEATHER_TEMP, "");
    }

    public static void setWeatherTemp(Context ctx, String temp) {
        PrefUtil.putString(ctx, WEATHER_TEMP, temp);
    }

    private static final String WEATHER_STATUS = "WeatherStatus";

    public static String getWeatherStatus(Context ctx) {
        return PrefUtil.getString(ctx, WEATHER_STATUS, "");
    }

    public static void setWeatherStatus(Context ctx, String status) {
        PrefUtil.putString(ctx, WEATHER_STATUS, status);
    }

    /**
     * Missed-call and unread counts default to 0, and their setters store any int without a range
     * check.
     */
    private static final String MISSED_CALL = "MissedCall";

    public static int getMissedCall(Context ctx) {
        return PrefUtil.getInt(ctx, MISSED_CALL, 0);
    }

    public static void setMissedCall(Context ctx, int type) {
        PrefUtil.putInt(ctx, MISSED_CALL, type);
    }

    private static final String UNREAD_MSG = "UnReadMsg";

    public static int getUnReadMsg(Context ctx) {
        return PrefUtil.getInt(ctx, UNREAD_MSG, 0);
    }

    public static void setUnReadMsg(Context ctx, int type) {
        PrefUtil.putInt(ctx, UNREAD_MSG, type);
    }

    private static final String TOOL_APP = "ToolApp";

    public static void setToolApp(Context ctx, String str) {
        PrefUtil.putString(ctx, TOOL_APP, str);
    }

    /**
     * Unlike most string getters in this class, this one defaults to null, and so does
     * getToolWidget, so callers must check for null before using the result.
     */
    public static String getToolApp(Context ctx) {
        return PrefUtil.getString(ctx, TOOL_APP, null);
    }

    private static final String TOOL_WIDGET = "ToolWidget";

    public static void setToolWidget(Context ctx, String str) {
        PrefUtil.putString(ctx, TOOL_WIDGET, str);
    }

    private static final String SL_SHORTCUT_APP_LIST = "shortcut_app_pkhlist";

    /**
     * Returns the shortcut app list as one stored string, empty when unset; any splitting into
     * entries happens in the callers.
     */
    public static String getShortcutAppList(Context ctx) {
        return PrefUtil.getString(ctx, SL_SHORTCUT_APP_LIST, "");
    }

    public static void setShortcutAppList(Context ctx, String string) {
        PrefUtil.putString(ctx, SL_SHORTCUT_APP_LIST, string);
    }

    private static final String SL_SHORTCUT_APP_CHANGED = "shortcut_app_list_changed";

    /**
     * Defaults to true, so the list reads as changed until some caller stores false with
     * setShortcutAppListChanged.
     */
    public static boolean getShortcutAppListChanged(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_SHORTCUT_APP_CHANGED, true);
    }

    public static void setShortcutAppListChanged(Context ctx, boolean changed) {
        PrefUtil.putBoolean(ctx, SL_SHORTCUT_APP_CHANGED, changed);
    }

    public static String getToolWidget(Context ctx) {
        return PrefUtil.getString(ctx, TOOL_WIDGET, null);
    }

    private static final String HIDE_PATTERN_LINE = "hidePatternLine";

    public static void setHidePatternLine(Context ctx, boolean hide) {
        PrefUtil.putBoolean(ctx, HIDE_PATTERN_LINE, hide);
    }

    /**
     * Both hide flags, pattern line and digit password, read false until their setters store true.
     */
    public static boolean getHidePatternLine(Context ctx) {
        return PrefUtil.getBoolean(ctx, HIDE_PATTERN_LINE, false);
    }

    private static final String HIDE_DIGIT_PWD = "hideDigitPwd";

    public static void setHideDigitPwd(Context ctx, boolean hide) {
        PrefUtil.putBoolean(ctx, HIDE_DIGIT_PWD, hide);
    }

    public static boolean getHideDigitPwd(Context ctx) {
        return PrefUtil.getBoolean(ctx, HIDE_DIGIT_PWD, false);
    }

    /**
     * Stored under the key activityshow rather than a name matching the methods;
     * getSafeQuestionShow returns true until something writes false.
     */
    private static final String SAFEQUESTION_SHOW = "activityshow";

    public static void setSafeQuestionShow(Context ctx, boolean show) {
        PrefUtil.putBoolean(ctx, SAFEQUESTION_SHOW, show);
    }

    public static boolean getSafeQuestionShow(Context ctx) {
        return PrefUtil.getBoolean(ctx, SAFEQUESTION_SHOW, true);
    }

    private static final String DISABLE_HOME = "disablehome";

    public static void setDisableHome(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, DISABLE_HOME, flag);
    }

    public static boolean getDisableHome(Context ctx) {
        return PrefUtil.getBoolean(ctx, DISABLE_HOME, false);
    }

    /**
     * The CName, PkgName and ActivityName values are written by three separate calls, each
     * defaulting to the empty string. No setter writes the others, so after a partial update a
     * reader can see a mix of old and new values.
     */
    private static final String CHOOSE_DESKTOP_CNAME = "lastlauncher_cname";

    public static void setChooseDesktopCName(Context ctx, String name) {
        PrefUtil.putString(ctx, CHOOSE_DESKTOP_CNAME, name);
    }

    public static String getChooseDesktopCName(Context ctx) {
        return PrefUtil.getString(ctx, CHOOSE_DESKTOP_CNAME, "");
    }

    private static final String CHOOSE_DESKTOP_PACKAGENAME = "lastlauncher_pname";

    public static void setChooseDesktopPkgName(Context ctx, String name) {
        PrefUtil.putString(ctx, CHOOSE_DESKTOP_PACKAGENAME, name);
    }

    public static String getChooseDesktopPkgName(Context ctx) {
        return PrefUtil.getString(ctx, CHOOSE_DESKTOP_PACKAGENAME, "");
    }

    private static final String CHOOSE_DESKTOP_ACTIVITYNAME = "lastlauncher_aname";

    public static void setChooseDesktopActivityName(Context ctx, String name) {
        PrefUtil.putString(ctx, CHOOSE_DESKTOP_ACTIVITYNAME, name);
    }

    public static String getChooseDesktopActivityName(Context ctx) {
        return PrefUtil.getString(ctx, CHOOSE_DESKTOP_ACTIVITYNAME, "");
    }

    private static final String APP_GUIDE_PAGE = "appguidepage";

    public static void setAppGuidePage(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, APP_GUIDE_PAGE, flag);
    }

    /**
     * getAppGuidePages reads the same key that setAppGuidePage writes and returns true until false
     * is stored; the SL guide page below defaults to true as well.
     */
    public static boolean getAppGuidePages(Context ctx) {
        return PrefUtil.getBoolean(ctx, APP_GUIDE_PAGE, true);
    }

    private static final String SL_GUIDE_PAGE = "slguidepage";

    public static void setSlGuidePage(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_GUIDE_PAGE, flag);
    }
    
    public static boolean getSlGuidePages(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_GUIDE_PAGE, true);
    }

    private static final String SL_GUIDE_PANEL = "slguidepanel";

    public static void setSlGuidePanel(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_GUIDE_PANEL, flag);
        PrefUtil.putBoolean(ctx, SL_GUIDE_PANEL, flag);
    }

    /**
     * Unlike the two guide-page flags above, the guide-panel flag defaults to false.
     */
    public static boolean getSlGuidePanel(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_GUIDE_PANEL, false);
    }

    /**
     * Stores a long under the key constant DELAYLOCK_ENABLED. getDelayLock returns 0 when unset,
     * and no unit is fixed here.
     */
    public static void setDelayLock(Context ctx, long delay) {
        PrefUtil.putLong(ctx, DELAYLOCK_ENABLED, delay);
    }

    public static long getDelayLock(Context ctx) {
        return PrefUtil.getLong(ctx, DELAYLOCK_ENABLED, 0);
    }
    
    //动态锁屏中是否手动切换
    private static final String MANUAL_CHANGE = "ManualChange";
    /**
     * A plain flag that reads false until set. It is stored apart from the auto-change flag below,
     * so both can be true at once.
     */
    public static void setManualChange(Context ctx, boolean manualChange) {
        PrefUtil.putBoolean(ctx, MANUAL_CHANGE, manualChange);
    }

    public static boolean getManualChange(Context ctx) {
        return PrefUtil.getBoolean(ctx, MANUAL_CHANGE, false);
    }
    
    //动态锁屏中是否自动切换
    private static final String AUTO_CHANGE = "AutoChange";
    public static void setAutoChange(Context ctx, boolean autoChange) {
        PrefUtil.putBoolean(ctx, AUTO_CHANGE, autoChange);
    }

    public static boolean getAutoChange(Context ctx) {
        return PrefUtil.getBoolean(ctx, AUTO_CHANGE, false);
    }
    
    //动态锁屏中自动切换时间
    public static final long AUTO_CHANGE_ONE_DAY = 24 *60 *60 *1000;
    /**
     * These factors are multiplied as ints and then widened to long: ONE_DAY is 24*60*60*1000 =
     * 86,400,000 and HALF_DAY is 12*60*60*1000 = 43,200,000, both within int range. ONE_WEEK
     * multiplies the long ONE_DAY by 7, giving 604,800,000. An int product past 2,147,483,647,
     * such as 30 days at 2,592,000,000, would wrap before widening.
     */
    public static final long AUTO_CHANGE_HALF_DAY = 12 *60 *60 *1000;
    public static final long AUTO_CHANGE_ONE_WEEK = 7 * AUTO_CHANGE_ONE_DAY;
    private static final String AUTO_CHANGE_TIME = "AutoChangeTime";
    /**
     * getAutoChangeTime returns 0 when nothing is stored. Nothing in this class links the stored
     * time to the span constants above or to the frequency index below.
     */
    public static void setAutoChangeTime(Context ctx, long time) {
        PrefUtil.putLong(ctx, AUTO_CHANGE_TIME, time);
    }

    public static long getAutoChangeTime(Context ctx) {
        return PrefUtil.getLong(ctx, AUTO_CHANGE_TIME, 0);
    }

    
    //动态锁屏中自动切换源
    public static final int AUTO_CHANGE_SOURCE_STATIC = 0;
    public static final int AUTO_CHANGE_SOURCE_LIVE = 1;
    private static final String AUTO_CHANGE_SOURCE = "AutoChangeSource";
    /**
     * Stores a raw index without checking it against the two source constants; the getter falls
     * back to AUTO_CHANGE_SOURCE_STATIC (0).
     */
    public static void setAutoChangeSource(Context ctx, int index) {
        PrefUtil.putInt(ctx, AUTO_CHANGE_SOURCE, index);
    }

    public static int getAutoChangeSource(Context ctx) {
        return PrefUtil.getInt(ctx, AUTO_CHANGE_SOURCE, AUTO_CHANGE_SOURCE_STATIC);
    }
    
  //动态锁屏中自动切换频率
    public static final int AUTO_CAHNGE_FREQUENCY_EACH = 0;
    /**
     * Frequency values are indexes 0 to 3 in declaration order, not durations. Turning an index
     * into one of the millisecond spans above is left to callers.
     */
    public static final int AUTO_CAHNGE_FREQUENCY_HALF_DAY = 1;
    public static final int AUTO_CAHNGE_FREQUENCY_DAY = 2;
    public static final int AUTO_CAHNGE_FREQUENCY_WEEK = 3;
    private static final String AUTO_CHANGE_FREQUENCY = "AutoChangeFrequency";
    /**
     * Stores any int without a range check; getAutoChangeFrequency returns
     * AUTO_CAHNGE_FREQUENCY_EACH (0) when unset.
     */
    public static void setAutoChangeFrequency(Context ctx, int index) {
        PrefUtil.putInt(ctx, AUTO_CHANGE_FREQUENCY, index);
    }

    public static int getAutoChangeFrequency(Context ctx) {
        return PrefUtil.getInt(ctx, AUTO_CHANGE_FREQUENCY, AUTO_CAHNGE_FREQUENCY_EACH);
    }
    
    //记录需要显示通知的app列表
    private static final String NOTIFICATION_PKGLIST = "Notification_PkgList";
    /**
     * The package list is one stored string, empty when unset; splitting it into entries or
     * building it from entries is up to the caller.
     */
    public static String getNotificationPkgList(Context ctx) {
        return PrefUtil.getString(ctx, NOTIFICATION_PKGLIST, "");
    }

    public static void setNotificationPkgList(Context ctx, String name) {
        PrefUtil.putString(ctx, NOTIFICATION_PKGLIST, name);
    }
    
  //记录通知消息因为短信提示不操作一次性标记
    private static final String NOTIFICATION_SM_TIP = "Notification_Sm_Tip";
    /**
     * This tip flag and the two below read false until their setters store true, and nothing in
     * this class resets them.
     */
    public static void setNotificationSmTip(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, NOTIFICATION_SM_TIP, flag);
    }
    
    public static boolean getNotificationSmTip(Context ctx) {
        return PrefUtil.getBoolean(ctx, NOTIFICATION_SM_TIP, false);
    }

    //记录通知消息引导一次性标记
    private static final String NOTIFICATION_SETTING_TIP = "Notification_Setting_Tip";
    public static void setNotificationSettingTip(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, NOTIFICATION_SETTING_TIP, flag);
    }

    public static boolean getNotificationSettingTip(Context ctx) {
        return PrefUtil.getBoolean(ctx, NOTIFICATION_SETTING_TIP, false);
    }
    
    //锁屏通知消息引导一次性标记
    private static final String SL_NOTIFICATION_TIP = "slnotificationtip";
    public static void setSlNotificationTip(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_NOTIFICATION_TIP, flag);
    }
    
    public static boolean getSlNotificationTip(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_NOTIFICATION_TIP, false);
    }
    
    private static final String SL_DOWNLOAD_FAV_ALBUM_UPDATE_WITH_UNLOCKING = "sl_download_fav_album_update_with_unlocking";
    /**
     * The method names differ from the stored key sl_download_fav_album_update_with_unlocking; the
     * flag reads false until set.
     */
    public static void setDownloadServiceOn(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_DOWNLOAD_FAV_ALBUM_UPDATE_WITH_UNLOCKING, flag);
    }
    
    public static boolean getDownloadServiceOn(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_DOWNLOAD_FAV_ALBUM_UPDATE_WITH_UNLOCKING, false);
    }
    
    // 仅首次调用返回true，之后返回false
    private static final String IS_FIRST_FAV_EXPERIMENT_ALBUM = "is_first_fav_experiment_album";
    /**
     * Writes only when it read true, so later calls do no writes at all. There is no setter, so
     * within this class the flag cannot be put back to true once cleared.
     */
    public static boolean getIsFirstFavExperimentAlbum(Context ctx) {
        boolean isFirstFavExperimentAlbum = PrefUtil.getBoolean(ctx, IS_FIRST_FAV_EXPERIMENT_ALBUM, true);
        if (isFirstFavExperimentAlbum) {
            PrefUtil.putBoolean(ctx, IS_FIRST_FAV_EXPERIMENT_ALBUM, false);
        }
        return isFirstFavExperimentAlbum;
    }
    
    /**
     * Both album push flags default to false and are stored under separate keys, so setting one
     * leaves the other unchanged.
     */
    private static final String SL_ALBUM_PUSH = "sl_album_push";
    public static boolean getSlAlbumPush(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_ALBUM_PUSH, false);
    }
    
    public static void setSlAlbumPush(Context ctx, boolean isOn) {
         PrefUtil.putBoolean(ctx, SL_ALBUM_PUSH, isOn);
    }
    
    private static final String SL_ALBUM_PUSH_MN = "sl_album_push_mn";
    public static boolean getSlAlbumPushMN(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_ALBUM_PUSH_MN, false);
    }
    
    public static void setSlAlbumPushMN(Context ctx, boolean isOn) {
        PrefUtil.putBoolean(ctx, SL_ALBUM_PUSH_MN, isOn);
    }
    
    private static final String SL_FEED_NEED_REFRESH = "sl_feed_need_fresh";

    /**
     * Reads false until set, and nothing here clears it after a read; resetting it is up to the
     * caller.
     */
    public static void setSlFeedNeedRefresh(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_FEED_NEED_REFRESH, flag);
    }

    public static boolean getSlFeedNeedRefresh(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_FEED_NEED_REFRESH, false);
    }
    
    private static final String SL_STATIC_WP_OPEN = "sl_static_wp_open";
    /**
     * The methods say StaticSlWpOpen while the key is sl_static_wp_open; the flag reads false
     * until set.
     */
    public static void setStaticSlWpOpen(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_STATIC_WP_OPEN, flag);
    }

    public static boolean getStaticSlWpOpen(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_STATIC_WP_OPEN, false);
    }
    
    // 锁屏时操作首页跳转
    private static final String SL_LAUNCHER_NOT_JUMP_TO_SYSTEM_LAUNCHER = "sl_launcher_not_jump_to_system_launcher";
    /**
     * Reads false until set, like the other behaviour flags here.
     */
    public static void setSlLauncherNotJumpToSystemLauncher(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_LAUNCHER_NOT_JUMP_TO_SYSTEM_LAUNCHER, flag);
    }
    
    public static boolean getSlLauncherNotJumpToSystemLauncher(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_LAUNCHER_NOT_JUMP_TO_SYSTEM_LAUNCHER, false);
    }

    /**
     * SL_NEW_GUIDE is declared below its accessors, which compiles because it is only used inside
     * method bodies; the flag reads true until false is stored.
     */
    public static boolean getSlNewGuide(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_NEW_GUIDE, true);
    }

    public static void setSlNewGuide(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_NEW_GUIDE, flag);
    }

    private static final String SL_NEW_GUIDE = "sl_new_guide";

    /**
     * Follows the same layout, with the key constant after the methods, but this flag reads false
     * until set.
     */
    public static boolean getSlDisableHomeAtFirstUnlockGuide(Context ctx) {
        return PrefUtil.getBoolean(ctx, SL_SETTING_DISABLE_HOME_AT_FIRST_UNLOCK_GUIDE, false);
    }

    public static void setSlDisableHomeAtFirstUnlockGuide(Context ctx, boolean flag) {
        PrefUtil.putBoolean(ctx, SL_SETTING_DISABLE_HOME_AT_FIRST_UNLOCK_GUIDE, flag);
    }

    private static final String SL_SETTING_DISABLE_HOME_AT_FIRST_UNLOCK_GUIDE = "sl_setting_disable_home_at_first_unlock_guide";
}
