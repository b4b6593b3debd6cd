/*
 * Shows one web page inside a nav fragment. onCreateView reads the URL from the arguments, records
 * the application session, configures the WebView and then loads the URL, in that order. Downloads
 * started by the page go to the system download manager, falling back to an ACTION_VIEW intent. A
 * WebClient, given the handler and exposed to page scripts as Android, works with handleMessage,
 * whose EVENT_SET_LIVE case starts a live-wallpaper package check or reports why it cannot. Back
 * first steps through WebView history, and becoming visible reloads the page when the session
 * differs from the one last recorded.
 */
package com.ixdetro.picasso.view.nav;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.task.livewallpaper.LwThirdCheckTask;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

//导航页面，直接使用webview显示
public class NavWebFragment extends NavBaseFragment {
	private static final String TAG = NavWebFragment.class.getSimpleName();
	//传递参数url String
	protected static final String KEY_URL = "key_url";
	/**
	 * Message what value that the handler treats as a live-wallpaper download request.
	 */
	protected static final int EVENT_SET_LIVE = 1;

	protected ProgressBar mProgress;
	//加载内容
	protected WebView mWebView;
	protected WebClient mWebClient;
	protected String mUrl;
	/**
	 * Session recorded when the view was created or login info last reloaded; visibleHint compares
	 * the current session against it.
	 */
	protected String mOldSession;

	/**
	 * 启动NavWebFragment
	 */
	public static void launch(BaseActivity activity, String url) {
		activity.addFirstFragment(instanceFragment(url));
	}

	/**
	 * The URL travels in the arguments bundle, so it survives fragment recreation and is read back
	 * in onCreateView.
	 */
	public static NavWebFragment instanceFragment(String url) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		NavWebFragment webFragment = new NavWebFragment();
		webFragment.setArguments(bundle);
		return webFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), null);
		// getArguments is set only when the fragment was built through instanceFragment; an
		// instance made otherwise fails here.
		mUrl = getArguments().getString(KEY_URL);
		resetOldSession();
		initView(view);
		loadUrl();
		return view;
	}
	//获取加载页面的布局文件，可以覆写
	protected int getLayoutId() {
		// A subclass returning another layout must still provide R.id.web_view and
		// R.id.web_loading, which initView looks up.
		return R.layout.nav_web_fragment;
	}

	protected void initView(View view) {
		mWebView = (WebView) view.findViewById(R.id.web_view);
		mProgress = (ProgressBar) view.findViewById(R.id.web_loading);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				// When the system download manager accepts the file a toast reports it; otherwise
				// the URL is offered to any app that can view it, and a failure is only printed.
				boolean downloadRs = WebViewUtil.downloadFileSysDownloadManager(getActivity(), url, mimetype);
				if (downloadRs) {
					ToastUtil.showToast(getActivity(), R.string.downloading_wait);
				} else {
					try{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
					    startActivity(intent);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			}
		});
		mWebView.requestFocusFromTouch();
		initWebViewSetting();
	}

	protected void initWebViewSetting() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Everything past JavaScript depends on mUrl: with an empty URL no WebClient or chrome
		// client is installed and mWebClient stays null.
		if (!TextUtils.isEmpty(mUrl)) {
			Uri uri = Uri.parse(mUrl);
			if (uri != null) {
				LogUtil.i(TAG, "host = " + uri.getHost());
				// Zoom controls are enabled only for hosts whose name does not contain this text.
				if (!uri.getHost().contains("wallpaper.example")) {
					mWebView.getSettings().setBuiltInZoomControls(true);
					mWebView.getSettings().setSupportZoom(true);
				}
				mWebView.getSettings().setUseWideViewPort(true);
				mWebView.getSettings().setLoadWithOverviewMode(true);
				mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				mWebView.getSettings().setDomStorageEnabled(true);
				
				mWebClient = new WebClient(getActivity(), handler, mWebView);
				mWebClient.setBackListener(new WebClient.BackListener() {
					private String originURL;

					@Override
					public void onBack() {
						goBack();
					}

					@Override
					public void addBackHistory(WebView view, String url) {
					}

					@Override
					public void onPageFinish() {
					}
				});
				
				mWebView.setWebViewClient(mWebClient);
				// With JavaScript enabled, page scripts reach the WebClient through the name
				// Android.
				mWebView.addJavascriptInterface(mWebClient, "Android");
				mWebView.setWebChromeClient(new WebChromeClient() {
					
					@Override
					public void onProgressChanged(WebView view, int progress) {
						// Below 80 percent the spinner shows; from 80 up it hides, and if the view
						// is showing mUrl itself, compared without case, history is cleared so
						// back cannot go before the start page.
						if (progress < 80) {
							mProgress.setVisibility(View.VISIBLE);
						} else {
							if (mUrl.equalsIgnoreCase(view.getUrl())) {
								view.clearHistory();
							}
							mProgress.setVisibility(View.GONE);
							if (getActivity() != null) {
								getActivity().setProgressBarIndeterminateVisibility(false);
							}
						}
					}
				});
			}
		}
	}

	@Override
	protected boolean back() {
		// Back is consumed when the WebView had history to step back through; otherwise
		// NavBaseFragment decides.
		return goBack() ? true : super.back();
	}

	public void loadUrl() {
		loadUrl(mUrl);
	}

	public void loadUrl(String url) {
		// Loads nothing before initView has created the WebView.
		if (mWebView != null) {
			mWebView.loadUrl(url);
			LogUtil.i(getActivity(), "webFragment loadUrl=" + url);
		}
	}

	public boolean goBack() {
		boolean goback = false;
		// Unlike loadUrl, this has no null check, so it needs initView to have run; the result
		// tells whether a history step was taken.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			goback = true;
		}
		LogUtil.i(TAG, "goback = " + goback);
		return goback;
	}

	@Override
	public void onDestroy() {
		// Exceptions and Errors are both caught so super.onDestroy always runs.
		try {
			WebViewUtil.destoryWebView(mWebView);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	////////////////////支持网页里面的壁纸下载/////////////////////////
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_SET_LIVE:
				// Returns early only when downloadLiveWallpaperApk reports the message handled;
				// otherwise the default Handler handling runs.
				if (downloadLiveWallpaperApk(msg)) {
					return;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	protected boolean downloadLiveWallpaperApk(Message msg) {
		boolean handled = false;
		Bundle bundle = msg.getData();
		String apkUrl = bundle.getString("url");
		String liveApkName = bundle.getString("liveApkName");
		String livePkgName = bundle.getString("livePkgName");
		bundle.getInt("liveVersionCode");
		bundle.getFloat("liveFileSize");
		bundle.getFloat("adklwpapkSize");
		// Bundle.getInt gives 0 for a missing key, so a message without liveMinSdk never fails the
		// version check.
		int minSdk = bundle.getInt("liveMinSdk");
		bundle.getString("liveres");
		int currentMinSdk = VerUtil.sdkVer();
		// Only the unsupported-version case counts as handled: minSdk 21 on a device reporting 19
		// shows the toast and returns true. A package already in mDownloadingApps gets a wait
		// toast, and any other starts LwThirdCheckTask.
		if (currentMinSdk < minSdk) {
			//当前系统版本不支持的时候，直接提示
			ToastUtil.showToast(getActivity(), R.string.sys_version_not_support);
			handled = true;
		} else if (ApkDownUtil.mDownloadingApps.containsKey(livePkgName)) {
			ToastUtil.showToast(getActivity(), R.string.downloading_wait);
		} else {
			LwThirdCheckTask task = new LwThirdCheckTask(getActivity(), livePkgName, liveApkName, apkUrl);
			task.execute();
		}
		return handled;
	}

	@Override
	public void refreshData() {
		if (mWebView != null) {
			try {
				// After a failed load, the failed URL is requested again instead of reloading the
				// error page; otherwise the current page reloads.
				if (mWebClient.isLastLoadError() && !TextUtils.isEmpty(mWebClient.getLastErrorUrl())) {
					mWebView.loadUrl(mWebClient.getLastErrorUrl());
				} else {
					mWebView.reload();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void refreshLoginInfo() {
		if (mWebView != null) {
			loadUrl(mWebView.getUrl());
			// Recording the new session means the next visibleHint does not reload again for the
			// same session.
			resetOldSession();
		}
	}

	private void resetOldSession() {
		if (getActivity() != null) {
			mOldSession = ((IxdetroApplication) getActivity().getApplicationContext())
					.getSession();
		}
	}

	@Override
	public void visibleHint(boolean isVisibleToUser) {
		super.visibleHint(isVisibleToUser);
		LogUtil.i(this, "visibleHint isVisibleToUser = " + isVisibleToUser);
		if (isVisibleToUser) {
			LogUtil.i(this, "getActivity() = " + getActivity());
			if (getActivity() != null) {
				String currentSession = ((IxdetroApplication) getActivity()
						.getApplicationContext()).getSession();
				// A null session becomes empty so equalsIgnoreCase can run; if mOldSession was
				// never recorded, any current session differs and triggers a reload.
				currentSession = (TextUtils.isEmpty(currentSession) ? "" : currentSession);
				if (!currentSession.equalsIgnoreCase(mOldSession)) {
					refreshLoginInfo();
				}
			}
		}
	}
}
