package com.ixdetro.picasso.view.wallpaper.portrait;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.picasso.view.wallpaper.WpAsyncFileDownloadHandler;
import com.ixdetro.picasso.view.wallpaper.WpLockPreviewActivity;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

public class PortraitWpDetailBottomBar extends LinearLayout implements View.OnClickListener {
    private static final String tag = PortraitWpDetailBottomBar.class.getSimpleName();
    /**
     * Wallpaper the bar acts on. Only setItem assigns it, and every action and public method reads
     * it without a null check, so setItem must run before any click or call.
     */
    private PortraitWpBean mItem;
    private ImageView mShare;
    private Button mSetWP;
    private Button mSetLw;
    private ImageButton mDown;
    /**
     * Called from downloadSuccess without a null check, so setFinishListener must be called before
     * any permanent download completes.
     */
    private DownLoadFinishListener mDownloadFinishListener;
    /**
     * Optional hook. onClick calls it after a set or download action, and only for a logged-in
     * user whose per-uid preference flag is true.
     */
    private OnDownloadClickListener mDownloadClickListener;
    /**
     * Created in initView and used only by the Samsung branch of setLockWallapper.
     */
    private WpLockScreenWallpaper mLockScreenWallpaper;
    /**
     * 仅仅下载图片，用于设置壁纸 是否弹出 图片下载完成
     */
    private boolean isOnlyDownloadWp = true;
    /**
     * True from the handler's onStart until its onFinish or a user cancel. While it is true,
     * downloadImage refuses to start another request and shows a wait toast instead.
     */
    private boolean isDownloading = false;

    public PortraitWpDetailBottomBar(Context context) {
        super(context);
    }

    public PortraitWpDetailBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public PortraitWpDetailBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDownloadClickListener(OnDownloadClickListener downloadClickListener){
        this.mDownloadClickListener = downloadClickListener;
    }
    /**
     * The callback receives the bar itself, not the button that was clicked.
     */
    public interface OnDownloadClickListener{
        void onDownload(View v);
    }

    public void setFinishListener(DownLoadFinishListener mFinishListener) {
        this.mDownloadFinishListener = mFinishListener;
    }

    /**
     * Views are looked up only here, after inflation, so the bar works only when inflated from a
     * layout holding the four button ids; if it is built in code, the view fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setItem(PortraitWpBean item) {
        mItem = item;
        updateData();
    }

    private void initView() {
        mShare = (ImageView) findViewById(R.id.detail_bottom_share_iv);
        mSetWP = (Button) findViewById(R.id.set_wp_btn);
        mSetLw = (Button) findViewById(R.id.set_sl_btn);
        mDown = (ImageButton) findViewById(R.id.down_btn);
        mShare.setOnClickListener(this);
        mSetWP.setOnClickListener(this);
        mSetLw.setOnClickListener(this);
        mDown.setOnClickListener(this);
        mLockScreenWallpaper = new WpLockScreenWallpaper(getContext());


    }

    private void updateData() {
    }

    @Override
    public void onClick(final View v) {
        // Every action button goes through the user protocol. While the protocol still has to be
        // shown, the click is deferred and replayed through onClick with the same view once the
        // user accepts; a rejection just drops the click.
        if ((v.getId() == R.id.set_wp_btn ||
                v.getId() == R.id.down_btn ||
                v.getId() == R.id.set_sl_btn ||
                v.getId() == R.id.detail_bottom_share_iv)
                && AcceptUserProtocol.needShowUserProtocol(getContext())) {
            AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                @Override
                public void accept() {
                    LogUtil.i(tag, "accepted");
                    onClick(v);
                }

                @Override
                public void reject() {
                    LogUtil.i(tag, "rejected");
                }
            });
            return;
        }
        boolean isClickDown = false;
        switch (v.getId()) {
            case R.id.set_wp_btn:
                PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setwp", "portraitwp");
                AnalysisUtil.event("set_wallpaper_online", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((PortraitWpBean) mItem).id);
                setWallpaper();
                isClickDown = true;
                break;
            case R.id.detail_bottom_share_iv:
                PageAnaUtil.handleDetail(v.getContext(), "wpdetail_share", "portraitwp");
                initShareMenu();
                break;
            case R.id.down_btn: // 下载
                PageAnaUtil.handleDetail(v.getContext(), "wpdetail_download", "portraitwp");
                AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((PortraitWpBean) mItem).id);
                if (mItem.isCopyright) {
                    ToastUtil.showToast(v.getContext(), R.string.copyright_image_canot_download);
                } else {
                    downloadImage(null, false);
                    isClickDown = true;
                }
                break;
            case R.id.set_sl_btn:
                PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setlockwp", "portraitwp");
                setLockWallpaper();
                isClickDown = true;
                break;
            default:
                break;
        }
        // The preference is read with the login uid string as its key and defaults to false, so
        // the hook fires only once that flag has been stored as true for this user.
        if (isClickDown && UserUtil.isLogin() &&
                PrefUtil.getBoolean(getContext(), UserUtil.getLoginUid(getContext(), ""), false)
                && mDownloadClickListener != null) {
            mDownloadClickListener.onDownload(this);
        }
    }

    private void initShareMenu() {
        String shareTitle = "安卓壁纸";
        String shareDescription = "我在@安卓壁纸 #发现美图#, 还有海量壁纸等你拿。快来看看，点我点我！";
        ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.getImageURL(), shareTitle, shareDescription);
    }

    /**
     * Resolves the image in three steps. If portraitWpExists reports it saved, only a toast is
     * shown and listener is never called. If a temp copy exists, it is either handed to listener
     * (isTemp) or promoted to the permanent path and recorded. Otherwise a GET is started, unless
     * one is already running. With isTemp true the result stays at the temporary preview path and
     * is not recorded in the album.
     */
    public void downloadImage(WpDownloadFileTask.DownloadListener listener, boolean isTemp) {
        String id = ((PortraitWpBean) mItem).id;
        File fileDown = new File(getImageFilePath());
        File fileTemp = new File(getTempImageFilePath());
        if (PortraitWpWallpaperUtil.portraitWpExists(getContext(), id)) {
            ToastUtil.showToast(getContext(), R.string.file_exist);
        } else if (fileTemp.exists()) {
            if (isTemp) {
                if (listener != null) {
                    listener.downloadFinish(getTempImageFilePath());
                }
            } else {
                // Promoting the temp copy avoids a second fetch. For example, after
                // previewWallpaper has fetched the temp file, pressing download renames that file
                // and records it instead of requesting the URL again.
                fileTemp.renameTo(fileDown);
                if (isOnlyDownloadWp) {
                    ToastUtil.showToast(getContext(), R.string.wp_down_succ);
                }
                downloadSuccess(id);
                mItem.filePath = getImageFilePath();
                if (listener != null) {
                    listener.downloadFinish(getImageFilePath());
                }
            }
        } else {
            LogUtil.i(this, "wallpaper url = " + getWallpaperURL());
            // Only one request runs at a time. A call made while one is active shows a wait toast,
            // and that call's listener is never invoked.
            if (isDownloading) {
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
            } else {
                // The handler receives the response into the chosen target file and resumes the
                // caller through listener.
                File file = new File(isTemp ? getTempImageFilePath() : getImageFilePath());
                HttpClientSingleton.getInstance().get(getContext(), getWallpaperURL(),
                        new FileAsyncHttpResponseHandler(getContext(), file, listener, isTemp,
                                getWallpaperURL()));
            }
        }
    }

    /**
     * Records the saved file in the system album. If the database insert fails, a toast reports
     * it, but the finish listener and the success toast still run.
     */
    private void downloadSuccess(String id) {
        try {
            SystemAlbumDb.insertAlbumDb(getContext(), id, getImageFilePath());
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
        }
        mDownloadFinishListener.onFinish();
        if (isOnlyDownloadWp) {
            ToastUtil.showToast(getContext(), R.string.wp_down_succ);
        }
    }

    private String getWallpaperURL() {
        // Passes the display width and height to the item's getWpUrl, so the requested URL depends
        // on the device's screen size.
        String url = mItem.getWpUrl(getContext(), DeviceUtil.getDisplayW(getContext()),
                DeviceUtil.getDisplayH(getContext()));
        return url;
    }

    public String getImageFilePath() {
        // Both paths are built from the item id, which lets downloadImage find a copy saved or
        // previewed earlier for the same wallpaper.
        return PortraitWpWallpaperUtil.getPortraitWpPath(getContext(), ((PortraitWpBean) mItem).id);
    }

    public String getTempImageFilePath() {
        return WpWallpaperUtil.getTempWpPreviewPath(getContext(), ((PortraitWpBean) mItem).id);
    }

    /**
     * 设置锁屏壁纸：图片不存在时先下载，然后跳转到预览页面
     */
    private void setLockWallpaper() {
        String path;
        if (mItem.isCopyright) {
            path = getTempImageFilePath();
        } else {
            path = getImageFilePath();
        }
        File file = new File(path);
        if (file.exists()) {
            setLockWallpaperForCustom(path);
        } else {
            // Cleared so the download does not announce a finished save while the lock-screen flow
            // is still running.
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String path) {
                    setLockWallpaperForCustom(path);
                }
            }, mItem.isCopyright);
        }
    }

    private void setLockWallpaperForCustom(String filePath) {
        AnalysisUtil.event("sl_set_custom_click", PortraitWpBean.getMetaInfo().module,
                AnalysisKey.URL_DETAIL, ((PortraitWpBean) mItem).id);
        // The item travels serialized under the key "key", with filePath set to the local file.
        Intent intent = new Intent(getContext(), PortraitWpLockPreviewActivity.class);
        Bundle bundle = new Bundle();
        mItem.filePath = filePath;
        bundle.putSerializable("key", mItem);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * On devices whose brand matches "samsung" (ignoring case), the lock wallpaper is set directly
     * from path. Other devices open WpLockPreviewActivity with filePath set to the permanent image
     * path, not to path.
     */
    private void setLockWallapper(String path) {
        AnalysisUtil.event("sl_set_click", PortraitWpBean.getMetaInfo().module,
                AnalysisKey.URL_DETAIL, ((PortraitWpBean) mItem).id);
        if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
            mLockScreenWallpaper.setLockWallaper(path);
        } else {
            Intent intent = new Intent(getContext(), WpLockPreviewActivity.class);
            Bundle bundle = new Bundle();
            mItem.filePath = getImageFilePath();
            bundle.putSerializable("key", mItem);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * Uses the same path choice as setLockWallpaper. A null path from the download listener is
     * skipped, so no wallpaper task runs.
     */
    private void setWallpaper() {
        String path;
        if (mItem.isCopyright) {
            path = getTempImageFilePath();
        } else {
            path = getImageFilePath();
        }
        File file = new File(path);
        if (file.exists()) {
            setWallpaperWithFileExists(path);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String path) {
                    if (path != null) {
                        setWallpaperWithFileExists(path);
                    }
                }
            }, mItem.isCopyright);
        }
    }

    private void setGeneralWallpaper() {
        String path = getImageFilePath();
        File file = new File(path);
        if (file.exists()) {
            setWallpaperWithFileExists(path);
        } else {
            isOnlyDownloadWp = false;
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String path) {
                    if (path != null) {
                        setWallpaperWithFileExists(path);
                    }
                }
            }, false);
        }

    }

    /**
     * 判断 PC Page 模式 来设置壁纸
     */
    private void setWallpaperWithFileExists(String path) {
        // Orientation and vendor are read once, before the task runs, and reused in onPostExecute
        // to pick the toast text.
        final boolean isVerticalScreen = WpDisplayUtil.getInstance(getContext())
                .isVerticalScreen(getContext());
        final boolean isHuawei = WpDisplayUtil.isHuawei();
        // Runs on the shared thread-pool executor, so the task does not queue behind serially
        // executed async tasks.
        new WpSetWallpaperTask(getContext(), path, isHuawei) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Turns success toasts back on for later plain downloads, whatever the result,
                // because the set actions clear the flag before they download.
                isOnlyDownloadWp = true;
                if (result) {
                    String successMsg = PortraitWpDetailBottomBar.this.getResources()
                            .getString(R.string.set_wallpaper_success);
                    // On devices that are neither in vertical mode nor Huawei, the toast adds a
                    // note that the wallpaper mode was switched to portrait and can be changed
                    // back to scrolling in the system wallpaper settings.
                    if (!isVerticalScreen && !isHuawei) {
                        successMsg += ",壁纸模式已切换为竖屏，可在系统“桌面壁纸”中手动设置滚屏/竖屏";
                    }
                    ToastUtil.showLongTimeToast(mContext, successMsg);
                } else {
                    ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
                }
            }
        }.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 预览 壁纸
     */
    public void previewWallpaper(final String path) {
        // Uses the same protocol gate as onClick and replays this call with the same path on
        // accept. An existing file opens PortraitWpPreviewImgActivity directly. Otherwise the
        // image is fetched to the temp path, and once that file exists previewWallpaper runs again
        // with the downloaded path, which now takes the first branch.
        if (AcceptUserProtocol.needShowUserProtocol(getContext())) {
            AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
                @Override
                public void accept() {
                    LogUtil.i(tag, "accept ");
                    previewWallpaper(path);
                }

                @Override
                public void reject() {
                    LogUtil.i(tag, "rejected");
                }
            });
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            mItem.filePath = path;
            Intent intent = new Intent(getContext(), PortraitWpPreviewImgActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("key", mItem);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        } else {
            downloadImage(new WpDownloadFileTask.DownloadListener() {
                @Override
                public void downloadFinish(String path) {
                    File file = new File(path);
                    if (file.exists()) {
                        previewWallpaper(path);
                    }
                }
            }, true);
        }
    }

    /**
     * Per-request handler that receives the response as a file, shows the progress dialog, keeps
     * the shared isDownloading flag and resumes the caller's listener. isTemp decides whether a
     * success is recorded through downloadSuccess; downloadUrl is used only for failure analytics.
     */
    private class FileAsyncHttpResponseHandler extends
            WpAsyncFileDownloadHandler {
        protected WpDownloadFileTask.DownloadListener listener;
        private boolean isTemp = false;
        private String downloadUrl;

        public FileAsyncHttpResponseHandler(Context context, File file) {
            super(context, file);
        }

        public FileAsyncHttpResponseHandler(Context context, File file,
                WpDownloadFileTask.DownloadListener listener, boolean isTemp) {
            super(context, file);
            this.listener = listener;
            this.isTemp = isTemp;
        }

        public FileAsyncHttpResponseHandler(Context context, File file,
                WpDownloadFileTask.DownloadListener listener, boolean isTemp, String url) {
            super(context, file);
            this.listener = listener;
            this.isTemp = isTemp;
            this.downloadUrl = url;
        }

        public FileAsyncHttpResponseHandler(Context context, String key) {
            super(context, key);
        }

        @Override
        public void onStart() {
            super.onStart();
            isDownloading = true;
            // A listener means another action is waiting for the file, so a non-cancelable
            // progress dialog with a cancel button is shown. A plain download gets only a toast.
            if (listener != null) {
                final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(PortraitWpDetailBottomBar.this.getContext());
                String message = PortraitWpDetailBottomBar.this.getContext().getResources().getString(R.string.image_loading);
                builder.setProgress(message, 0);
                builder.setIsProgressDialog(true);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel asks the base handler to interrupt the request and clears
                        // isDownloading at once, so a new download can start.
                        sendInterruptMessage();
                        ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.download_cancel);
                        isDownloading = false;
                    }
                });
                checkoutDialogException(builder);
            } else {
                ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.downloading_wait);
            }
        }

        private void checkoutDialogException(CustomAlertDialog.Builder builder) {
            // If showing the dialog throws OutOfMemoryError (handled after a gc) or
            // InflateException, one more attempt is made through checkDialogShow; any other
            // throwable propagates.
            try {
                wpDownloadingDialog = builder.show();
            } catch (OutOfMemoryError outOfMemoryError) {
                outOfMemoryError.printStackTrace();
                LogUtil.i(this, "start gc");
                // 内存溢出，取消dialog显示，但这时候加载还没有结束
                System.gc();
                LogUtil.i(this, "start gc end");
                checkDialogShow(builder);
            } catch (InflateException inflateException) {
                inflateException.printStackTrace();
                checkDialogShow(builder);
            }
        }

        private void checkDialogShow(CustomAlertDialog.Builder builder) {
            try {
                // Shows the dialog only if none is already up. A further failure is logged to
                // crash reporting and replaced by a wait toast, and the request goes on without a
                // dialog.
                if (wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()) {
                    wpDownloadingDialog = builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            } catch (Error error) {
                error.printStackTrace();
                ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(error);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable e, File response) {
            super.onFailure(statusCode, headers, e, response);
            // Reporting is wrapped so that a failure there cannot escape the callback; for
            // example, a null throwable makes getClass throw, and the catch absorbs it.
            try {
                AnalysisUtil.AnalysisHttpException(mContext, "pre_image_timeout", downloadUrl, statusCode, e.getClass().getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            // When the base handler's cancelDownload flag is set, a late success is ignored: the
            // listener is not called and nothing is recorded.
            if (cancelDownload) {
                return;
            }
            String path = file.getAbsolutePath();
            // A missing file counts as a failure. The listener is not called, so the waiting
            // action stops here.
            if (!FileUtil.isFileExists(path)) {
                ToastUtil.showToast(PortraitWpDetailBottomBar.this.getContext(), R.string.wp_down_failed);
                // 统计wp_download_failed
                analyDownloadFail(statusCode, headers);
                CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
                return;
            }
            if (listener != null) {
                // The listener runs before downloadSuccess, so, for example, a wallpaper set
                // starts before the album insert and the finish callback.
                listener.downloadFinish(path);
            }
            if (!isTemp) {
                downloadSuccess(((PortraitWpBean) mItem).id);
            }

        }

        /**
         * 统计下载失败日志
         */
        private void analyDownloadFail(int statusCode, Header[] headers) {
            // Only the first Content-Length header is checked; the method returns right after it.
            // For example, "Content-Length: 0" logs and reports both events, while
            // "Content-Length: 1024" reports nothing. A non-numeric value throws
            // NumberFormatException, which the outer catch absorbs, and null headers report
            // nothing.
            try {
                if (headers != null) {
                    for (Header header : headers) {
                        // 图片大小为0的问题
                        if (header.getName().equalsIgnoreCase("Content-Length")) {
                            int size = Integer.parseInt(header.getValue());
                            if (size <= 0) {
                                LogUtil.i("WpDetailBottomBar", "content-length = " + header.getValue());
                                AnalysisUtil.eventHasXd("wp_download_failed", Arrays.toString(headers), "", downloadUrl);
                                AnalysisUtil.AnalysisHttpException(mContext, "wp_download_contentlength_error",
                                        downloadUrl, statusCode, null);
                            }
                            return;
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // Ends the request: any dialog still showing is dismissed and isDownloading is
            // cleared, so downloadImage accepts new requests again.
            super.onFinish();
            if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
                wpDownloadingDialog.dismiss();
            }
            isDownloading = false;
        }
    }

}
