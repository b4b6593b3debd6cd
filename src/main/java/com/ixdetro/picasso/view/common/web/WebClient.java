/*
 * Decides how a WebView handles each navigation and exposes native actions to page JavaScript.
 * shouldOverrideUrlLoading first filters URLs through WebUtil and sends non-network schemes to
 * SchemeActivity. It then decodes the URL and turns its "#..." command tokens into navigation,
 * refresh and action codes: download, wallpaper, browser, apk and live wallpaper. mBackCount and
 * BackListener keep an outside back stack in step with the WebView's history. mNeedClearHistory,
 * set by loadURL or a payment result, makes the next onPageFinished wipe that history. The
 * @JavascriptInterface methods run payment, ringtone, shortcut, cookie and user-refresh flows, and
 * post WebView work to the main looper because bridge calls arrive on a background thread.
 */
package com.ixdetro.picasso.view.common.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.FileAsyncHttpResponseHandler;
import com.ixdetro.pay.PayResult;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.picasso.umevent.VipAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.ShortCutUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WebUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.view.SchemeActivity;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.ringtone.RtSetDialogFragment;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.alipay.sdk.app.PayTask;
import com.androidesk.wxapi.WXManager;
import com.androidesk.wxapi.WXPayEntryActivity;
import com.ij.tuwwu.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WebClient extends JSInvokeNativeMethodClient {
	private static final String tag = "WebClient";
	/**
	 * Message.what tag used only by the Alipay flow: the payment thread sends the raw result under
	 * this value, and the main-looper handler ignores any other value.
	 */
	private static final int SDK_PAY_FLAG = 111111;
	private BackListener mBackListener;
	/**
	 * Re-entry guard for setRing. It is set at entry and cleared when the download ends, when the
	 * file already exists, or when the id fails the file-name check. A second call while a
	 * download runs returns at once.
	 */
	private boolean isRingSet;

	/**
	 * Set by onReceivedError for accepted domains, reset by every shouldOverrideUrlLoading call,
	 * and read through isLastLoadError.
	 */
	private boolean isLoadError = false;
	/**
	 * One-shot flag: onPageFinished clears the WebView history and resets it, so the page loaded
	 * after loadURL(url, true) or a payment result becomes the root of the history.
	 */
	private boolean mNeedClearHistory = false;

	/**
	 * Progress dialog shown while setRing downloads; onSuccess dismisses it on the UI thread.
	 */
	private CustomAlertDialog ringDowingDialog;
	private CustomAlertDialog.Builder ringDowingDialogBuilder;
	private  HashMap<String, AdParseBean> mBesMap = new HashMap<String, AdParseBean>();
	/**
	 * Fills the inherited handler, mContext and mWebView fields; handler may be null, and
	 * sendClickMsg checks for that.
	 */
	public WebClient(Context context, Handler handler, WebView mWebView) {
		this.handler = handler;
		this.mContext = context;
		this.mWebView = mWebView;
	}

	/**
	 * Sends a what=0 message for each URL that passes the WebUtil filters; with no handler it does
	 * nothing.
	 */
	private void sendClickMsg(){
		if(handler != null) {
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}
	/**
	 * onBack is called for navigation command 7, addBackHistory whenever the WebView history size
	 * differs from mBackCount after a load, and onPageFinish after every finished page.
	 */
	public interface BackListener {
		public void onBack();
		public void addBackHistory(WebView wv, String url);
		public void onPageFinish();
	}

	// 记录上次WebView历史记录的条数，条数变化时通知mBackListener新增history
	private int mBackCount;

	public void setBackListener(BackListener listener) {
		this.mBackListener = listener;
	}

	/**
	 * Set by onPageStarted and read by onPageFinished, so the measured time covers the latest
	 * start. For example, a start at 1000 ms and a finish at 1450 ms reports 450.
	 */
	private long start = 0;

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);

		start = System.currentTimeMillis();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);

		// The load time is reported only for the single VIP price page; every other page skips the
		// analytics call.
		if (TextUtils.equals(url, "http://m.ixdetro.com/user/vip/price")) {
			long duration = System.currentTimeMillis() - start;
			VipAnaUtil.anaVipDuration(mContext, (int) duration);
		}
		if (null != mBackListener)
			mBackListener.onPageFinish();
		// clearHistory keeps only the current entry, so it has to wait until the new page has
		// finished and become current; clearing before loadUrl would leave the old page in
		// history.
		if(mNeedClearHistory){
			mWebView.clearHistory();
			mNeedClearHistory = false;
		}
	}

	/**
	 * Returns true when this client handled the URL itself and false to let the WebView load it.
	 * The variable rejected carries that answer through WebUtil filtering, scheme hand-off,
	 * decoding and command parsing.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.i(this, "loadURL = " + url);
		isLoadError = false;

		mWebView = view;
		boolean rejected = true;
		if (WebUtil.interceptWebResponse(mContext, url)) {
			rejected = true;
		} else if (WebUtil.maskUrl(mContext, url)) {
			rejected = true;
		} else {
			rejected = false;
		}

		// 不是有效的网络url时交给SchemeActivity处理
		if (!rejected && !URLUtil.isValidUrl(url)) {
			// If starting SchemeActivity throws, the error is printed and the URL falls through to
			// the normal handling below.
			try {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				intent.setClass(view.getContext(), SchemeActivity.class);
				view.getContext().startActivity(intent);
				// Returning true keeps the WebView from trying to load a scheme it cannot fetch.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

		if (!rejected) {
			// Analytics and the click message fire for every URL that got past both WebUtil
			// filters, including the ones the command handling later consumes.
			AnalysisUtil.eventHasEventURL("show_url", url, url);
			sendClickMsg();
			// Decoding turns escaped characters back into text so that the "#" and the command
			// separators can be found; for example "%23t3" becomes "#t3".
			try {
				// 淘宝、天猫的url跳过解码
				if(!url.contains("taobao") && !url.contains("tmall"))
					url = URLDecoder.decode(url, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				// On a decode failure the raw URL is loaded here and true is returned, so the
				// WebView does not load it a second time.
				view.loadUrl(url);
				// 解码失败时直接加载原url，并更新history
				if (mBackCount != view.copyBackForwardList().getSize() &&
						mBackListener != null) {
					mBackListener.addBackHistory(view, url);
				}
				mBackCount = view.copyBackForwardList().getSize();
				rejected = true;
				return rejected;
			}

			// 对命令的载体进行解析
			int pos = url.indexOf("#");
			if (pos >= 0) {
				String newUrl = url.substring(0, pos);
				// Each element is one command token split on ':' or ','; for example "#t1:8"
				// becomes ["#t1", "8"].
				List<String[]> cmds = getCmdsInUrl(url);
				int navOption = -1;
				int tipParam = -1;
				int downOption = -1;
				String[] footParams = null;
				try {
					// Later tokens override earlier ones. A token "#t0" or "#t1" with no value
					// falls into the else branch, so a lone "#t3" or "#t0" sets tipParam from the
					// digits after the first 't'. A non-numeric value throws into the catch below,
					// which skips every remaining switch and leaves rejected deciding whether url
					// is loaded.
					for (String[] strings : cmds) {

						if (strings.length > 0) {
							if (strings.length >= 2 && strings[0].equals("#t0")) {
								downOption = Integer.valueOf(strings[1]);
							} else if (strings.length >= 2
									&& strings[0].equals("#t1")) {
								navOption = Integer.valueOf(strings[1]);
							}else if (strings.length >= 2
									&& strings[0].equals("#t88")) {
								// 忽略#t88参数
							}  else {
								tipParam = Integer.valueOf(strings[0]
										.substring(strings[0].indexOf("t") + 1));
								footParams = strings;
							}
						}
					}
					// Navigation 0 opens the full url in a new WebActivity and consumes it.
					// Navigation 7 calls onBack and stops the load. Any other value starts from
					// "load it".
					if (navOption == 0) {
						WebActivity.launch(mContext,url,true);
						return true;
					}else{
						rejected =  false;
						if(navOption == 7){
							rejected = true;
							if(mBackListener != null){
								mBackListener.onBack();
							}
						}
					}
					
					//处理导航区功能
					switch (navOption) {
					case 0:// 不导航
						rejected = true;
						break;
					// Retry: without a connection the system settings open; otherwise the page
					// that last failed is reloaded. The early return skips the download and action
					// switches.
					case 8://再刷新一次
						rejected = true;
						if(!NetUtil.hasConnection(mContext)){
							//打开系统设置
							Intent intent = new Intent(Settings.ACTION_SETTINGS);  
							mContext.startActivity(intent);
						}else{
							// lastErrorUrl is only set by onReceivedError, so before any error
							// this loads null.
							LogUtil.i(this, "shouldOverrideUrlLoading", "lastErrorUrl=" + lastErrorUrl);
							view.loadUrl(lastErrorUrl);
							if (mBackCount != view.copyBackForwardList().getSize() &&
									mBackListener != null) {
								mBackListener.addBackHistory(view, url);
							}
							mBackCount = view.copyBackForwardList().getSize();
						}
						return rejected;
					}
					
					//处理导航区功能
					switch (downOption) {
					case 1:// 不刷新当前页
						rejected = true;
						break;
					}
					
					// 处理命令
					switch (tipParam) {
					case 3:// 网页下载
						rejected = true;
						download(newUrl);

						break;
					case 4:// 设置壁纸
						rejected = true;
						setWallpaper(newUrl);
						break;
					case 5:// 设置壁纸
						rejected = true;
						setWallpaper(newUrl);
						break;
					// 用系统浏览器打开
					case 18:
						openSysBrowser(newUrl);
					break;
					case 20:// 下载apk
						rejected = true;
						// The token needs at least three parts, as in "#t20:name:pkg"; fewer parts
						// make the index throw, and the catch below stops the handling.
						downloadApks(newUrl,footParams[1], footParams[2]);
						break;
					case 21://跳转到指定H5页面
						WebActivity.launch(mContext, newUrl);
						break;
					case 2:// 其他应用的动态壁纸
					case 22:// 第三方动态壁纸
						rejected = true;
						parseThirdLiveApk(newUrl,footParams);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Anything not consumed is loaded here, and the method returns true so the WebView
				// does not load it again. The history size is compared after loadUrl so a new
				// entry reaches the BackListener.
				if (!rejected) {
					view.loadUrl(url);
					if (mBackCount != view.copyBackForwardList().getSize() &&
							mBackListener != null) {
						mBackListener.addBackHistory(view, url);
					}
					mBackCount = view.copyBackForwardList().getSize();
					rejected = true;
				}

			} else {
				// Without "#" the method returns false and the WebView loads url itself; history
				// is still compared so any entry added since the last check is reported.
				if (mBackCount != view.copyBackForwardList().getSize() &&
						mBackListener != null) {
					mBackListener.addBackHistory(view, url);
				}
				mBackCount = view.copyBackForwardList().getSize();
			}

		}
		return rejected;
	}

	/**
	 * Index 1 is the apk name and index 2 the package name, and both must exist. A missing or
	 * non-numeric index 3 or 4 is caught and leaves 0 or 0.0. The minimum SDK, image URL and
	 * duration are passed as fixed defaults of -1, null and 0.
	 */
	private void parseThirdLiveApk(String newUrl, String[] footParams) {
		String liveApkName = footParams[1];
		// footParams[3]是versionCode，footParams[4]是文件大小
		String livePkgName = footParams[2];
		int liveVersionCode = 0;
		String wpDynamicImgUrl = null;
		float liveFileSize = 0.0f;
		float liveWpDuration = 0.0f;
		int minSdk = -1;
		try {
			liveVersionCode = Integer.valueOf(footParams[3]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			liveFileSize = Float.valueOf(footParams[4]);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setLivapaper(newUrl,liveApkName, livePkgName, liveVersionCode,
				liveFileSize, minSdk, wpDynamicImgUrl, liveWpDuration);
	}

	/**
	 * The image id is the text after the first '='; for example "...?id=42" gives "42". With no
	 * '=' indexOf returns -1 and the whole URL becomes the id. The download runs asynchronously,
	 * and the method returns true once it has started.
	 */
	private boolean downloadHasListener(String url, WpDownloadFileTask.DownloadListener downloadListener){
		int start = url.indexOf("="); //等于号后面的字符穿的就是id
		int end = url.length();
		final String imageID = url.substring(start + 1,end);
		final String filePath = WpWallpaperUtil.getWpPath(mContext, imageID);

		WpDownloadFileTask downloadFileTask = new WpDownloadFileTask(mContext, url, filePath) {
			private CustomAlertDialog loadDialog;
			@Override
			protected void onPreExecute() {
				CustomAlertDialog.Builder loadBuilder = new CustomAlertDialog.Builder(mContext);
				loadBuilder.setIsLoadingDialog(true);
				loadBuilder.setMessage(mContext.getResources().getString(R.string.download_tip));
				loadBuilder.setCancelable(true);
				loadBuilder.setCancelWithTouchOutside(false);

				// The cancel button needs a reference to the task, because inside the listener
				// "this" is the listener.
				final WpDownloadFileTask o = this;
				loadBuilder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						o.cancel(true);
						dialog.dismiss();
					}
				});
				// The dialog is shown before the task's own onPreExecute runs, so it is up for the
				// whole download.
				loadDialog = loadBuilder.show();
				super.onPreExecute();
			}

			protected void onPostExecute(final String result) {
				super.onPostExecute(result);
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// A non-null result means the file was written. If recording it in SystemAlbumDb
				// fails, an error toast replaces the success toast. A null result picks its toast
				// by checking the network first and then the SD card.
				if (result != null) {
					try {
						SystemAlbumDb.insertAlbumDb(mContext, imageID, filePath);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtil.showToast(mContext, R.string.error_unknow_please_tryagain);
						return;
					}
					Toast.makeText(mContext, R.string.wp_down_succ, Toast.LENGTH_SHORT).show();
				}else{
					if(!NetUtil.isNetworkAvailable(mContext)){
						Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
					}else if(!DeviceUtil.isSDCardMounted()){
						Toast.makeText(mContext, R.string.sdcard_no_mount, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
			// finish dismisses the dialog as well; the isShowing check makes a second dismiss
			// after onPostExecute harmless.
			@Override
			protected void finish(String result) {
				super.finish(result);
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
			}
		};
		downloadFileTask.setDownloadListener(downloadListener);
		downloadFileTask.execute();
		return true;
	}

	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		resend.sendToTarget(); // 不弹窗，再次提交POST请求。
	}

	/**
	 * 使用系统浏览器打开url
	 * @param url
	 * @return
	 */
	public boolean openSysBrowser(String url){
		// No component is set, so the system picks the app for the URL. A failure to start it is
		// printed and ignored, and the method still returns true.
		try {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri
					.parse(url);
			intent.setData(content_url);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// 加载出错时记录出错的url，并显示错误页
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		LogUtil.i(tag, "onReceivedError errorCode = " + errorCode + " description = "
				+ description + " failingUrl = " + failingUrl);
		// Only failures on domains that WebViewUtil accepts swap in the bundled error page; other
		// failures keep the default WebView error view.
		if (!TextUtils.isEmpty(failingUrl)) {// 加载失败的url不为空
			if(WebViewUtil.isMadeskDomain(failingUrl)){
				// 如果是madesk的url，则设置错误
				lastErrorUrl = failingUrl;
				view.loadUrl("file:///android_asset/error.html");
				isLoadError = true;
			}
		}

	}

	public boolean isLastLoadError() {
		return isLoadError;
	}

	private String lastErrorUrl;
	public String getLastErrorUrl() {
		return lastErrorUrl;
	}

	/**
	 * Collects every match of Const.Web.CMD_PATTERN, in order, as split arrays; a URL with no
	 * match gives an empty list, so every option stays at -1.
	 */
	private List<String[]> getCmdsInUrl(String url) {
		Matcher date = Const.Web.CMD_PATTERN.matcher(url);
		List<String[]> cmds = new ArrayList<String[]>();
		while (date.find()) {
			cmds.add(date.group().split(":|,"));
		}
		return cmds;
	}
	
	@JavascriptInterface
	public boolean loadURL(String url){
		loadURL(url, false);
		return true;
	}


	@JavascriptInterface
	public boolean loadURL(final String url, final boolean clearHistory){
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if(!TextUtils.isEmpty(url)){
					mNeedClearHistory = clearHistory;
					Uri uri = Uri.parse(url);
					if (url.contains("user/vip/paysuccess?order_id=")) {
						VipAnaUtil.buyDanDanCoinSuccess(mContext);
					}
					// getQueryParameter gives null when there is no price_id, and TextUtils.equals
					// then matches no branch, so no purchase event is sent.
					String priceid = uri.getQueryParameter("price_id");

					if (TextUtils.equals(priceid, "581b0f55254959142a3b30d2")) {
						VipAnaUtil.buy7day(mContext);
					} else if (TextUtils.equals(priceid, "581b0f55254959142a3b30d3")) {
						VipAnaUtil.buy1month(mContext);
					} else if (TextUtils.equals(priceid, "581b0f55254959142a3b30d4")) {
						VipAnaUtil.buy6month(mContext);
					} else if (TextUtils.equals(priceid, "581b0f55254959142a3b30d5")) {
						VipAnaUtil.buy1year(mContext);
					}

					mWebView.loadUrl(url);
				}
			}
		});
		return true;
	}
	
	@JavascriptInterface
	public boolean reload(){
		
		// Posted to the main looper for the same reason as loadURL.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				mWebView.reload();
			}
		});
		return true;
	}
	
	/**
	 * 是否支持支付宝支付
	 * @return
	 */
	@JavascriptInterface
	public boolean supportAlipay(){
		return true;
	}
	
	/**
	 * 是否支持微信支付
	 * @return
	 */
	@JavascriptInterface
	public boolean supportWXPay(){
		return true;
	}
	
	/**
	 * 微信支付
	 * @param payParams 微信支付参数
	 * @param successJSCode 微信支付成功回调地址
	 * @param failedJSCode 微信支付失败回调地址
	 * @param cancelJSCode 微信支付取消回调地址
	 * @return
	 */
	@JavascriptInterface
	public boolean wxpay(String payParams,final String successJSCode,
			final String failedJSCode,final String cancelJSCode) {
		IWXAPI wxAPI = WXManager.getWXAPI();
		if(wxAPI == null){
			ToastUtil.showGeneralToast(mContext, R.string.op_failed);
			WXManager.initWXAPI(mContext);
			loadURL(failedJSCode,true);
			return true;
		}
		// Versions whose supported API value is below this threshold cannot pay and get the
		// failure callback.
		boolean isPaySupported = wxAPI.getWXAppSupportAPI() >= 0x22000001;
		if (!isPaySupported) {
			ToastUtil.showGeneralToast(mContext, "微信版本过低,不支持支付功能");
			loadURL(failedJSCode,true);
			return true;
		}
		LogUtil.i(tag, "wxpay pay params = " + payParams);
		LogUtil.i(tag, "wxpay pay params success = " + successJSCode
							+ " failed = " + failedJSCode 
							+ " pending = " + cancelJSCode);
		try {
			final ProgressDialog dialog = ProgressDialog.show(mContext, "", "正在加载");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(true);
			JSONObject jsonObject = new JSONObject(payParams);
			//得到各种参数
			final String packageValue = jsonObject.optString("package");
			final String timestamp = jsonObject.optString("timestamp");
			final String sign = jsonObject.optString("sign");
			final String partnerid = jsonObject.optString("partnerid");
			final String appid = jsonObject.optString("appid");
			final String prepayid = jsonObject.optString("prepayid");
			final String noncestr = jsonObject.optString("noncestr");
			LogUtil.i(tag,"packageValue = "+packageValue);
			LogUtil.i(tag,"timestamp = "+timestamp);
			LogUtil.i(tag, "sign = "+sign);
			LogUtil.i(tag, "partnerid = "+partnerid);
			LogUtil.i(tag, "appid = "+appid);
			LogUtil.i(tag, "prepayid = "+prepayid);
			LogUtil.i(tag, "noncestr = "+noncestr);

			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The API is fetched again at send time; if it has gone, the dialog is closed
					// and no callback URL is loaded.
					IWXAPI wxAPI = WXManager.getWXAPI();
					if(wxAPI == null){
						ToastUtil.showGeneralToast(mContext, R.string.op_failed);
						WXManager.initWXAPI(mContext);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						return;
					}
					PayReq request = new PayReq();
					request.appId = appid;
					request.partnerId = partnerid;
					request.prepayId= prepayid;
					request.nonceStr= noncestr;
					request.timeStamp= timestamp;
					request.packageValue = packageValue;
					request.sign= sign;
					wxAPI.sendReq(request);
					VipAnaUtil.buyWechatLogin(mContext);
				}
			});

			//注册回调接口
			WXPayEntryActivity.payListener = new WXPayEntryActivity.PayListener() {
				@Override
				public void success(PayResp resp) {
					//访问成功回调地址
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							VipAnaUtil.buyWechatSuccess(mContext);
							loadURL(successJSCode,true);
						}
					});
				}

				@Override
				public void fail(PayResp resp) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							VipAnaUtil.buyWechatFail(mContext);
							loadURL(failedJSCode,true);
						}
					});
				}

				@Override
				public void cancel(PayResp resp) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							VipAnaUtil.buyWechatFail(mContext);
							loadURL(cancelJSCode,true);
						}
					});
				}

				@Override
				public void other(PayResp resp) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			};
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 支付宝支付
	 * @param payParams 支付宝支付参数
	 * @return
	 */
	@JavascriptInterface
	public boolean alipay(String payParams) {

		if (!(mContext instanceof Activity)) {
			return false;
		}
		return alipay(payParams, null, null, null);
	}

	/**
	 * 支付宝支付
	 * @param payParams 支付宝支付参数
	 * @param successJSCode 支付宝支付成功回调地址
	 * @param failedJSCode 支付宝支付失败回调地址
	 * @param pendingJSCode 支付宝支付待定回调地址
	 * @return
	 */
	@JavascriptInterface
	public boolean alipay(String payParams,final String successJSCode,
			final String failedJSCode,final String pendingJSCode) {
		// The success toast is on by default.
		return alipay(payParams,successJSCode, failedJSCode, pendingJSCode, true);
	}

	/**
	 * 支付宝支付
	 * @param payParams 支付宝支付参数
	 * @param successJSCode 支付宝支付成功回调地址
	 * @param failedJSCode 支付宝支付失败回调地址
	 * @param pendingJSCode 支付宝支付待定回调地址
	 * @param isShowSuccessToast 是否显示支付成功提示
	 * @return
	 */
	@JavascriptInterface
	public boolean alipay(String payParams,final String successJSCode,
						  final String failedJSCode,final String pendingJSCode,
						  final boolean isShowSuccessToast) {
		VipAnaUtil.buyAliPay(mContext);
		if (!(mContext instanceof Activity)) {
			ToastUtil.showGeneralToast(mContext, "支付失败");
			loadURL(failedJSCode,true);
			return false;
		}
		
	    // Bound to the main looper so the toasts and the mWebView calls in handleMessage run on
	    // the UI thread.
	    Handler mHandler = new Handler(Looper.getMainLooper()) {
			@SuppressWarnings("unused")
			public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case SDK_PAY_FLAG: {
	                    PayResult payResult = new PayResult((String) msg.obj);
	                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
	                    LogUtil.i(tag, "pay result info = " + resultInfo);
	                    String resultStatus = payResult.getResultStatus();
	                    // 判断resultStatus 为9000则代表支付成功
	                    if (TextUtils.equals(resultStatus, "9000")) {
	                        if(isShowSuccessToast)
	                            ToastUtil.showGeneralToast(mContext, "支付成功");
							VipAnaUtil.buyAliPaySuccess(mContext);
	                        if (!TextUtils.isEmpty(successJSCode)) {
								if(mWebView != null){
									mNeedClearHistory = true;
									mWebView.loadUrl(successJSCode);
								}
	                        }
	                    } else {
	                        // 判断resultStatus 为非“9000”则代表可能支付失败
	                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
	                        if (TextUtils.equals(resultStatus, "8000")) {
	                            ToastUtil.showGeneralToast(mContext, "支付结果确认中");
	                            if (!TextUtils.isEmpty(pendingJSCode)) {
									if(mWebView != null){
										mNeedClearHistory = true;
										mWebView.loadUrl(pendingJSCode);
									}
	                            }
	
	                        } else {
	                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
								VipAnaUtil.buyAliPayFail(mContext);
	                            if (TextUtils.equals(resultStatus, "6001")) {
	                                ToastUtil.showGeneralToast(mContext, "支付取消");
	
	                            } else {
	                                ToastUtil.showGeneralToast(mContext, "支付失败");
	                            }
	                            if (!TextUtils.isEmpty(failedJSCode)) {
									if(mWebView != null){
										mNeedClearHistory = true;
										mWebView.loadUrl(failedJSCode);
									}
	                            }
	                        }
	                    }
	                    break;
	                }
	                default:
	                    break;
	            }
	        }
	    };
	    
	    LogUtil.i(tag, "alipay pay params = " + payParams);
		LogUtil.i(tag, "alipay pay success = " + successJSCode);
		LogUtil.i(tag, "alipay pay fail = " + failedJSCode);
		LogUtil.i(tag, "alipay pay pending = " + pendingJSCode);
	    final Runnable payRunnable = new Runnable() {
	        @Override
	        public void run() {
	            // 构造PayTask 对象
	            PayTask alipay = new PayTask((Activity)mContext);
	            // 调用支付接口，获取支付结果
	            String result = alipay.pay(payParams);
	            Message msg = new Message();
	            msg.what = SDK_PAY_FLAG;
	            msg.obj = result;
	            mHandler.sendMessage(msg);
	        }
	    };
	    // 在子线程中调用支付接口
	    Thread payThread = new Thread(payRunnable);
	    // The method returns true right after the thread starts; the result arrives later through
	    // mHandler.
	    payThread.start();
		VipAnaUtil.buyAliPayLogin(mContext);
	    return true;
	}
	
	/**
	 * 是否支持BE
	 * @return
	 */
	@JavascriptInterface
	public boolean supportBE(){
		return true;
	}
	
	/**
	 * 获取BE Bean
	 * @return String
	 */
	@JavascriptInterface
	public String getBEBean(){
		return "";
	}
	
	/**
	 * 展示BE Bean
	 * @param beid String
	 * @return boolean
	 */
	@JavascriptInterface
	public boolean showBEBean(String beid){
		return true;
	}
	
	/**
	 * 点击BE Bean
	 * @param beid String
	 * @return boolean
	 */
	@JavascriptInterface
	public boolean clickBEBean(String beid){
		return true;
	}

	@JavascriptInterface
	public void setRing(String id, String url, String name){
		if (isRingSet) {
			return;
		}
		isRingSet = true;
		final RtBean rtBean = new RtBean();
		rtBean.id = id;
		rtBean.fid = url;
		rtBean.name = name;
		// Duration and size still hold their defaults here; duration is filled only after a
		// download.
		LogUtil.i(tag, "setRing params --->  id = " + id
				+ ", url = " + url
				+ ",name = " + name
				+ ",duration = " + rtBean.duration
				+ ", size = " + rtBean.size);
		String ringFileName = rtBean.id + ".ring";
		File file = new File(FileUtil.makeDir(Const.Dir.TEMP_RT), ringFileName);
		// An id containing a path separator gives a different file name, for example "a/b"
		// resolves to "b.ring", and such an id is refused.
		if (!ringFileName.equals(file.getName())) {
			isRingSet = false;
			return;
		}
		if(!file.exists()){
			if(ringDowingDialog != null&&ringDowingDialogBuilder != null) {
				ringDowingDialogBuilder.show();
			}else {
				CustomAlertDialog.Builder ringDowingDialogBuilder = new CustomAlertDialog.Builder(mContext);
				View file_view = View.inflate(mContext,
						R.layout.ixdetro_progress_dialog, null);
				TextView title_tv = (TextView) file_view.findViewById(R.id.message);
				title_tv.setText("正在下载...");
				ringDowingDialogBuilder.setView(file_view);
				ringDowingDialog = ringDowingDialogBuilder.show();
			}
			HttpClientSingleton.getInstance().get(mContext, rtBean.fid, new FileAsyncHttpResponseHandler(file) {
				@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(ringDowingDialog!=null&&ringDowingDialog.isShowing()) {
								ringDowingDialog.dismiss();
							}
						}
					});

					try {
						// The metadata gives the duration in milliseconds as text, for example
						// "30500" becomes 30500. A read or parse failure leaves the default
						// duration and still opens the dialog.
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						mmr.setDataSource(file.getAbsolutePath());
						String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// ms
						mmr.release();
						if(!TextUtils.isEmpty(duration)){
							long dur = Long.parseLong(duration);
							rtBean.duration = dur;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					isRingSet = false;
					RtSetDialogFragment.lancher((FragmentActivity) mContext, rtBean);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					isRingSet = false;
					Toast.makeText(mContext, R.string.down_fail, Toast.LENGTH_SHORT).show();
					// The partial file is removed because a later setRing treats any existing file
					// as complete.
					if(file.exists()){
						file.delete();
					}
				}
			});
		} else {
			isRingSet = false;
			RtSetDialogFragment.lancher((FragmentActivity) mContext, rtBean);
		}
	}

	@JavascriptInterface
	public boolean openIvja() {
		return false;
	}

	@JavascriptInterface
	public boolean wpLaunchDetail(String result) {
		if (TextUtils.isEmpty(result)) {
			return true;
		}
		int index = 0;
		try {
			JSONObject content = (new JSONObject(result)).optJSONObject("res");
			index = content.optInt("index");
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}

		ArrayList<WpBean> list = WpBean.getMetaInfo().getItemListFromJson(
				result, "res", WpBean.getMetaInfo().module);
		if (list == null || list.isEmpty()) {
			return true;
		}

		DetailActivity.launch(mContext, null, null, AsyncHttpClient.HTTP_TYPE.GET, list, index,true);
		return true;
	}

	/**
	 * 创建快捷方式
	 * @param title
	 * @param iconUrl
	 * @param openUrl
	 */
	@JavascriptInterface
	public void createShortcut(String title, String iconUrl, final String openUrl) {
		// All three arguments are required; if any is empty, nothing happens.
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(iconUrl)
				|| TextUtils.isEmpty(openUrl)) {
			return;
		}
		try {
			// A single fixed temp file holds the icon, so each call overwrites the previous
			// download.
			File shortCutFile = new File(Const.Dir.TEMP + File.separator + "short_cut.jpg");
			final String name = title;
			HttpClientSingleton.getInstance().get(mContext, iconUrl, new FileAsyncHttpResponseHandler(shortCutFile) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					// The bitmap is decoded on the callback thread, and only adding the shortcut
					// is moved to the UI thread. A failed icon download is ignored silently.
					Bitmap logoBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					((Activity) mContext).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ShortCutUtil.addShortcut(mContext, openUrl, name, logoBitmap);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知刷新本地用户信息
	 */
	@JavascriptInterface
	public boolean refreshUserInfo() {
		// Without a login there is nothing to refresh, and the method still returns true.
		if (UserUtil.isLogin()) {
			UserUtil.refreshMyselfData(mContext,null,true);
		}
		return true;
	}

	/**
	 * 清除cookie
	 * @return 总是返回true
	 */
	@JavascriptInterface
	public boolean cleanCookie() {
		// CookieSyncManager has to be created before getInstance can be used; sync then flushes
		// the removal to storage.
		CookieSyncManager.createInstance(mContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
		return true;
	}

	@JavascriptInterface
	public String shareCount() {
		return KVManager.shareCount();
	}

	@JavascriptInterface
	public String decreaseShareCount() {
		return KVManager.decreaseShareCount();
	}
}
