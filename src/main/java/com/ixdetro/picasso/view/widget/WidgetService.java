/*
 * Handles each large-widget click and the small widget's auto-change toggle, stopping itself after
 * each intent. Each start builds the shared static WidgetInfo if it is missing, then sends the
 * intent action to the matching WidgetInfo handler and logs an analytics event. The auto-change
 * action is routed to IxdetroWidgetOnekayWallpaper instead. The static widget field is read by
 * WpChangeCategoryActivity and cleared through onDeleteWidget when the large widget is disabled.
 */
package com.ixdetro.picasso.view.widget;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.IOException;

public class WidgetService extends Service {

    /**
     * 插件信息
     */
    public static WidgetInfo widget = null;

    public static void onDeleteWidget(Context context) {
        if (widget != null) {
            widget = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is only ever started.
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            Context context = getApplicationContext();
            String action = intent.getAction();
            LogUtil.i(context, "onStart", action);
            
            // The auto-change action does not use WidgetInfo, so it never builds one. If building
            // fails, the method returns early without calling stopSelf.
            if (widget == null && !"com.ixdetro.widget.onekey.auto.change".equals(action)) {
                try {
                    widget = new WidgetInfo(context);
                }
                catch (IOException e) {
                    widget = null;
                    e.printStackTrace(); 
                    return ;
                }
            }
            // A null action comes from the providers' plain start intents and means a full
            // refresh.
            if (action == null) {
                widget.refresh(context);
            }
            else if (action.equals("com.ixdetro.widget.click.setting")) {
                widget.onClickSetting(context);
                AnalysisUtil.event("LargeWidgetSetting");
            } 
            else if (action.equals("com.ixdetro.widget.click.setwallpaper")) {
                widget.onClickSetWallpaper(context);
                AnalysisUtil.event("LargeWidgetSetWallpaper");
            }
            else if (action.equals("com.ixdetro.widget.click.refresh")) {
                widget.onClickRefresh(context);
                AnalysisUtil.event("LargeWidgetRefresh");
            }
            else if (action.equals("com.ixdetro.widget.click.preview")) {
                widget.onClickPreview(context);
                AnalysisUtil.event("LargeWidgetPreview");
            }
            else if (action.equals("com.ixdetro.widget.click.prev")) {
                widget.onClickPrev(context);
                AnalysisUtil.event("LargeWidgetPrev");
            } 
            else if (action.equals("com.ixdetro.widget.click.next")) {
                widget.onClickNext(context);
                AnalysisUtil.event("LargeWidgetNext");
            }
            else if (action.startsWith("com.ixdetro.widget.click.thumb")) {
                int thumbID = intent.getIntExtra("thumbId", -1);
                if (thumbID >= 0) {
                    widget.onClickThumb(context, thumbID);
                }
                AnalysisUtil.event("LargeWidgetThumb");
            } else if (action.equals("com.ixdetro.widget.onekey.auto.change")) {
                RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_onekey_wallpaper_new);
                IxdetroWidgetOnekayWallpaper.autoChange(context, remoteViews, true);
                IxdetroWidgetOnekayWallpaper.update(context);
                AnalysisUtil.event("LargeWidgetAutoChangeWp");
            }
            // Stops after every handled intent; state outlives the service only through the static
            // widget field.
            stopSelf();
        }
    }

}
