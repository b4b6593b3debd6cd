/*
 * Drives the small one-key wallpaper widget, whose views are rebuilt from scratch each time.
 * update() inflates the layout, autoChange() sets the toggle image from the "WP_AUTO_CHANGED"
 * preference, and linkViews() attaches the click intents before the views are pushed to the
 * widget. A toggle click goes to WidgetService, which calls autoChange with isReverse true. That
 * flips the preference, broadcasts the auto-change action tagged with source 2, and starts or
 * cancels the AutoWallpaperReceiver alarm. onReceive refreshes the views after every broadcast it
 * gets.
 */
package com.ixdetro.picasso.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixdetro.picasso.receiver.wallpaper.AutoWallpaperReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.MainActivityForWidget;
import com.ixdetro.picasso.view.wallpaper.WpOnekeyChangeActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class IxdetroWidgetOnekayWallpaper extends AppWidgetProvider{
    
    @Override
    public void onEnabled(Context context) {
        LogUtil.i(context, "onEnabled", "called");
        AnalysisUtil.event("CreateSmallWidget");
        super.onEnabled(context);
        PrefUtil.putBoolean(context, "widget4x1_enable_key", true);
    }
    
    @Override
    public void onDisabled(Context context) {
        LogUtil.i(context, "onDisabled", "called");
        AnalysisUtil.event("DeleteSmallWidget");
        super.onEnabled(context);
        PrefUtil.putBoolean(context, "widget4x1_enable_key", false);
    }
    
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        update(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        
        String action = intent.getAction();
        // A missing extra gives -1. Source 2 marks the broadcast sent by
        // sendAutoChangeStatusBroadcast, whose state change has already been applied.
        int source = intent.getIntExtra("source", -1);
        // A non-reversing autoChange only syncs the image and, when auto-change is off, cancels
        // the alarm. The views built here are not pushed; update() below builds and pushes its
        // own.
        if (action.equals("com.ixdetro.widget.onekey.auto.change")
                && source != 2) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_onekey_wallpaper_new);
            autoChange(context, remoteViews, false);
        }

        // Runs for every received broadcast, including the standard widget ones the base class has
        // already dispatched.
        update(context);
    }
    
    public static void update(Context context) {
        // Any failure while building or pushing the views is printed and swallowed, so the caller
        // carries on.
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, IxdetroWidgetOnekayWallpaper.class);
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_onekey_wallpaper_new);
            autoChange(context, remoteViews, false);
            linkViews(context, remoteViews);
            // Updating by ComponentName applies the same views to every instance of this provider.
            appWidgetManager.updateAppWidget(thisWidget, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static void linkViews(Context context, RemoteViews remoteViews) {
        Intent intent = null;
        PendingIntent pendingIntent = null;
        // logo
        intent = new Intent(context, MainActivityForWidget.class);
        // PendingIntents in this method use request code 0 and no flags.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.logo, pendingIntent);

        // 一键换壁纸
        intent = new Intent(context, WpOnekeyChangeActivity.class);
        pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(R.id.onekey_change_wallpaper,
                pendingIntent);

        // 自动换壁纸
        ComponentName serviceName = new ComponentName(context, WidgetService.class);
        // The service routes this action to autoChange with isReverse true, which makes the
        // toggle.
        intent = new Intent("com.ixdetro.widget.onekey.auto.change");
        intent.setComponent(serviceName);
        pendingIntent = PendingIntent.getService(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(
                R.id.onekey_change_auto_change_layout, pendingIntent);
    }
    
    /**
     * With isReverse false, the stored state is only shown. With true, the state is flipped, saved
     * and broadcast before it is shown.
     */
    public static void autoChange(Context context, RemoteViews remoteViews, boolean isReverse){
        boolean isAutoChange = PrefUtil.getBoolean(context, "WP_AUTO_CHANGED", false);
        if (isReverse) {
            // 设置开关按钮
            if (DeviceUtil.isSDCardMounted()) {
                if (!isAutoChange) {
                    isAutoChange = true;
                } else {
                    isAutoChange = false;
                }
            } else {
                isAutoChange = false;
            }
             
            PrefUtil.putBoolean(context, "WP_AUTO_CHANGED", isAutoChange);
            // The broadcast reaches this provider's onReceive, which skips autoChange for source 2
            // but still calls update().
            sendAutoChangeStatusBroadcast(context);
        }
         
       
        if (isAutoChange) {
            remoteViews.setImageViewResource(R.id.onekey_change_auto_change, R.drawable.one_key_widget_auto_open);
            // The alarm receiver is triggered only when the toggle turns auto-change on. A plain
            // refresh with auto-change already on leaves the alarm alone.
            if (isReverse) {
                Intent alarmIntent = new Intent(context,
                        AutoWallpaperReceiver.class);
                context.sendBroadcast(alarmIntent);
            }
        } else {
            remoteViews.setImageViewResource(R.id.onekey_change_auto_change, R.drawable.one_key_widget_auto_close);
            // 取消自动换壁纸时任务
            AutoWallpaperReceiver.cancleAlarm(context);

        }
    }
    
    private static void sendAutoChangeStatusBroadcast(Context context){
        Intent intent = new Intent("com.ixdetro.widget.onekey.auto.change");
        intent.putExtra("source", 2);
        context.sendBroadcast(intent);
    }
}
