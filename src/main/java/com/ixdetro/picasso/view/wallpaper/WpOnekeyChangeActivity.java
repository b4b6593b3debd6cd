/*
 * Picks a wallpaper source once per app version and then changes the wallpaper in one step.
 * onCreate compares the version code stored under "ONEKEY_SETTING" with the current one. When they
 * match, it runs oneKey with the saved source. Otherwise a single-choice dialog stores the chosen
 * source, runs oneKey and then stores the version. oneKey routes on the stored source, the SD card
 * and the network state, either to the local path (files on disk handed to
 * WpRandomSetWallpaperTask) or to the online path (preference keys read and download broadcasts
 * sent), and each path ends in finish.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.task.wallpaper.WpRandomSetWallpaperTask;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 一键换壁纸
 *
 */
public class WpOnekeyChangeActivity extends Activity {

    private static final String tag = WpOnekeyChangeActivity.class.getSimpleName();
    /**
     * Last wallpaper path applied by oneKeyFromOnline. Being static, it outlives this activity
     * instance for as long as the process lives, so a later launch can tell whether the stored
     * next wallpaper is the same one it already used.
     */
    private static String previous = "";

    /**
     * Assigned from builder.show() in changeWallpaperFrom; the confirm listener reads its getFlag
     * as the chosen list index.
     */
    private CustomAlertDialog singleDialog;

    /**
     * Source index: oneKey treats 1 as local and any other value as online. It is also the
     * preselected row of the choice list, whose order is online then local.
     */
    private Integer wallpaperFrom;

    /**
     * Created on the first getHttpClient call and reused after that.
     */
    private AsyncHttpClient mHttpClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 when nothing is stored yet, which preselects and means the online
        // source.
        wallpaperFrom = PrefUtil.getInt(WpOnekeyChangeActivity.this, "ONEKEY_FROM", 0);
        // True only when the stored version equals the current version code. A fresh install reads
        // the default 0, which differs from any non-zero version code, so the choice dialog is
        // shown.
        boolean noChange = checkWallpaperFrom(WpOnekeyChangeActivity.this);
        LogUtil.i(tag, "no change == " + noChange);
        if (noChange) {
            synchronized (WpOnekeyChangeActivity.this) {
                oneKey();
            }
        } else {
            changeWallpaperFrom(WpOnekeyChangeActivity.this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper when the activity goes away.
        DbHelper.closeDb();
    }

    public AsyncHttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }
        return mHttpClient;
    }

    private boolean checkWallpaperFrom(Context ctx) {
        boolean noChange = true;
        int prefVersionCode = PrefUtil.getInt(ctx, "ONEKEY_SETTING", 0);
        int newVersionCode = CtxUtil.getVersionCode(ctx);
        if (prefVersionCode != newVersionCode) {
            noChange = false;
        }
        return noChange;
    }

    /**
     * The choice list holds the online entry at index 0 and the local entry at index 1, matching
     * the meaning of wallpaperFrom in oneKey.
     */
    private void changeWallpaperFrom(Context ctx) {
        final int version = CtxUtil.getVersionCode(ctx);
        final String[] wallpaperFroms = {getResources().getString(R.string.change_wallpaper_way_online),
                getResources().getString(R.string.change_wallpaper_way_local)};

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
        builder.setTitle(getString(R.string.change_wallpaper_way_title));
        builder.setSingleChoiceItems(wallpaperFroms, wallpaperFrom);
        builder.setCancelable(true);
        builder.setCancelWithTouchOutside(false);
        builder.setPositiveButtonSelected(true);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i(tag, " selected flag = " + singleDialog.getFlag());
                // The dialog's flag is the selected row index, 0 for online or 1 for local.
                wallpaperFrom = singleDialog.getFlag();
                dialog.dismiss();

                // The source is stored before oneKey runs. The version is stored only afterwards,
                // so the dialog is skipped on later launches until the version code changes again.
                PrefUtil.putInt(ctx, "ONEKEY_FROM", wallpaperFrom);
                oneKey();
                PrefUtil.putInt(ctx, "ONEKEY_SETTING", version);
            }
        });

        // Cancelling stores neither key, so the next launch asks again.
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                // Returning false leaves the key event unconsumed, so the dialog's own back
                // handling still runs after finish.
                return false;
            }
        });
        singleDialog = builder.show();
    }

    /**
     * Decision order: no SD card gives a toast and finishes. Source 1 uses local files whatever
     * the network. Wifi goes online. A mobile connection of type "GPRS" goes online and "DISABLED"
     * falls back to local, while any other mobile type asks first. No connection offers local or
     * the system settings.
     */
    private void oneKey() {
        try {
            if (!DeviceUtil.isSDCardMounted()) {
                Toast.makeText(this, getString(R.string.not_found_sdcard), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                if (wallpaperFrom == 1) {
                    LogUtil.i(tag, "oneKey", "onekeywallpaper with local wallpaper");
                    oneKeyFromLocal();
                    finish();
                } else if (NetUtil.isWifiConnected(this)) {
                    LogUtil.i(tag, "oneKey", "onekeywallpaper with WIFI");
                    oneKeyFromOnline();
                    finish();
                } else if (NetUtil.isMobileConnected(this)) {
                    final String netState = NetUtil.getNetworkType(this);
                    if (netState.equalsIgnoreCase("GPRS")) {
                        oneKeyFromOnline();
                        finish();
                    } else if (netState.equalsIgnoreCase("DISABLED")) {
                        oneKeyFromLocal();
                        finish();
                    } else {
                        // No finish here; the dialog's buttons call it.
                        notice3GConnect(this);
                    }
                } else {
                    LogUtil.i(this, "oneKey", "onekeywallpaper network disabled");
                    noticeNoNetwrokConn();
                }
            }
        } catch (Exception e) {
            // An exception is only printed, so a branch that throws before its finish leaves the
            // activity open.
            e.printStackTrace();
        }
    }

    /**
     * The positive button takes local files; the negative one continues online.
     */
    private void notice3GConnect(final Context ctx) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
        builder.setTitle(getString(R.string.notice));
        builder.setMessage(getString(R.string.are_you_sure_change_wallpaper_online));

        builder.setMarginWithButtonParentView(15, 20, 15, 10);
        builder.setButtonWidth(110);
        builder.setCancelable(true);
        builder.setPositiveButtonSelected(true);
        builder.setPositiveButton(getString(R.string.change_wallpaper_from_local),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        oneKeyFromLocal();
                        finish();
                    }
                });
        builder.setNegativeButton(getString(R.string.go_on), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Rechecks availability because the network can change while the dialog is open;
                // without it the online path is skipped with a toast.
                if (!NetUtil.isNetworkAvailable(ctx)) {
                    Toast.makeText(ctx, getString(R.string.no_network_use_loca_wallpaper), Toast.LENGTH_SHORT).show();
                } else {
                    oneKeyFromOnline();
                }
                finish();
            }
        });
        builder.show();
    }

    /**
     * OK sets a local wallpaper. The other button opens the system settings screen and closes this
     * activity.
     */
    private void noticeNoNetwrokConn() {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.cannnot_connect_network));
        builder.setMessage(getString(R.string.no_network_use_loca_wallpaper));

        builder.setCancelable(true);
        builder.setPositiveButtonSelected(true);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                oneKeyFromLocal();
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.set_network), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                final Intent launchSettingsIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                startActivity(launchSettingsIntent);
                finish();
            }
        });
        builder.show();
    }

    /**
     * Gathers regular files from the built-in local directory and from the external one into one
     * list, then lets WpRandomSetWallpaperTask set one of them.
     */
    private void oneKeyFromLocal() {
        LogUtil.i(tag, "one key from local");
        File wallpaperDir = new File(Const.Dir.getLocalWp());
        File exWpDir;
        String exPath = Const.Dir.getExteranlLocalWp(this);
        if (!TextUtils.isEmpty(exPath)) {
            exWpDir = new File(exPath);
        } else {
            // Without an external path, a relative file named by the current time in milliseconds
            // is used, so the existence checks below decide whether it counts.
            exWpDir = new File(System.currentTimeMillis() + "");
        }

        // The toast appears only when neither directory exists; if one exists, the other is simply
        // skipped.
        if ((!exWpDir.exists()) && (!wallpaperDir.exists())) {
            ToastUtil.showToast(this, R.string.local_not_have_wallpaper_please_download);
        } else {
            ArrayList<File> wpFiles = new ArrayList<File>();
            if (wallpaperDir.exists() && wallpaperDir.isDirectory()) {
                // Subdirectories and other non-file entries are left out.
                File[] files = wallpaperDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile();
                    }
                });
                wpFiles.addAll(Arrays.asList(files));
            }

            if (exWpDir.exists() && exWpDir.isDirectory()) {
                File[] files = exWpDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile();
                    }
                });
                wpFiles.addAll(Arrays.asList(files));
            }

            // Also reached when both directories exist but hold no regular files.
            if ((wpFiles == null) || (wpFiles.size() == 0)) {
                ToastUtil.showToast(this, R.string.local_not_have_wallpaper_please_download);
            } else {
                // With a single file the toast warns, but that file is still set.
                if (wpFiles.size() == 1) {
                    ToastUtil.showToast(this, R.string.local_noly_have_one_wallpaper);
                }
                WpRandomSetWallpaperTask task = new WpRandomSetWallpaperTask(this, wpFiles.toArray());
                task.start();
            }
        }
    }

    /**
     * NEXT_ONEKEY_WALLPAPER is read as one of four states: null (nothing downloaded),
     * "downloading", "faild" or a file path. CATEGORY_ID holds the selected category ids.
     */
    private void oneKeyFromOnline() {
        LogUtil.i(tag, "WpOnkey online ===== " + this);
        final String wallpaperPath = PrefUtil.getString(WpOnekeyChangeActivity.this, "NEXT_ONEKEY_WALLPAPER", null);
        String selectedCategory = PrefUtil.getString(WpOnekeyChangeActivity.this, "CATEGORY_ID", null);
        LogUtil.i(tag, "wallpaperPath = " + wallpaperPath);
        LogUtil.i(tag, "selectedCategory = " + selectedCategory);
        // With no stored category ids, the categories are updated first and any download is
        // started from the success callback.
        if (TextUtils.isEmpty(selectedCategory)) {
            //分类数据还没更新
            final WpCategoryUpdateTask task = new WpCategoryUpdateTask(WpOnekeyChangeActivity.this);
            task.setSuccessListener(new WpCategoryUpdateTask.RequestSuccessListener() {
                @Override
                public void success(List<CategoryBean> categoryBeans, List<CategoryBean> selected) {
                    if (selected != null) {
                        String selectedCategory = "";
                        // Ids are joined with a trailing comma; for example, ids 3 and 7 give
                        // "3,7,".
                        for (CategoryBean bean : selected) {
                            selectedCategory += bean.id + ",";
                        }
                        PrefUtil.putString(WpOnekeyChangeActivity.this, "CATEGORY_ID", selectedCategory);
                        LogUtil.i(tag, "selectedCategory = " + selectedCategory + " wallpapaerPath = " + wallpaperPath);

                        // Requests download-and-set only when no wallpaper path was stored and at
                        // least one category is selected. wallpaperPath is the value read before
                        // the update started.
                        if ((wallpaperPath == null) && (!TextUtils.isEmpty(selectedCategory))) {
                            //分类更新成功没有下载壁纸
                            CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
                        }
                    }
                }
            });
            task.execute();
            // The wait toast is shown once execute returns, not when the update finishes.
            ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.update_category_please_wait);
        } else {
            if (wallpaperPath == null) {
                ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.download_wallpaper_please_wait);
                //下载并设置壁纸图片
                CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
            } else if (wallpaperPath.equalsIgnoreCase("downloading")) {
                ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.download_wallpaper_please_wait);
                // Marks that the wallpaper still needs setting while the download runs.
                PrefUtil.putBoolean(WpOnekeyChangeActivity.this, "ONEKEY_WALLPAPER_NEED_SETTING", true);
                String timerKey = "key_one_keychange_downloading_time";
                // Throttles repeated requests. The first click during a download only records the
                // time. A click within 10 seconds of the recorded time only shows the toast. A
                // click 12 seconds later resets the time and broadcasts download-and-set again.
                long previousClickTime = PrefUtil.getLong(WpOnekeyChangeActivity.this, timerKey, -1);
                if (previousClickTime == -1) {
                    PrefUtil.putLong(WpOnekeyChangeActivity.this, timerKey, System.currentTimeMillis());
                } else {
                    if ((System.currentTimeMillis() - previousClickTime) > 10 * 1000) {
                        PrefUtil.putLong(WpOnekeyChangeActivity.this, timerKey, System.currentTimeMillis());
                        ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.download_wallpaper_please_wait);
                        //下载并设置壁纸图片
                        CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
                    }
                }
            } else {
                // A "faild" marker triggers another download-and-set request.
                if (wallpaperPath.equalsIgnoreCase("faild")) {
                    ToastUtil.showToast(WpOnekeyChangeActivity.this, R.string.download_wallpaper_please_wait);
                    //再次下载壁纸图片
                    CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
                } else {
                    // If the stored path is the wallpaper already applied, a new one is downloaded
                    // and set instead of reapplying it.
                    if (previous.equalsIgnoreCase(wallpaperPath)) {
                        //下载并设置壁纸图片
                        CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET");
                    } else {
                        // Applies the stored file now, then asks for the next wallpaper to be
                        // downloaded ahead of time.
                        File[] files = new File[] { new File(wallpaperPath) };
                        WpRandomSetWallpaperTask task = new WpRandomSetWallpaperTask(WpOnekeyChangeActivity.this, files);
                        task.start();

                        //下载壁纸图片
                        CtxUtil.sendBroadcast(WpOnekeyChangeActivity.this, "Picasso_ACTION_ONEKEY_DOWNLOAD");
                    }
                    // Remembered for both branches, so the next call can spot the same path.
                    previous = wallpaperPath;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity; the event is still passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
