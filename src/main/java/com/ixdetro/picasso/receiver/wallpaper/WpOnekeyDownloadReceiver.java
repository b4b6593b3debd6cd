/*
 * Downloads the next wallpaper on a background thread when a one-key broadcast arrives, and can
 * also apply it. The thread asks WpOnekeyURLUtil for a URL in the saved category, derives an image
 * id from the URL, downloads to the path WpWallpaperUtil gives for that id, and records the file
 * in SystemAlbumDb. Progress is published through the NEXT_ONEKEY_WALLPAPER preference:
 * "downloading" while working, "faild" on failure, the saved path when the file is kept for later,
 * and null when no URL was found or the wallpaper was applied. Threads lock on the receiver class,
 * so one download runs at a time.
 */
package com.ixdetro.picasso.receiver.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixdetro.picasso.model.bean.wallpaper.WpImageRequestParameterBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.wallpaper.WpOnekeyURLUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.StrUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class WpOnekeyDownloadReceiver extends BroadcastReceiver {

    public static final String ACTION_ONEKEY_DOWNLOAD_AND_SET = "Picasso_ACTION_ONEKEY_DOWNLOAD_AND_SET";//一键下载设置
    public static final String ACTION_ONEKEY_DOWNLOAD = "Picasso_ACTION_ONEKEY_DOWNLOAD";//一键下载
    public final String tag = WpOnekeyDownloadReceiver.class.getSimpleName();
    /**
     * Once the download-and-set action sets this to true, nothing sets it back to false on the
     * same receiver instance.
     */
    private boolean mSetWallpaper = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(tag, "onreceiver --- " + intent.getAction());
        String act = intent.getAction();

        // Any other action, including ACTION_ONEKEY_DOWNLOAD, still starts a download; only the
        // flag passed to the thread differs.
        if (ACTION_ONEKEY_DOWNLOAD_AND_SET.equals(act)) {

            mSetWallpaper = true;

        }

        /*
         * 开始下载壁纸
         */
        DownloadWallpaperThread downloadWallpaperThread = new DownloadWallpaperThread(context, mSetWallpaper);
        downloadWallpaperThread.start();

    }

    /**
     * Keeps its own copy of the set flag, so later changes to the receiver's field do not affect a
     * running thread.
     */
    private class DownloadWallpaperThread extends Thread {

        private String mWallpaperURL;
        private Context mContext;
        private boolean mSetWallpaper;

        public DownloadWallpaperThread(Context ctx, boolean mSetWallpaper) {

            this.mContext = ctx;
            this.mSetWallpaper = mSetWallpaper;

        }

        /**
         * 获取壁纸的URL
         */
        private String getWallpaperURL() {
            // Returns null when no category has been saved or the lookup throws; run then clears
            // the status and stops.
            String result = null;
            String categoryId = PrefUtil.getString(mContext, "CATEGORY_ID", null);
            if (categoryId != null) {

                try {

                    // Requests twice the display width, paired with the plain display height.
                    result = WpOnekeyURLUtil.getNextWallpaperURL(mContext, DeviceUtil.getDisplayW(mContext) * 2, DeviceUtil.getDisplayH(mContext), categoryId);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            return result;

        }

        private String getSaveFileId(String wpUrl) {

            WpImageRequestParameterBean paramterBean = new WpImageRequestParameterBean(wpUrl, false, ".jpg", null);
            LogUtil.i("Receive", "wallpaper url = " + wpUrl + " suffix = " + paramterBean.getSuffix());
            // The id is extracted from the URL with the bean's pattern and also determines the
            // saved file's path.
            String imageId = StrUtil.getMatcger(paramterBean.getMatcher(), wpUrl);
            LogUtil.i("Receive", " iamge id = " + imageId);

            return imageId;
        }

        /**
         * 保存壁纸当前状态
         */

        private void setWallpaperStatus(Context ctx, String status) {

            PrefUtil.putString(ctx, "NEXT_ONEKEY_WALLPAPER", status);
            LogUtil.i(tag, "onReceive", "status:" + status);
        }

        @Override
        public void run() {
            super.run();
            // Locking on the class object rather than on this thread makes downloads from separate
            // broadcasts run one after another.
            synchronized (WpOnekeyDownloadReceiver.class) {

                mWallpaperURL = getWallpaperURL();

                if (mWallpaperURL == null) {
                    setWallpaperStatus(mContext, null);
                    return;
                }


                try {

                    // 正在下载该壁纸的状态

                    setWallpaperStatus(mContext, "downloading");

                    String imageId = getSaveFileId(mWallpaperURL);
                    String saveFilePath = WpWallpaperUtil.getWpPath(mContext, imageId);


                    // A null result makes the File constructor throw NullPointerException, which
                    // the outer catch turns into the "faild" status.
                    saveFilePath = NetUtil.downloadFileToPath(mContext, mWallpaperURL, saveFilePath);
                    File saveFile = new File(saveFilePath);
                    if (saveFilePath == null || !saveFile.exists()) {

                        setWallpaperStatus(mContext, "faild");
                        return;

                    }

                    // A failed album insert only shows a toast; the downloaded file is still used
                    // below.
                    try {

                        SystemAlbumDb.insertAlbumDb(mContext, imageId, saveFilePath);

                    } catch (Exception e) {

                        e.printStackTrace();
                        ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);

                    }

                    String ONEKEY_WALLPAPER_NEED_SETTING = "ONEKEY_WALLPAPER_NEED_SETTING";
                    boolean needSetWallpaper = PrefUtil.getBoolean(mContext, ONEKEY_WALLPAPER_NEED_SETTING, false);

                    // A pending request stored in the preference also forces setting, and it is
                    // cleared below so it applies to a single download.
                    mSetWallpaper = mSetWallpaper || needSetWallpaper;

                    if (mSetWallpaper) {   //设置壁纸


                        if (needSetWallpaper)
                            PrefUtil.putBoolean(mContext, ONEKEY_WALLPAPER_NEED_SETTING, false);

                        // The status is cleared rather than set to the path, since this file is
                        // applied at once instead of being kept for later.
                        setWallpaperStatus(mContext, null);
                        WpWallpaperUtil.setWallpaper(mContext, saveFilePath);

                        // Announces completion with ACTION_ONEKEY_DOWNLOAD only after the
                        // wallpaper has been set.
                        CtxUtil.sendBroadcast(mContext, ACTION_ONEKEY_DOWNLOAD);


                    } else {

                        // 下载成功 将存储路径写入配置文件

                        if (saveFilePath != null && saveFile.exists())
                            setWallpaperStatus(mContext, saveFilePath);
                        else
                            setWallpaperStatus(mContext, "faild");

                    }


                } catch (Exception e) {

                    e.printStackTrace();
                    setWallpaperStatus(mContext, "faild");

                }
            }
        }

    }


}
