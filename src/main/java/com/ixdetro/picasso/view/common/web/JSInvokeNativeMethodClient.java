/*
 * Bridges web pages to native app features: it extends WebViewClient, and its @JavascriptInterface
 * methods let page script read device, app, network and user data and start native actions such as
 * dialogs, sharing, screens, APK downloads, wallpaper download and preview, and local score
 * storage. Nearly every call goes through mContext, which must be set before script calls arrive;
 * mWebView serves zoom, handler receives live-wallpaper requests, and mDialog holds the one dialog
 * that showDialog opened. Wallpaper downloads go from setWallpaper or download into
 * downloadHasListener, which checks for cached files first. Only on a cache miss does it run a
 * WpDownloadFileTask with a cancellable loading dialog, record the result in the system album and
 * notify an optional listener.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.task.wallpaper.WpSetWallpaperTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.umevent.VipAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.FeedbackUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.common.LocalActivity;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.scroewall.SWLocalScoreActivity;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.wallpaper.WpPreviewImgActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class JSInvokeNativeMethodClient extends WebViewClient {
	/**
	 * Context behind almost every bridge call; methods that cast it to WebActivity act only when
	 * it is one.
	 */
	protected Context mContext;
	/**
	 * WebView whose settings enableZoom changes; when it is null, zoom calls do nothing.
	 */
	protected WebView mWebView;
	/**
	 * Receives live-wallpaper requests from setLivapaper as messages with what = 1.
	 */
	protected Handler handler;
	/**
	 * Dialog opened by showDialog, kept so its button can dismiss it and then clear the reference.
	 */
	private CustomAlertDialog mDialog = null;

	@JavascriptInterface
	public String getChannel() {
		return CtxUtil.getUmengChannel(mContext);
	}

	@JavascriptInterface
	public String getVersionName() {
		return CtxUtil.getVersionName(mContext);
	}

	@JavascriptInterface
	public int getVersionCode() {
		return CtxUtil.getVersionCode(mContext);
	}

	@JavascriptInterface
	public String getSysVersionName() {
		return android.os.Build.VERSION.RELEASE;
	}

	@JavascriptInterface
	public int getSysVersionCode() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@JavascriptInterface
	public int getDisplayW() {
		return DeviceUtil.getDisplayW(mContext);
	}

	@JavascriptInterface
	public int getDisplayH() {
		return DeviceUtil.getDisplayH(mContext);
	}


	@JavascriptInterface
	public int getRealDisplayW() {
		return DeviceUtil.getRealDisplayW(mContext);
	}

	@JavascriptInterface
	public int getRealDisplayH() {
		return DeviceUtil.getRealDisplayH(mContext);
	}

	@JavascriptInterface
	public int getWallpaperW() {
		return WpDisplayUtil.getInstance(mContext).getDesiredWidth();
	}

	@JavascriptInterface
	public int getWallpaperH() {
		return WpDisplayUtil.getInstance(mContext).getDesiredHeight();
	}

	@JavascriptInterface
	public boolean openSearch() {
		SearchActivity.launch(mContext);
		return true;
	}

	@JavascriptInterface
	public void ToastClient(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	@JavascriptInterface
	public String getDID() {
		return DeviceUtil.getUniqueID(mContext);
	}

	@JavascriptInterface
	public String getUid() {
		return UserUtil.getInstance().getUid();
	}

	@JavascriptInterface
	public String getNetworkType() {
		return NetUtil.getNetworkType(mContext);
	}

	@JavascriptInterface
	public boolean hasConnection() {
		return NetUtil.hasConnection(mContext);
	}

	@JavascriptInterface
	public boolean isWifiConnected() {
		return NetUtil.isWifiConnected(mContext);
	}

	@JavascriptInterface
	public boolean isMobileConnected() {
		return NetUtil.isMobileConnected(mContext);
	}

	@JavascriptInterface
	public boolean shareByType(final int shareType,final int shareContentType,final String title, final String msg,
							   final String imageURL, final String url) {
		ShareUtil.initShareMenu(mContext,shareType,shareContentType,imageURL,title,msg, url, null, null);
		return true;
	}

	@JavascriptInterface
	public boolean vibrate(long milliseconds) {
		return CtxUtil.vibrate(mContext, milliseconds);
	}

	@JavascriptInterface
	public boolean enableZoom(boolean enable) {
		// Without a WebView nothing changes, yet the method still returns true, so the result does
		// not show whether zoom was applied.
		if (mWebView != null) {
			// Both the built-in zoom controls and zoom support are switched together, so pinch
			// zoom and the controls stay in step.
			mWebView.getSettings().setBuiltInZoomControls(enable);
			mWebView.getSettings().setSupportZoom(enable);
		}
		return true;
	}

	@JavascriptInterface
	public boolean goHome() {
		try {
			CtxUtil.launchHome(mContext);
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@JavascriptInterface
	public boolean login() {
		// Opens the login screen only when no user id is stored. It returns false when a user is
		// already logged in or there is no context.
		if(mContext != null && TextUtils.isEmpty(UserUtil.getInstance().getUid())) {
			UserLoginActivity.launch(mContext,1005);
			return true;
		}
		return false;
	}

	@JavascriptInterface
	public String getSessionId() {
		if(mContext == null) {
			return "";
		}
		// Assumes the application context is an IxdetroApplication; the cast throws
		// ClassCastException otherwise.
		IxdetroApplication ixdetroApplication = (IxdetroApplication) mContext.getApplicationContext();
		// Null and empty sessions both come back as "", so script gets a string rather than null.
		if(TextUtils.isEmpty(ixdetroApplication.getSession())) {
			return "";
		}else{
			return ixdetroApplication.getSession();
		}
	}

	@JavascriptInterface
	public boolean showDialog(final String title, final String msg, final String btnDesc) {
		try {
			final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
			builder.setMessage(msg);
			builder.setTitle(title);

			// The positive button dismisses the dialog through the shared field and nulls it, so a
			// later showDialog replaces a dialog that is already closed.
			builder.setPositiveButton(btnDesc, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});
			mDialog = builder.show();
			// Besides showing the dialog, a title equal to this exact string also records a
			// purchase-failure analytics event.
			if(TextUtils.equals(title,"蛋蛋币支付失败")) {	//购买蛋蛋币失败 回调
				VipAnaUtil.buyDanDanCoinFail(mContext);
			}
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@JavascriptInterface
	public boolean responseProtocol(String url) {
		boolean isProtocol = false;
		// Hands the URL to whatever activity handles its scheme. An ActivityNotFoundException or
		// other throwable is caught, and the method then returns false, so script can fall back
		// when no app handles the link.
		if(!TextUtils.isEmpty(url) && mContext != null) {
			try{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				mContext.startActivity(intent);
				isProtocol = true;
			}catch (Exception e){
				e.printStackTrace();
			}catch (Error e) {
				e.printStackTrace();
			}
		}
		return isProtocol;
	}

	@JavascriptInterface
	public boolean closeWindow() {
		// Only a WebActivity host can be closed from script; any other context returns false.
		if(mContext instanceof WebActivity) {
			((WebActivity)mContext).finish();
			return true;
		}else{
			return false;
		}
	}

	@JavascriptInterface
	public boolean openWebWindow(String url) {
		// The three openWebWindow overloads differ only in how many bar-visibility flags they pass
		// on; an empty URL returns false without launching anything.
		if(!TextUtils.isEmpty(url)) {
			WebActivity.launch(mContext,url);
			return true;
		}else{
			return false;
		}
	}

	@JavascriptInterface
	public boolean openWebWindow(String url,boolean isHideBottomBar) {
		if(!TextUtils.isEmpty(url)) {
			WebActivity.launch(mContext,url,isHideBottomBar);
			return true;
		}else{
			return false;
		}
	}

	@JavascriptInterface
	public boolean openWebWindow(String url,boolean isHideBottomBar,boolean isHideTopbar) {
		if(!TextUtils.isEmpty(url)) {
			WebActivity.launch(mContext,url,isHideBottomBar,isHideTopbar);
			return true;
		}else{
			return false;
		}
	}

	@JavascriptInterface
	public boolean openLocalPage(int tab) {
		try{
			LocalActivity.launch(mContext, tab);
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@JavascriptInterface
	public boolean refreshPage() {
		try{
			// JavascriptInterface methods run on a WebView background thread, so the reload is
			// posted to the context's main looper before it touches the view.
			if (mContext instanceof WebActivity) {
				new Handler(mContext.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						((WebActivity) mContext).reload();
					}
				});
				// True means the reload was queued, not that it has finished.
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean isInstalledApp(String packageName) {
		return CtxUtil.isAppInstalled(mContext,packageName);
	}

	@JavascriptInterface
	public boolean isDownloadedApp(String id) {
		// The APK location comes from the AD_APK_PATH format pattern with the id put into it; the
		// app counts as downloaded when that file exists.
		File apkFile = new File(String.format(Const.Dir.AD_APK_PATH,id));
		return apkFile.exists();
	}

	@JavascriptInterface
	public boolean openApp(String packageName) {
		return CtxUtil.launchAppFormPackage(mContext,packageName);
	}

	@JavascriptInterface
	public String currentAppsPkg() {
		return CtxUtil.getCurrentAppPackage(mContext);
	}

	@JavascriptInterface
	public boolean shareWXPYQPic(String imageURL,String title, String msg, String tagurl) {
		ShareUtil.initShareImage(mContext,ShareType.WX_Timeline, imageURL, title, msg, tagurl);
		return true;
	}

	@JavascriptInterface
	public boolean shareWBPic(String imageURL,String title, String msg, String tagurl) {
		ShareUtil.initShareImage(mContext,ShareType.Sina_weibo, imageURL, title, msg, tagurl);
		return true;
	}

	@JavascriptInterface
	public boolean sharePic(String imageURL, String title) {
		// Reuses the image URL as the share target link and sends an empty message.
		shareOtherPiC(imageURL,title,"",imageURL);
		return true;
	}

	@JavascriptInterface
	public boolean shareOtherPiC(String imageURL, String title, String msg,String tagurl) {
		ShareUtil.initShareImage(mContext,ShareType.Other, imageURL, title, msg, tagurl);
		return true;
	}

	@JavascriptInterface
	public boolean shareURL(String title, String msg, String imageURL, String tagurl) {
		// The target URL is stored in KVManager before the share menu opens, so the app can read
		// it while or after the share runs.
		KVManager.putShareURL(tagurl);
		ShareUtil.initShareMenu(mContext,17895697,3, imageURL, title, msg, tagurl, null, null);
		return true;
	}

	@JavascriptInterface
	public boolean downloadApk(final String url, final String name,final String id) {
		// Delegates with a null install type, so only the base install tag "app_web_installed" is
		// recorded.
		return downloadApk(url,name,id,null);
	}

	@JavascriptInterface
	public boolean setLivapaper(final String downloadurl,final String liveapkname,final String pkgname,
								final int versioncode,final float filesize,final int minsdk,final String liveres, final float adklwpapkSize) {
		// The parameters are packed into a Bundle under fixed keys; the handler's owner has to
		// read those same keys. With no handler, the request is dropped but true is still
		// returned.
		if(handler != null){
			Bundle b = new Bundle();
			b.putString("url", downloadurl);
			b.putString("liveApkName", liveapkname);
			b.putString("livePkgName", pkgname);
			b.putInt("liveVersionCode", versioncode);
			b.putFloat("liveFileSize", filesize);
			b.putFloat("adklwpapkSize", adklwpapkSize);
			b.putInt("liveMinSdk", minsdk);
			b.putString("liveres", liveres);
			Message msg=handler.obtainMessage();
			msg.what=1;
			msg.setData(b);
			handler.sendMessage(msg);
		}
		return true;
	}

	@JavascriptInterface
	public boolean setWallpaper(final String url) {
		// A two-step chain: once downloadHasListener has the file path, whether cached or freshly
		// downloaded, the listener runs WpSetWallpaperTask on the shared thread pool to apply it.
		final WpDownloadFileTask.DownloadListener listener = new WpDownloadFileTask.DownloadListener(){
			@Override
			public void downloadFinish(String fileString){
				WpSetWallpaperTask task = new WpSetWallpaperTask(mContext,fileString);
				task.executeOnExecutor(WpSetWallpaperTask.THREAD_POOL_EXECUTOR);
			}
		};
		final Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				downloadHasListener(url, listener);
			}
		});
		return true;
	}

	@JavascriptInterface
	public boolean wpHPreview(final String id,final String wpUrl,final String rule){
		// Returns true in every case, including when id or URL is empty and nothing opens; the
		// return value does not report success.
		LogUtil.i(this,"id = "+id + " imageurl = " + wpUrl + " rule = " + rule);
		if (TextUtils.isEmpty(id) || TextUtils.isEmpty(wpUrl)) {
			return true;
		}
		final WpBean bean = new WpBean();
		bean.id = id;
		bean.wp = wpUrl;
		bean.rule = rule;
		// The file used for preview is searched in this order: the existing wallpaper path, then
		// the regular wallpaper path, then the temp preview path. Only when all three are missing
		// does a download start.
		boolean isExists = WpWallpaperUtil.wpExists(mContext,id);
		if (isExists) {
			String path =  WpWallpaperUtil.wpExistsPath(mContext,id);
			bean.filePath = path;
			WpPreviewImgActivity.launch(mContext, bean);
		} else {
			String filePath = WpWallpaperUtil.getWpPath(mContext, id);
			File file = new File(filePath);
			if(file.exists()) {
				bean.filePath = filePath;
				WpPreviewImgActivity.launch(mContext,bean);
			} else {
				// filePath is reassigned here, so a cache miss downloads into the temp preview
				// path rather than the regular wallpaper path.
				filePath = WpWallpaperUtil.getTempWpPreviewPath(mContext, id);
				File tempFile = new File(filePath);
				if(tempFile.exists()) {
					bean.filePath = filePath;
					WpPreviewImgActivity.launch(mContext,bean);
				}else {
					// Asks for twice the display width at the display height, e.g. a 1080x1920
					// screen requests a 2160x1920 image.
					String downImageUrl = bean.getWpUrl(mContext, DeviceUtil.getDisplayW(mContext) * 2, DeviceUtil.getDisplayH(mContext));
					WpDownloadFileTask task = new WpDownloadFileTask(mContext,downImageUrl, filePath) {

						private CustomAlertDialog loadDialog;

						@Override
						protected void onPreExecute() {
							CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
							// Loading dialog: the back key closes it, a touch outside does not,
							// and its button cancels the task with interruption and then dismisses
							// it.
							builder.setIsLoadingDialog(true);
							builder.setMessage(mContext.getResources().getString(
							        R.string.download_img_tip));
							builder.setCancelable(true);
							builder.setCancelWithTouchOutside(false);
							final WpDownloadFileTask downloadTask = this;
							builder.setPositiveButton(mContext.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											downloadTask.cancel(true);
											dialog.dismiss();
										}
									});
							loadDialog = builder.show();
							super.onPreExecute();
						}

						@Override
						protected void onPostExecute(String result) {
							super.onPostExecute(result);
							if (loadDialog != null && loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
							// A null result means the download failed. The toast shows the likely
							// cause: no network first, then an unmounted SD card, and otherwise a
							// generic failure.
							if (result == null ) {
								if(!NetUtil.isNetworkAvailable(mContext)) {
									Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
								}else if(!DeviceUtil.isSDCardMounted()) {
									Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
								}
							}
						}

						@Override
						protected void finish(String result) {
							super.finish(result);
							// finish also dismisses the dialog if it is still showing. The
							// isShowing guard makes a second dismissal after onPostExecute
							// harmless.
							if (loadDialog != null && loadDialog.isShowing()) {
								loadDialog.dismiss();
							}
						}
					};
					// On success the downloaded path is put on the bean and the preview opens.
					task.setDownloadListener(new WpDownloadFileTask.DownloadListener() {

						@Override
						public void downloadFinish(String fileString) {
							bean.filePath = fileString;
			                WpPreviewImgActivity.launch(mContext, bean);
						}
					});
					task.execute();
				}
			}
		}
		return true;
	}

	@JavascriptInterface
	public boolean download(final String url) {
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				downloadHasListener(url, null);
			}
		});
		return true;
	}

	private boolean downloadHasListener(final String url, WpDownloadFileTask.DownloadListener listener) {
		// The current time in milliseconds is the fallback id, kept only when parsing the URL
		// throws, e.g. for a null URL.
		String imgID = "" + System.currentTimeMillis();
		try {
			// The id is everything after the first '=': "…?id=123" gives "123", and "a=1&b=2"
			// gives "1&b=2". With no '=', indexOf returns -1 and the whole URL becomes the id.
			int id = url.indexOf("=");
			int len = url.length();
			imgID = url.substring(id + 1, len);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		final String imageID = imgID;
		boolean isExists = WpWallpaperUtil.wpExists(mContext, imageID);
		String fileString = WpWallpaperUtil.wpExistsPath(mContext, imageID);
		// A wallpaper that is already recorded counts only when its path is non-empty. It reports
		// success at once and hands that path to the listener without downloading.
		if (isExists && !TextUtils.isEmpty(fileString)) {
			ToastUtil.showToast(mContext, R.string.wp_down_succ);
			if (listener != null) {
				listener.downloadFinish(fileString);
			}
		} else {
			final String filePath = WpWallpaperUtil.getWpPath(mContext, imageID);
			File file = new File(filePath);
			// A file already at the regular wallpaper path is also treated as downloaded, but it
			// is not added to the album again.
			if(file.exists()) {
				ToastUtil.showToast(mContext, R.string.wp_down_succ);
				if (listener != null) {
					listener.downloadFinish(filePath);
				}
			} else {
				WpDownloadFileTask task = new WpDownloadFileTask(mContext, url, filePath) {

					private CustomAlertDialog loadDialog;

					@Override
					protected void onPreExecute() {
						CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
						builder.setIsLoadingDialog(true);
						builder.setMessage(mContext.getResources().getString(
						        R.string.download_tip));
						builder.setCancelable(true);
						builder.setCancelWithTouchOutside(false);
						final WpDownloadFileTask downloadTask = this;
						builder.setPositiveButton(mContext.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										downloadTask.cancel(true);
										dialog.dismiss();
									}
								});
						loadDialog = builder.show();
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
						// On success the file is added to the system album. If that insert throws,
						// an error toast is shown and the method returns before the success toast.
						if (result != null ) {
							try {
				                SystemAlbumDb.insertAlbumDb(mContext, imageID, filePath);
				            } catch (Exception e) {
				                e.printStackTrace();
								ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
				                return;
				            }
							Toast.makeText(mContext, R.string.wp_down_succ, Toast.LENGTH_SHORT).show();
						}else {
							if(!NetUtil.isNetworkAvailable(mContext)) {
								Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
							}else if(!DeviceUtil.isSDCardMounted()) {
								Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					protected void finish(String result) {
						super.finish(result);
						if (loadDialog != null && loadDialog.isShowing()) {
							loadDialog.dismiss();
						}
					}
				};
				// The listener may be null here; download passes null, and then only the album
				// insert and toasts react to the result.
				task.setDownloadListener(listener);
				task.execute();
			}
		}
		return true;
	}

	@JavascriptInterface
	public boolean downloadApk(final String url, final String name,final String id, String installType) {
		// url, name and id are all required; if any is empty, nothing is downloaded and false is
		// returned.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
			return false;
		}
		final AppBean appBean = new AppBean();
		appBean.id = id;
		appBean.apkURL = url;
		appBean.name = name;

		appBean.installType = "app_web_installed";
		// The optional install type is appended directly to the base tag, e.g. "banner" gives
		// "app_web_installedbanner", so analytics can tell apart the pages that started installs.
		if(!TextUtils.isEmpty(installType)) {//添加后续统计来自哪里
			appBean.installType += installType;
		}

		// Only the start and success callbacks log events, each tagged with the APK URL. Stop,
		// error and local-install callbacks do nothing.
		ApkDownUtil.downApkWithNotification(mContext, appBean, true, true, new ApkDownUtil.DownloadApkListener() {

			@Override
			public void onStartDownload() {
				AnalysisUtil.eventHasEventURL("app_web_start_download", appBean.apkURL);
			}

			@Override
			public void onLocalExistInstall() {

			}

			@Override
			public void onDownloadSuccess() {
				AnalysisUtil.eventHasEventURL("app_web_finish_download", appBean.apkURL);
			}

			@Override
			public void onDownloadStop() {

			}

			@Override
			public void onDownloadError() {

			}
		});
		// The toast appears as soon as the download is requested and does not wait for any
		// callback.
		ToastUtil.showToast(mContext, R.string.downloading_wait);
		return true;
	}

	@JavascriptInterface
	public boolean downloadApks(final String url, final String apkName,String id){
		// Unlike downloadApk, the inputs are not checked for emptiness, and installs are tagged
		// "app_wall_installed".
		final AppBean appBean = new AppBean();
		appBean.id = id;
		appBean.apkURL = url;
		appBean.name = apkName;
		appBean.installType = "app_wall_installed";
		// Two specific app names also increment their own page counters before the download
		// starts.
		if (TextUtils.equals(apkName, "小说")) {
			PageAnaUtil.handleCount(mContext, "discover_novel");
		}else if(TextUtils.equals(apkName, "表情集市")){
			PageAnaUtil.handleCount(mContext, "discover_gif");
		}
		ApkDownUtil.downApkWithNotification(mContext, appBean, true, true, new ApkDownUtil.DownloadApkListener() {

			@Override
			public void onStartDownload() {
				AnalysisUtil.eventHasEventURL("app_wall_start_download", appBean.apkURL);
			}

			@Override
			public void onLocalExistInstall() {

			}

			@Override
			public void onDownloadSuccess() {
				AnalysisUtil.eventHasEventURL("app_wall_finish_download", appBean.apkURL);
			}

			@Override
			public void onDownloadStop() {

			}

			@Override
			public void onDownloadError() {

			}
		});
		ToastUtil.showToast(mContext, R.string.downloading_wait);
		return true;
	}

	@JavascriptInterface
	public boolean isSupportLocalScore(){
		// Always true, so script can check for the local-score methods before calling them.
		return true;
	}

	@JavascriptInterface
	public int getLocalScore(){
		try{
			int score = SWScoreManager.getLocalScore().totalScore;
			// A stored negative score is repaired to 0 and saved, so later reads see the corrected
			// value.
			if(score < 0){
				score = 0;
				SWScoreManager.getLocalScore().totalScore = 0;
				SWScoreManager.saveLocalScore();
			}
			return score;
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		// -1 is returned only when reading the score throws; a valid score is always 0 or more.
		return -1;
	}

	@JavascriptInterface
	public boolean setLocalScore(int score){
		try{
			// Negative input is clamped to 0 before it is stored, which keeps the score from going
			// below zero.
			if(score < 0){
				score = 0;
			}
			SWScoreManager.getLocalScore().totalScore = score;
			SWScoreManager.saveLocalScore();
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean launchScore() {
		try{
			// Any exception or error while launching is caught, and false is returned.
			SWLocalScoreActivity.launch(mContext);
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean launchFeedback(){
		try{
			// Feedback failures are reported to script as false instead of being thrown.
			FeedbackUtil.feedback(mContext);
			return true;
		}catch (Exception e){
			e.printStackTrace();
		}catch (Error e){
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public boolean launchGDTADWall(String appId,String adPosId){
		// Returns false whatever appId and adPosId are.
		return false;
	}
}
