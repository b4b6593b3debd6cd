/*
 * Gives the large widget its behaviour and hands all drawing to WidgetService. Each update, and
 * each options-changed broadcast that carries extras, starts the service; deleting an instance
 * stops it. Enabling logs an analytics event, shows a toast if external storage is not mounted or
 * lacks space, and sets the "widget4x4_enable_key" preference. Disabling drops the widget state
 * that WidgetService holds statically and clears that flag.
 */
package com.ixdetro.picasso.view.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class IxdetroWidget4x4 extends AppWidgetProvider {
    
    @Override
    public void onEnabled(Context context) {
        LogUtil.i(context, "onEnabled", "called");
        AnalysisUtil.event("CreateLargeWidget");
        
        // 检测sdcard是否存在
        if (!DeviceUtil.isSDCardMounted()) {
            // The toast only warns the user; enabling goes on and the flag is still set below.
            Toast.makeText(context, context.getString(R.string.not_found_sdcard),
                    Toast.LENGTH_SHORT).show();
        }

        // 检测sdcard是否已满
        if (!DeviceUtil.hasEnoughSpace(32768L)) {
            Toast.makeText(context, context.getString(R.string.sdcard_full),
                    Toast.LENGTH_SHORT).show();
        }
        PrefUtil.putBoolean(context, "widget4x4_enable_key", true);
    }

    @Override
    public void onDisabled(Context context) {
        LogUtil.i(context, "onDisabled", "called");
        AnalysisUtil.event("DeleteLargeWidget");
        // Clears WidgetService's static WidgetInfo, so the next service start builds a fresh one.
        WidgetService.onDeleteWidget(context);
        PrefUtil.putBoolean(context, "widget4x4_enable_key", false);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The service reads the plain intent's null action as a refresh request.
        Intent intent = new Intent(context.getApplicationContext(), WidgetService.class);
        context.startService(intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Intent intent = new Intent(context.getApplicationContext(), WidgetService.class);
        // Deleting any single instance stops the service, even if other instances remain.
        context.stopService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtil.i(context, "onReceive", action);
        // Options changes are handled here and not passed to the base class. A broadcast without
        // extras is only logged and ignored.
        if (action != null && action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {
            Bundle extras = intent.getExtras();
            LogUtil.i(context, "onReceive", "will onUpdateOptions");
            if (extras != null) {
                LogUtil.i(context, "onReceive", "has extras");
                onOptionsChanged(context);
            }
        }
        else {
            // AppWidgetProvider dispatches all other actions to onUpdate, onDeleted, onEnabled and
            // onDisabled.
            super.onReceive(context, intent);
        }
    }
    
    /**
     * 处理4x4 widget布局改变的消息
     */
    public void onOptionsChanged(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), WidgetService.class);
        context.startService(intent);
    }

}
