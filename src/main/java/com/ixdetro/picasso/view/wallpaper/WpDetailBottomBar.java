/*
 * Drives the bottom action bar of a wallpaper detail screen, which lets the user share the current
 * wallpaper, download it, set it as the home wallpaper or open a lock-screen preview. Each click
 * first passes a user-protocol gate, then fires analytics, then runs its action. Actions that need
 * the image look for a local file first; otherwise they fetch it over HTTP into a permanent or
 * temporary path and continue from a listener callback. The inner response handler owns the shared
 * isDownloading flag and the progress dialog, and reports success back through downloadSuccess.
 * setItem must be called before any click, and the child views are bound in onFinishInflate, so
 * the bar has to be inflated from a layout that holds those ids.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadBytesTask;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperWithBytesTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

public class WpDetailBottomBar extends LinearLayout implements View.OnClickListener {

	private static final String tag = WpDetailBottomBar.class.getSimpleName();
	
	private ImageButton mDown;
	private Button mSetWP;
	private Button mSetLw;
	private ImageView mShare;
	/**
	 * True while a download is a plain download, so success toasts are shown. The set-wallpaper
	 * and lock-screen flows set it false before downloading, and only WpSetWallpaperTask's
	 * post-execute sets it back to true.
	 */
	private boolean isOnlyDownloadWp = true;
	/**
	 * Set in the handler's onStart and cleared in onFinish or by the dialog's cancel button. While
	 * it is true, downloadImage refuses to start a second request.
	 */
	private boolean isDownloading = false;
	
	/**
	 * Every action reads this, so it must be set through setItem before the user can click.
	 */
	private WpBean mItem;
	
	/**
	 * Notified after a set, download or lock-screen click, but only when the logged-in user has a
	 * stored true flag.
	 */
	private OnDownloadClickListener mDownloadClickListener;
	/**
	 * Called from downloadSuccess without a null check, so it must be set before any non-temporary
	 * download completes.
	 */
	private DownLoadFinishListener mDownloadFinishListener;
	private WpLockScreenWallpaper mLockScreenWallpaper;
	
	public interface OnDownloadClickListener{
		public void onDownload(View v);
	}

	public WpDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WpDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WpDetailBottomBar(Context context) {
		super(context);
	}
	
	public void setDownloadClickListener(OnDownloadClickListener downloadClickListener){
		mDownloadClickListener = downloadClickListener;
	}
	
	public void setFinishListener(DownLoadFinishListener mFinishListener){
		this.mDownloadFinishListener = mFinishListener;
	}
	
	/**
	 * The child views exist only once inflation is done, so they are looked up and wired here
	 * rather than in the constructors.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}
	
	public void setItem(WpBean item) {
		mItem = item;
		updateData();
	}
	
	private void initView(){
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
	
	private void updateData(){
		
	}
	
	/**
	 * Asks for twice the display width at the display height. For example, a 1080x1920 screen
	 * requests 2160x1920.
	 */
	private String getWallpaperURL(){
		String wpurl = mItem.getWpUrl(getContext(), DeviceUtil.getDisplayW(getContext())*2,
				DeviceUtil.getDisplayH(getContext()));
		return wpurl;
	}

	@Override
	public void onClick(View v) {
		LogUtil.i( tag, "onClick v = " + v);

		// All four registered buttons go through this gate. On accept the same view is replayed
		// through onClick. On reject nothing runs, so the click is dropped.
		if((v.getId() == R.id.set_wp_btn ||
				v.getId() == R.id.down_btn ||
				v.getId() == R.id.set_sl_btn ||
				v.getId() == R.id.detail_bottom_share_iv)
				&& AcceptUserProtocol.needShowUserProtocol(getContext())){
			
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
				
				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
				
				@Override
				public void accept() {
					LogUtil.i(tag, "accept ");
					onClick(v);
				}
			});
		
		}else{

		    // Set for set-wallpaper, download and lock-screen, but not share. It decides whether
		    // the favourite check below runs.
		    boolean shouldFav = false;
            switch (v.getId()) {
    		case R.id.set_wp_btn:
    			AnalysisUtil.event("set_wallpaper_online", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
    			PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setwp", "wallpaper");
    			setWallpaper();
    			shouldFav = true;
    			break;
    		case R.id.down_btn:
    			AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
    			PageAnaUtil.handleDetail(v.getContext(), "wpdetail_download", "wallpaper");
    			if (mItem.isCopyright) {
    				ToastUtil.showToast(v.getContext(), R.string.copyright_image_canot_download);
    				return;
				}
    			downloadImage(null, false);
    			shouldFav = true;
    			
    			break;
    		case R.id.set_sl_btn:
    		    PageAnaUtil.handleDetail(v.getContext(), "wpdetail_setlockwp", "wallpaper");
    			setLockWallpaper();
    			shouldFav = true;
    			break;
    		case R.id.detail_bottom_share_iv:
    			PageAnaUtil.handleDetail(v.getContext(), "wpdetail_share", "wallpaper");
    			initShareMenu();
    			break;
            }
            
            // 判断是否登录，已经登录的情况下查看是否收藏过。
            if (shouldFav && UserUtil.isLogin()) {
                // The preference key is the login uid, falling back to an empty string. The flag
                // defaults to false when it is missing.
                String key = UserUtil.getLoginUid(getContext(), "");
                boolean isFav = PrefUtil.getBoolean(getContext(), key, false);
                if (isFav && mDownloadClickListener!=null) {
                    mDownloadClickListener.onDownload(this);
                }
            }
		}
	}
	
	private void initShareMenu(){
		String title = "安卓壁纸";
		String desc = "我在@安卓壁纸 #发现美图#, 还有海量壁纸等你拿。快来看看，点我点我！";
		ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.getImageURL(), title, desc);
	}
	
	/**
	 * Checks three cases in order. If the wallpaper is already registered, it only shows a toast
	 * and never calls the listener. If a temporary copy exists, a temporary request gets that path
	 * directly; otherwise the copy is renamed into the permanent path and recorded. Only when
	 * neither exists does it go to the network, and only if no download is running. isTemp picks
	 * the save path and tells the handler not to record the result.
	 */
	public void downloadImage(WpDownloadFileTask.DownloadListener listener, boolean isTemp){
		String imageID = mItem.id;
		File downloadFile = new File(getImageFilePath());
		File tempFile = new File(getTempImageFilePath());
		if(WpWallpaperUtil.wpExists(getContext(), imageID)) {
			ToastUtil.showToast(getContext(), R.string.file_exist);
		}else if (tempFile.exists()) {
			if (isTemp) {
				if (listener != null) {
					listener.downloadFinish(getTempImageFilePath());
				}
			}else{
				// Moves the cached preview copy into the permanent location instead of downloading
				// the image again.
				tempFile.renameTo(downloadFile);
				if(isOnlyDownloadWp){
					ToastUtil.showToast(getContext(), R.string.wp_down_succ);
				}
				
				downloadSuccess(imageID);
				mItem.filePath = getImageFilePath();
				if (listener != null) {
					listener.downloadFinish(getImageFilePath());
				}
			}
		}else{
			LogUtil.i( this, "wallpaper url = " + getWallpaperURL());
			if (isDownloading) {
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
			}else{
                File saveFile = new File(isTemp ? getTempImageFilePath() : getImageFilePath());
                // The URL is rebuilt for the request and again for the handler, which keeps it
                // only for failure analytics.
                HttpClientSingleton.getInstance().get(getContext(), getWallpaperURL(),
                    new FileAsyncHttpResponseHandler(getContext(), saveFile, listener, isTemp, getWallpaperURL()));
			}
		}
	}
	
	/**
	 * A failed album insert shows an error toast but still notifies the finish listener.
	 */
	private void downloadSuccess(String imageID){
		try {
			SystemAlbumDb.insertAlbumDb(getContext(),imageID , getImageFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
		}
		mDownloadFinishListener.onFinish();
		if (isOnlyDownloadWp) {
			ToastUtil.showToast(getContext(), R.string.wp_down_succ);
		}
	}
	
	/**
	 * Both paths are keyed by the item id, so the same wallpaper always maps to the same files.
	 */
	public String getTempImageFilePath(){
		return WpWallpaperUtil.getTempWpPreviewPath(getContext(), mItem.id);
	}
	
	public String getImageFilePath(){
		return WpWallpaperUtil.getWpPath(getContext(),mItem.id);
	}
	
	private void setLockWallpaper(){
		String filePath = "";
		if(mItem.isCopyright){
			filePath = getTempImageFilePath();
		}else{
			filePath = getImageFilePath();
		}
		final File file = new File(filePath);
		if (file.exists()) {
			setLockWallpaperForCustom(filePath);
		} else {
			isOnlyDownloadWp = false;
			
			downloadImage(new WpDownloadFileTask.DownloadListener() {
				
				@Override
				public void downloadFinish(String filePath) {
					setLockWallpaperForCustom(filePath);
				}
			}, mItem.isCopyright);
		}
	}
	
	/**
	 * The path is written onto mItem before it is serialized under "key", so the preview activity
	 * receives it inside the bean.
	 */
	private void setLockWallpaperForCustom(String filePath){
		AnalysisUtil.event("sl_set_custom_click", WpBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
		Intent intent = new Intent(this.getContext(), WpCustomLockPreviewActivity.class);
		Bundle bundle = new Bundle();
		mItem.filePath = filePath;
		bundle.putSerializable("key", mItem);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}
	
	//单独设置锁屏壁纸
	private void setLockWallapper(String filePath) {
		AnalysisUtil.event("sl_set_click", WpBean.getMetaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
		// Devices whose brand matches "samsung" (case-insensitive) get the lock wallpaper set
		// directly from filePath. Other devices open the lock preview with the permanent image
		// path instead of the argument.
		if (mLockScreenWallpaper.getBrand().equalsIgnoreCase("samsung")) {
			mLockScreenWallpaper.setLockWallaper(filePath);
		}else{
			Intent intent = new Intent(this.getContext(), WpLockPreviewActivity.class);
			Bundle bundle = new Bundle();
			mItem.filePath = getImageFilePath();
			bundle.putSerializable("key", mItem);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
		}
	}
	
	/**
	 * Follows the same file-or-download pattern as setLockWallpaper. The callback ignores a null
	 * path.
	 */
	private void setWallpaper() {
		String filePath = "";
		if(mItem.isCopyright){
			filePath = getTempImageFilePath();
		}else{
			filePath = getImageFilePath();
		}
		final File file = new File(filePath);
		if (file.exists()) {
			setWallpaperWithFileExists(filePath);
		} else {
			isOnlyDownloadWp = false;
			
			downloadImage(new WpDownloadFileTask.DownloadListener() {
				
				@Override
				public void downloadFinish(String filePath) {
					if (filePath != null) {
						setWallpaperWithFileExists(filePath);
					}
				}
			}, mItem.isCopyright);
		}
	}
	
	private void setGeneralWallpaper(){
		String filePath = getImageFilePath();
		final File file = new File(filePath);
		if (file.exists()) {
			setWallpaperWithFileExists(filePath);
		} else {
			isOnlyDownloadWp = false;
			
			downloadImage(new WpDownloadFileTask.DownloadListener() {
				
				@Override
				public void downloadFinish(String filePath) {
					if (filePath != null) {
						setWallpaperWithFileExists(filePath);
					}
				}
			}, false);
		}
	}
	
	//设置版权壁纸的方法
	private void setCopyrightWallpaper(String filePath){
		// In vertical wallpaper mode the crop screen takes over. Otherwise the image is downloaded
		// into memory and set from bytes, without writing a file.
		boolean isV = setVerticalWallpaper(filePath);
		if (!isV) {
			isOnlyDownloadWp = false;
			
			WpDownloadBytesTask task = new WpDownloadBytesTask(getContext(), mItem.getWpUrl(getContext(), DeviceUtil.getDisplayW(getContext())*2,
					DeviceUtil.getDisplayH(getContext()))) {
				private CustomAlertDialog dialog;
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
					builder.setIsLoadingDialog(true);
					builder.setMessage(R.string.image_loading);
					builder.setCancelable(true);
					builder.setCancelWithTouchOutside(false);
					// Keeps the task reference so the dialog's cancel button can cancel it from
					// inside the listener.
					final WpDownloadBytesTask o = this;
					builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							o.cancel(true);
							dialog.dismiss();
						}
					});
					dialog = builder.show();
				}
				
				@Override
				protected void finish(byte[] result) {
					super.finish(result);
					// If the loading dialog is still showing, it is just dismissed. If it is
					// already gone, the network and SD card are checked, and a toast is shown for
					// each one that is unavailable.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}else{
						if (!NetUtil.isNetworkAvailable(mContext)) {
							Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
						}
						if (!DeviceUtil.isSDCardMounted()) {
							Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
						}
					}
				}
			};
			task.setDownloadListener(new com.ixdetro.picasso.task.wallpaper.WpDownloadBytesTask.DownloadListener() {
				
				@Override
				public void downloadFinish(byte[] result) {
					// A null or empty byte array leaves the wallpaper unchanged.
					if (result != null && result.length > 0) {
						WpSetWallpaperWithBytesTask setTask = new WpSetWallpaperWithBytesTask(WpDetailBottomBar.this.getContext(), result);
						setTask.execute();
					}
				}
			});
			task.execute();
		}
	}

	private void setWallpaperWithFileExists(String filePath) {
		// Vertical mode hands off to the crop screen and skips setting the wallpaper here.
		boolean isV = setVerticalWallpaper(filePath);
		if (isV) {
			return;
		}
		WpSetWallpaperTask task = new WpSetWallpaperTask(getContext(), filePath) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				ToastUtil.showToast(mContext, R.string.set_wallpaper_ing);
			}
			
			@Override
			protected void onPostExecute(Boolean aBoolean) {
				// Resetting before super restores the plain-download toasts for the next download.
				isOnlyDownloadWp = true;
				super.onPostExecute(aBoolean);
			}
		};
		task.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Returns true only when vertical wallpaper mode is on and the crop activity was started.
	 * Callers stop their own setting when they get true.
	 */
	private boolean setVerticalWallpaper(String filePath){
		boolean rs = false;
		if (WpDisplayUtil.getInstance(getContext()).isVerticalWallpaper(getContext())) {
			LogUtil.i(this, "mActivity = " + getContext());
			ToastUtil.showToast(getContext(), "当前为竖屏壁纸模式，请剪裁图片然后设置");
			Intent intent = new Intent(getContext(), WpPreviewImgActivity.class);
			Bundle bundle = new Bundle();
			mItem.filePath = filePath;
			bundle.putSerializable("key", mItem);
			intent.putExtras(bundle);
			getContext().startActivity(intent);
			rs = true;
		}
		return rs;
	}
	
	
	/**
	 * Uses the same protocol gate as onClick. A missing file is downloaded to the temporary path,
	 * and the callback calls this method again, which now finds the file. If the wallpaper is
	 * already registered, downloadImage only shows a toast and no preview opens.
	 */
	public void previewWallpaper(final String imgPath){
		
		if(AcceptUserProtocol.needShowUserProtocol(getContext())){
			
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener(){
				@Override
				public void reject() {
					LogUtil.i(tag, "rejected");
				}
				
				@Override
				public void accept() {
					LogUtil.i(tag, "accept ");
					previewWallpaper(imgPath);
				}
			});
		}else{
			
			final File file = new File(imgPath);
			if (file.exists()) {
				mItem.filePath = imgPath;
				Intent intent = new Intent(getContext(), WpPreviewImgActivity.class);
				Bundle bundle = new Bundle();
		        bundle.putSerializable("key", mItem);
		        intent.putExtras(bundle);
		        getContext().startActivity(intent);
			} else {
				WpDownloadFileTask.DownloadListener mListener = new WpDownloadFileTask.DownloadListener() {
				    @Override
				    public void downloadFinish(String filePath) {
				        File wpFile = new File(filePath);
				        if(wpFile.exists()){
				            previewWallpaper(filePath);
				        }
				    }
				};
				
				downloadImage(mListener, true);
			}
		}
	}
	
	/**
	 * Bridges the HTTP download back into this bar. It updates the outer isDownloading flag and
	 * calls the outer downloadSuccess, so it is tied to the current mItem.
	 */
	private class FileAsyncHttpResponseHandler extends WpAsyncFileDownloadHandler{
		protected WpDownloadFileTask.DownloadListener listener;
		private boolean isTemp = false;
		private String downloadUrl;

		public FileAsyncHttpResponseHandler(Context context, File file) {
			super(context, file);
		}

		public FileAsyncHttpResponseHandler(Context context, String key) {
			super(context, key);
		}
		
		public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener, boolean isTemp){
			super(context, file);
			this.listener = listener;
			this.isTemp = isTemp;
		}
		
		public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener, boolean isTemp, String downloadUrl){
           super(context, file);
           this.listener = listener;
           this.isTemp = isTemp;
           this.downloadUrl = downloadUrl;
        }

		/**
		 * A request with a listener shows a progress dialog that cannot be dismissed with back,
		 * only through its cancel button. A request without a listener only shows a toast.
		 */
		@Override
		public void onStart() {
			super.onStart();
			isDownloading = true;
			
			if (listener != null) {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getContext());
				builder.setProgress(getContext().getResources().getString(R.string.image_loading), 0);
				builder.setIsProgressDialog(true);
				builder.setCancelable(false);
	            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(
	                        DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                    // Stops the transfer, then clears the flag so a new download can start.
	                    sendInterruptMessage();
	                    ToastUtil.showToast(getContext(), R.string.download_cancel);
	                    isDownloading = false;
	                }
	            });
	            
	            checkoutDialogException(builder);
			}else{
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
			}
		}
		
		/**
		 * If showing the dialog throws OutOfMemoryError, it runs a garbage collection and tries
		 * once more. On InflateException it simply tries again.
		 */
		private void checkoutDialogException(final CustomAlertDialog.Builder builder) {
		    try {
                wpDownloadingDialog = builder.show();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // 把没使用的内存进行一次回收，以防止内存的频繁申请从而导致内存使用达到上限溢出异常
                LogUtil.i(this, "start gc");
                System.gc();
                LogUtil.i(this, "start gc end");
                checkDialogShow(builder);
            } catch (InflateException e) {
                e.printStackTrace();
                checkDialogShow(builder);
            }
        }

        private void checkDialogShow(final CustomAlertDialog.Builder builder) {
            try {
                // Shows the dialog only when none is already on screen. Any exception or error
                // falls back to a toast plus a crash log, so the download goes on without a
                // dialog.
                if (wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()) {
                    wpDownloadingDialog = builder.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            } catch (Error e) {
                e.printStackTrace();
                ToastUtil.showToast(getContext(), R.string.downloading_wait);
                CrashlyticsUtil.logException(e);
            }
        }

        @Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
            super.onFailure(statusCode, headers, throwable, file);
            
            // Wrapped so that a failure while building the analytics event cannot escape the
            // failure callback.
            try {
                AnalysisUtil.AnalysisHttpException(mContext, "pre_image_timeout", downloadUrl, statusCode, throwable.getClass().getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// A cancelled download produces no toast, no callback and no record.
			if (cancelDownload) {
				return;
			}
			String filePath = file.getAbsolutePath();
			// A missing file at the target path counts as a failed download even though the
			// response succeeded.
			if(!FileUtil.isFileExists(filePath)){
				ToastUtil.showToast(getContext(), R.string.wp_down_failed);
				analyDownloadFail(statusCode, headers);
				
				CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
			}else{
				if (listener != null) {
					listener.downloadFinish(filePath);
				}
				// Temporary downloads are handed to the listener but not recorded in the album
				// database.
				if (!isTemp) {
					downloadSuccess(mItem.id);
				}
			}
		}

        /**
         * Only the first Content-Length header is read. A value of 0 or less, for example
         * "Content-Length: 0", sends both analytics events. A value that cannot be parsed is
         * swallowed by the catch.
         */
        private void analyDownloadFail(int statusCode, Header[] headers) {
            if (headers == null) {
            	return;
			}
            
            try {
            	for(Header temp:headers){
    				if(temp.getName().equalsIgnoreCase("Content-Length")){
    					int length = Integer.parseInt(temp.getValue());
    					if (length <= 0) {
							LogUtil.i("WpDetailBottomBar", "content-length = " + temp.getValue());
							AnalysisUtil.eventHasXd("wp_download_failed"
									, Arrays.toString(headers), "", downloadUrl);
							AnalysisUtil.AnalysisHttpException(mContext, "wp_download_contentlength_error", downloadUrl, statusCode, null);
						}
    					break;
    				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Closes the dialog and clears the flag whether the download succeeded or failed.
			if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()) {
                wpDownloadingDialog.dismiss();
            }
			isDownloading = false;
		}
	}
	
}
