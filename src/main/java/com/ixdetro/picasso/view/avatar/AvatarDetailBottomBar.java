/*
 * Bottom bar on an avatar detail view with share, download and set-avatar buttons. Each click
 * first checks whether the user protocol must be accepted, and accepting replays the same click.
 * Downloads go through the shared HTTP client into a file named after the avatar id. The inner
 * handler keeps the shared isDownloading flag and shows a cancelable progress dialog when a
 * listener is given. On success it calls the listener, and for non-temporary downloads it records
 * the file in the album. setItem must be called before any click, since every branch dereferences
 * mItem.
 */
package com.ixdetro.picasso.view.avatar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownLoadFinishListener;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.TencentUtils;
import com.ixdetro.picasso.view.wallpaper.WpAsyncFileDownloadHandler;
import com.ixdetro.util.AcceptUserProtocol;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;

public class AvatarDetailBottomBar extends LinearLayout implements View.OnClickListener{

	private final static String tag = AvatarDetailBottomBar.class.getSimpleName();
	
	private ImageView mShare;
	private ImageButton mDown;
	private Button mAvatar;
	private AvatarBean mItem;
	private DownLoadFinishListener mDownloadFinishListener;
	/**
	 * Never changed in the shown code, so each completed non-temporary download ends with the
	 * success toast.
	 */
	private boolean isOnlyDownloadWp = true;
	
	public AvatarDetailBottomBar(Context context) {
		super(context);
	}

	public AvatarDetailBottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public AvatarDetailBottomBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setFinishListener(DownLoadFinishListener finishListener){
		mDownloadFinishListener = finishListener;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so the buttons are looked up and wired here.
		initView();
	}
	
	public void setItem(AvatarBean item){
		mItem = item;
		updateData();
	}

	private void initView(){
		mShare = (ImageView) findViewById(R.id.detail_bottom_share_iv);
		mDown = (ImageButton) findViewById(R.id.down_btn);
		mAvatar = (Button) findViewById(R.id.set_avatar_btn);
		
		mShare.setOnClickListener(this);
		mDown.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
	}

	private void updateData(){
	}

	@Override
	public void onClick(final View v) {
		//如果用户没有接受协议,就显示弹窗
		if (AcceptUserProtocol.needShowUserProtocol(getContext())){
			// accept() calls onClick again with the same view, which re-checks the protocol before
			// dispatching the click.
			AcceptUserProtocol.showUserProtocol(getContext(), new AcceptUserProtocol.OperationListener() {
				
				@Override
				public void reject() {
					LogUtil.i(tag,"rejected");
				}
				
				@Override
				public void accept() {
					LogUtil.i(tag,"accepted");
					//点击事件重走一遍
					onClick(v);
				}
			});
		}else{
			switch (v.getId()) {
			case R.id.detail_bottom_share_iv:
				PageAnaUtil.handleDetail(v.getContext(), "wpdetail_share", "avatar");
				initShareMenu();
				break;
			case R.id.set_avatar_btn://设置头像
				PageAnaUtil.handleCount(v.getContext(), "headshow_set");
				AnalysisUtil.event("set_qq_avatar", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, mItem.id);
				// If the avatar file is already stored, it is used directly. Otherwise it is
				// downloaded as temporary (isTemp true), and setAvatar runs from the listener once
				// the file exists. A temporary download skips the album insert and the finish
				// listener.
				File file = new File(getImageFilePath());
				if(file.exists()){
					// filePath is set only in this cached branch, not after a download.
					mItem.filePath = getImageFilePath();
					TencentUtils.getInstance().setAvatar(getContext(), file);
				}else{
					downloadImage(new WpDownloadFileTask.DownloadListener() {
						@Override
						public void downloadFinish(String filePath) {
							File cacheFile = new File(filePath);
							if(cacheFile.exists()){
								TencentUtils.getInstance().setAvatar(getContext(), cacheFile);
							}
						}
					}
					, true);
				}
				break;
			case R.id.down_btn:
				PageAnaUtil.handleDetail(v.getContext(), "wpdetail_download", "avatar");
				AnalysisUtil.event("download", mItem.metaInfo().module, AnalysisKey.URL_DETAIL, ((AvatarBean) mItem).id);
				// No listener, so the handler shows a toast instead of the progress dialog. The
				// download is not temporary, so success records it in the album.
				downloadImage(null, false);
				break;
			}
		}
	
	}
	
	private void initShareMenu(){
		String circleDesc = "安卓壁纸";
		String shareToWxDesc = "我在@安卓壁纸 #发现头像#, 还有海量头像等你选。快来看看，点我点我！";
		ShareUtil.initShareWeb(getContext(), mItem.metaInfo(), mItem, mItem.imageURL, circleDesc, shareToWxDesc);
	}

	/**
	 * Set in the handler's onStart and cleared in onFinish or on cancel. A second call made before
	 * onStart runs is not blocked.
	 */
	private boolean isDownloading = false;
	public void downloadImage(final com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask.DownloadListener listener,boolean isTemp){
		
		// An existing file stops the download with a "file exists" toast.
		File tempFile = new File(getImageFilePath());
		if(tempFile.exists()){
			ToastUtil.showToast(getContext(), R.string.file_exist);
		}else{
		    LogUtil.i(this, "avatar url = " + getAvatarURL());
		    
			if(isDownloading){
				ToastUtil.showToast(getContext(), R.string.downloading_wait);
			}else{
				File file = new File(getImageFilePath());
				HttpClientSingleton.getInstance().get(getContext(), getAvatarURL(), new FileAsyncHttpResponseHandler(getContext(), file, listener, isTemp, getAvatarURL()));
			}
		}
	}
	
	private void downloadSuccess(String imageID){
		try {
			// If the album insert fails, an error toast is shown, but the finish listener and
			// success toast still run.
			SystemAlbumDb.insertAlbumDb(getContext(), imageID, getImageFilePath());
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtil.showToast(getContext(), R.string.error_unknow_please_tryagain);
		}
		// Called without a null check, so setFinishListener must be set before a non-temporary
		// download succeeds.
		mDownloadFinishListener.onFinish();	
		if (isOnlyDownloadWp){
			ToastUtil.showToast(getContext(), R.string.wp_down_succ);
		}
	}
	
	private String getAvatarURL(){
		return mItem.getAvatarUrl();
	}
	
	/**
	 * Creates the avatar directory as a side effect on every call. For id "42" the path is
	 * LOCAL_AVATAR/42.jpg.
	 */
	public String getImageFilePath() {
		String localDir = Const.Dir.LOCAL_AVATAR;
		File localFile = new File(localDir);
		if (!localFile.exists()) {
			localFile.mkdirs();
		}
		String filepath = Const.Dir.LOCAL_AVATAR + File.separator + ((AvatarBean)mItem).id + ".jpg";
		return filepath;
	}

	/**
	 * Download callbacks tied to this bar. They drive isDownloading, the progress dialog, failure
	 * analytics and the success path.
	 */
	private class FileAsyncHttpResponseHandler extends  WpAsyncFileDownloadHandler{
		
		private boolean isTemp = false;
		private String downloadUrl;
		
		protected WpDownloadFileTask.DownloadListener listener;
		public FileAsyncHttpResponseHandler(Context context, File file) {
			super(context, file);
		}
		public FileAsyncHttpResponseHandler(Context context, String url) {
			super(context, url);
		}
		
		public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener, boolean isTemp) {
			super(context, file);
			this.listener = listener;
			this.isTemp = isTemp;
		}
		
		/**
		 * The only constructor used in the shown code. downloadUrl is kept for the failure
		 * analytics.
		 */
		public FileAsyncHttpResponseHandler(Context context, File file, WpDownloadFileTask.DownloadListener listener, boolean isTemp, String url) {
			super(context, file);
			this.listener = listener;
			this.isTemp = isTemp;
			this.downloadUrl = url;
		}
		
		@Override
		public void onStart() {
			super.onStart();
			isDownloading = true;
			
			// A listener is passed only from the set-avatar path, so only that path gets the
			// blocking progress dialog.
			if(listener != null){
				CustomAlertDialog.Builder mBuilder = new CustomAlertDialog.Builder(AvatarDetailBottomBar.this.getContext());
				mBuilder.setProgress(AvatarDetailBottomBar.this.getContext().getResources().getString(R.string.image_loading), 0);
				mBuilder.setIsProgressDialog(true);
				mBuilder.setCancelable(false);
				mBuilder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelling sends the interrupt and clears isDownloading right away,
						// before onFinish.
						sendInterruptMessage();
						ToastUtil.showToast(AvatarDetailBottomBar.this.getContext(), R.string.download_cancel);
						isDownloading = false;
					}
				});
				
				checkoutDialogException(mBuilder);
			}else{
				ToastUtil.showToast(AvatarDetailBottomBar.this.getContext(), R.string.downloading_wait);
			}
		}
		
		/**
		 * After an OutOfMemoryError (following a gc request) or an InflateException, showing the
		 * dialog is retried once.
		 */
		private void checkoutDialogException(CustomAlertDialog.Builder mBuilder) {
			try {
				wpDownloadingDialog = mBuilder.show();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				LogUtil.i(this, "start gc");
				System.gc();
				LogUtil.i(this, "start gc end");
				checkDialogShow(mBuilder);

			} catch (InflateException e) {
				e.printStackTrace();
				checkDialogShow(mBuilder);
			}
		}
		
		/**
		 * Shows the dialog only if none is showing. A further failure of any kind falls back to a
		 * toast and a logged exception.
		 */
		private void checkDialogShow(CustomAlertDialog.Builder mBuilder) {
			try {
				if (wpDownloadingDialog == null || !wpDownloadingDialog.isShowing()) {
					wpDownloadingDialog = mBuilder.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(AvatarDetailBottomBar.this.getContext(), R.string.downloading_wait);
				CrashlyticsUtil.logException(e);
			} catch (Error e) {
				e.printStackTrace();
				ToastUtil.showToast(AvatarDetailBottomBar.this.getContext(), R.string.downloading_wait);
				CrashlyticsUtil.logException(e);
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, File file) {
			super.onFailure(statusCode, headers, throwable, file);
			try {
				// A null throwable would throw inside the try and only be printed.
				AnalysisUtil.AnalysisHttpException(mContext, "pre_image_timeout", downloadUrl, statusCode, throwable.getClass().getName());
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, File file) {
			// Nothing is reported or recorded for a cancelled download.
			if (!cancelDownload) {
				String path = file.getAbsolutePath();
				// A missing file after a reported success is treated as a failure: a toast, header
				// analysis and a logged exception.
				if(!FileUtil.isFileExists(path)){
					ToastUtil.showToast(AvatarDetailBottomBar.this.getContext(), R.string.wp_down_failed);
					analyDownloadFail(statusCode, headers);
					CrashlyticsUtil.logException(new Exception("Download failed. file is empty"));
				}else{
					// The listener runs before the album insert, so the set-avatar path gets the
					// file even though it skips the insert.
					if (listener != null){
						listener.downloadFinish(path);
					}
					if (!isTemp) {
						downloadSuccess(((AvatarBean)mItem).id);
					}
				}
			}
		}
		
		/**
		 * Finds the first Content-Length header and reports analytics only when its value is 0 or
		 * less. For example, "Content-Length: 0" is reported and "1024" is not. A non-numeric
		 * value throws NumberFormatException, which is caught and printed.
		 */
		private void analyDownloadFail(int statusCode, Header[] headers) {
			boolean isContentLengthZero = false;
			if (headers != null) {
				try {
					for (Header header : headers) {
						if (header.getName().equalsIgnoreCase("Content-Length")) {
							isContentLengthZero = Integer.parseInt(header.getValue()) <= 0;
							if (isContentLengthZero) {

								LogUtil.i("WpDetailBottomBar", "content-length = " + header.getValue());

								AnalysisUtil.eventHasXd("wp_download_failed", Arrays.toString(headers), "", downloadUrl);

								AnalysisUtil.AnalysisHttpException(mContext, "wp_download_contentlength_error", downloadUrl, statusCode, null);
							}
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 

			}
		}
		
		@Override
		public void onFinish() {
			super.onFinish();
			// Runs after success or failure: closes any progress dialog and clears the flag so new
			// downloads can start.
			if (wpDownloadingDialog != null && wpDownloadingDialog.isShowing()){
				wpDownloadingDialog.dismiss();
			}
			isDownloading = false;	
		}
	}
	
}
