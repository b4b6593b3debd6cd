/*
 * Helpers for applying third-party live wallpapers. isExistWp reports whether any file name in the
 * local live-wallpaper directory matches an id stored in the live-wallpaper database.
 * installLiveWallpaper hands a downloaded package file to AppInstallUtil. startOtherLWApp opens a
 * system screen for applying a wallpaper: first the change screen with the wallpaper's component
 * preselected, then the generic chooser action, then two named picker activities, and finally a
 * set-wallpaper chooser. Before the indirect routes it calls toastTip, which shows a hint naming
 * the wallpaper.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.picasso.model.database.LwDbAdapter;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperUtil {

    /**
     * 检查是否存在下载好的动态壁纸
     */
    public static boolean isExistWp(Context ctx) {
        // The directory is created when absent. list() can still return null if the path is not a
        // readable directory, and that case returns false. An empty directory also returns false
        // before the database is queried.
        File file = new File(Const.Dir.LOCAL_LW);
        if (!file.exists()) {
            file.mkdirs();
        }
        String[] lws = file.list();
        // The names are copied into a list so that contains() can test each database id against
        // them.
        List<String> arr = new ArrayList<>();
        if (lws == null) return false;
        if (lws.length == 0) {
            return false;
        } else {
            for (int i = 0; i < lws.length; i++) {
                arr.add(lws[i]);
            }
            LwDbAdapter lwDb = LwDbAdapter.getInstance();
            Cursor cursor = null;
            try {
                // A failing query is only printed. The cursor then stays null and the method
                // returns false.
                cursor = lwDb.findAll(ctx);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                try {
                    // Rows are walked from last to first, and the first row whose cid column
                    // equals a file name ends the search with true. For example, files {"12","40"}
                    // and rows with cid 7 then 40 return true on the row holding 40. With no rows,
                    // moveToLast fails and moveToPrevious also fails, so the result is false.
                    if (cursor.moveToLast()) {
                        String id = cursor.getString(cursor.getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
                        if (arr.contains(id)) {
                            return true;
                        }
                    }
                    while (cursor.moveToPrevious()) {
                        String id = cursor.getString(cursor.getColumnIndex(LwDbAdapter.TABLE_LIVEWALLPAPER_KEY_CID));
                        if (arr.contains(id)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    CrashlyticsUtil.logException(e);
                    e.printStackTrace();
                } catch (Error e) {
                    CrashlyticsUtil.logException(e);
                    e.printStackTrace();
                } finally {
                    // Runs on every path through the try, including the early returns with true,
                    // so the cursor is always closed.
                    CtxUtil.closeDBCursor(cursor);
                }
            }
            return false;
        }
    }


    /*
     * 安装壁纸
     */
    public static void installLiveWallpaper(Context ctx, LwLocalThirdBean wallpaper) {
        // No activity to handle the install shows install_failed. Any other exception is logged
        // and shows op_failed, so no exception reaches the caller.
        try {
            AppInstallUtil.appInstall(ctx, wallpaper.filePath);
            LogUtil.i(ctx, "install live wallpaper");
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, R.string.install_failed);
        } catch (Exception e) {
            CrashlyticsUtil.logException(e);
            ToastUtil.showToast(ctx, R.string.op_failed);
        }
    }

    public static void startOtherLWApp(LwLocalThirdBean wallpaper, Context ctx) {
        LogUtil.i(ctx, "start live wallpaper");
        // One specific package name is routed to CtxUtil.launchAndroideskLW. Every other wallpaper
        // goes through the picker chain below.
        if (wallpaper.packageName.equals("com.androidesk.livewallpaper")) {
            CtxUtil.launchAndroideskLW(ctx);
        } else {
            // When VerUtil.sdkSupport(16) is true, the picker's LiveWallpaperChange activity is
            // opened with the wallpaper's component in the LIVE_WALLPAPER_COMPONENT extra, so that
            // wallpaper is shown directly. Success returns here, and any exception falls through
            // to the general routes.
            if (VerUtil.sdkSupport(16)) {
                try {
                    ComponentName c = wallpaper.componentName;
                    Intent i = new Intent();
                    i.setClassName("com.android.wallpaper.livepicker",
                            "com.android.wallpaper.livepicker.LiveWallpaperChange");
                    i.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", c);
                    ctx.startActivity(i);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The hint is shown only on the routes where the user must find the wallpaper by name
            // in a list.
            toastTip(ctx, wallpaper);
            // The chooser action is tried first. If starting it throws, each named picker activity
            // is resolved before being started, and the newer LiveWallpaperActivity is preferred
            // over LiveWallpaperListActivity.
            try {
                Intent in = new Intent();
                in.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                ctx.startActivity(in);
            } catch (Exception e) {
                Intent intentOld = new Intent();
                intentOld.setClassName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
                Intent intentNew = new Intent();
                intentNew.setClassName("com.android.wallpaper.livepicker",
                        "com.android.wallpaper.livepicker.LiveWallpaperActivity");
                if (ctx.getPackageManager().resolveActivity(intentNew, 0) != null) {
                    ctx.startActivity(intentNew);
                } else if (ctx.getPackageManager().resolveActivity(intentOld, 0) != null) {
                    try {
                        ctx.startActivity(intentOld);
                    } catch (SecurityException e2) {
                        e2.printStackTrace();
                    }
                } else {
                    // When neither picker activity resolves, a chooser over ACTION_SET_WALLPAPER
                    // lists the apps that can handle setting a wallpaper.
                    Intent in = new Intent(Intent.ACTION_SET_WALLPAPER);
                    in = Intent.createChooser(in,
                            ctx.getResources().getString(R.string.choose_live_wallpaper));
                    ctx.startActivity(in);
                }
            }
        }
    }

    // 提示信息
    public static void toastTip(Context ctx, LwLocalThirdBean wallpaper) {
        // Names longer than 13 characters keep their first 13 characters plus an ellipsis. For
        // example, a 20-character name shows as 13 characters followed by "…".
        String Name = wallpaper.name;
        if (Name.length() > 13) {
            Name = Name.substring(0, 13);
            Name += "…";
        }
        LayoutInflater inflater = LayoutInflater.from(ctx);
        // The custom_toast layout supplies the icon, title and name views. The toast sits at the
        // right edge, vertically centred, and uses the long duration.
        View toastRoot = inflater.inflate(R.layout.custom_toast, null);
        ImageView photoImageToast;
        photoImageToast = (ImageView) toastRoot.findViewById(R.id.tvImageToast);
        photoImageToast.setImageBitmap(wallpaper.icon);
        TextView titleTextToast = (TextView) toastRoot.findViewById(R.id.tvTitleToast);
        titleTextToast.setText(R.string.please_chose);
        TextView nameTextToast = (TextView) toastRoot.findViewById(R.id.tvTextToast);
        nameTextToast.setText(Name);
        Toast toastStart = new Toast(ctx);
        toastStart.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
        toastStart.setDuration(Toast.LENGTH_LONG);
        toastStart.setView(toastRoot);
        toastStart.show();
    }
}
