/*
 * Changes the wallpaper on a repeating alarm and keeps that alarm in step with the user's
 * auto-change setting. onReceive handles three kinds of broadcast. Boot completion only arms the
 * alarm. The widget action first refreshes the auto-change status. Any other broadcast, including
 * the alarm's own action-less intent built by setAlarm, picks candidate images, hands them to
 * WpRandomSetWallpaperTask and re-arms. setAlarm and cancleAlarm must build equal PendingIntents
 * so that cancelling finds the alarm that was set, and the interval in minutes comes from a string
 * array indexed by a stored preference.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.picasso.task.wallpaper.WpRandomSetWallpaperTask;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.wallpaper.WpAutoChangeConfigFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class AutoWallpaperReceiver extends BroadcastReceiver {

    public final String tag = AutoWallpaperReceiver.class.getSimpleName();
    private Context context = null;

    /**
     * 得到更换壁纸的间隔（分钟）
     */
    public static double getChangeImageTime(Context ctx) {

        // Reads the minute value at the stored frequency position, 3 when none is saved; an entry
        // of "0.5" would give half a minute. A position past the end of the array throws
        // ArrayIndexOutOfBoundsException, and a non-numeric entry throws NumberFormatException.
        String[] minute = ctx.getResources().getStringArray(R.array.auto_change_frequency_value);
        int mPosition = PrefUtil.getInt(ctx, "WP_FREQUENCY_CHANGED", 3);

        return Double.parseDouble(minute[mPosition]);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {

        String intentAction = intent.getAction();
        // The widget branch does not return, so the same broadcast also runs through the checks
        // below and can change the wallpaper.
        if (intentAction != null && intentAction.equals("com.ixdetro.widget.onekey.auto.change")) {

            int source = intent.getIntExtra("source", -1);
            onAutoChanged(ctx, source);
        }

        boolean isAutoChangeOn = PrefUtil.getBoolean(ctx, "WP_AUTO_CHANGED", false);
        String[] minute = ctx.getResources().getStringArray(R.array.auto_change_frequency_value);
        int mPosition = PrefUtil.getInt(ctx, "WP_FREQUENCY_CHANGED", 3);

        Cursor cursor = null;
        try {
            // Alarms registered with AlarmManager do not survive a reboot, so this branch only
            // re-arms when auto change is on and never changes the wallpaper itself.
            if (intentAction != null && intentAction.equals("android.intent.action.BOOT_COMPLETED")) {
                if (isAutoChangeOn) {

                    // 如果是开机自启动并且是启动自动换桌面，则设置定时器

                    setAlarm(ctx, Double.parseDouble(minute[mPosition]));

                    LogUtil.i(this, "onReceive", "auto wallpaper started: every " + minute[mPosition] + " minutes");

                } else {


                    LogUtil.i(this, "onReceive", "auto wallpaper not enabled");

                }

                return;

            }

            // A non-boot broadcast that arrives while auto change is off cancels the alarm, so a
            // leftover alarm stops itself on its next firing.
            if (!isAutoChangeOn) {

                // 如果关闭了自动换，则取消定时器
                cancleAlarm(ctx);
                return;

            }

            boolean nightMode = PrefUtil.getBoolean(ctx, "NIGHT_MODE", false);
            final int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // The idle window covers hours 2 through 5 inclusive. No wallpaper is set, but the
            // repeating alarm stays armed and fires again later.
            if (nightMode && (currentHour >= 2) && (currentHour < 6)) {

                LogUtil.w(this, "onReceive", "night mode on and it's idle time.");
                // 如果在夜间模式开启的情况下，当前时间满足 【2点，6点】，则认为处于闲置状态，停止任何刷新动作
                return;

            }

            LogUtil.i(this, "onReceive", "start");
            Object[] array;
            // Custom mode gathers path strings from the database, while the other mode gathers
            // File objects, so the array passed to the task holds either type.
            if (PrefUtil.getBoolean(ctx, "AUTO_WALLPAPERS_CUSTOM", false)) {

                List<String> imageList = new ArrayList<>();
                WpAutoChangeDbAdapter autoChangeDbAdapter = WpAutoChangeDbAdapter.getInstance();
                cursor = autoChangeDbAdapter.findAll(ctx);

                // Rows whose path is empty, or whose file no longer exists, are skipped, so the
                // list may end up empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    int keyColumn = cursor.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_KEY_PATH);// 图片路径
                    String localImgPath = cursor.getString(keyColumn);
                    if (!TextUtils.isEmpty(localImgPath)) {

                        File file = new File(localImgPath);
                        LogUtil.i(tag, "path = " + localImgPath);
                        if (file.exists()) {
                            imageList.add(localImgPath);
                        }
                    }

                    cursor.moveToNext();

                }

                array = imageList.toArray();

            } else {

                List<Object> arrayList = new ArrayList<>();
                File localWpDir = new File(Const.Dir.getLocalWp());
                // Files from the internal directory and, when its path is known, the external
                // wallpaper directory are merged into one list.
                if (localWpDir != null)
                    arrayList.addAll(Arrays.asList(localWpDir.listFiles()));
                String dirPath = Const.Dir.getExteranlLocalWp(ctx);
                if (!TextUtils.isEmpty(dirPath))
                    arrayList.addAll(Arrays.asList(new File(dirPath).listFiles()));
                array = arrayList.toArray();

            }

            new WpRandomSetWallpaperTask(ctx, array).start();

            // Re-arming after each change restarts the interval from now, because setRepeating
            // replaces an alarm that has an equal PendingIntent.
            setAlarm(ctx, Double.parseDouble(minute[mPosition]));


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try, including the early returns, where the cursor is
            // still null.
            CtxUtil.closeDBCursor(cursor);
        }

    }

    /**
     * 定时换桌面闹钟
     */

    public static void setAlarm(Context context, double frequency) {

        // Minutes become whole seconds by truncation. A frequency of 30 gives 1800 s, so the alarm
        // first fires 1,800,000 ms from now and then every 1,800,000 ms.
        int seconds = (int) (frequency * 60);

        Intent intent = new Intent(context, AutoWallpaperReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        // We want the alarm to go off X minutes from now.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device, so a due alarm is
        // delivered once the device wakes.
        long firstTime = SystemClock.elapsedRealtime();
        // Schedule the alarm!
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstTime + (seconds * 1000), seconds * 1000, sender);
    }

    /**
     * 取消闹钟
     */
    public static void cancleAlarm(Context context) {
        // Matches setAlarm's explicit intent and request code 0, so getBroadcast returns an equal
        // PendingIntent and cancel removes the scheduled alarm.
        Intent intent = new Intent(context, AutoWallpaperReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

    }

    private void onAutoChanged(Context ctx, int source) {

        // Only source 2 triggers the status update; any other value, including the default -1,
        // does nothing here.
        if (source == 2) {

            boolean autoChanged = PrefUtil.getBoolean(ctx, "WP_AUTO_CHANGED", false);
            boolean existWallpapers = WpWallpaperUtil.isExistWallpapers(ctx);

            WpAutoChangeConfigFragment.changeAutoChangeStatus(ctx, autoChanged, existWallpapers, false);

        }

    }

}
