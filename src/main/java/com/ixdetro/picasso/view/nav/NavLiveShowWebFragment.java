/*
 * Shows one web page inside a navigation fragment, with JavaScript on and a progress bar, and
 * opens in-page navigation in a separate WebActivity. The URL comes from the arguments bundle
 * under KEY_URL, so instances should come from instanceFragment or launch. onCreateView reads the
 * URL, snapshots the session, builds the WebView and loads it. Back presses first walk the WebView
 * history. When the fragment becomes visible with a session different from the snapshot, the page
 * reloads to pick up login state. A Handler passed to the WebClient receives EVENT_SET_LIVE
 * messages describing a live wallpaper package, which is checked and handed to LwThirdCheckTask.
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
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebClient;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

public class NavLiveShowWebFragment extends NavBaseFragment {

    private static final String TAG = NavLiveShowWebFragment.class.getSimpleName();

    protected static final String KEY_URL = "key_url";

    protected String mUrl;
    protected WebView mWebView;
    protected WebClient mWebClient;
    protected ProgressBar mProgress;

    /**
     * Session value taken at the last load; visibleHint compares the current session against it to
     * decide whether to reload.
     */
    protected String mOldSession;

    public static void launch(BaseActivity activity, String url) {
        activity.addFirstFragment(instanceFragment(url));
    }

    public static NavLiveShowWebFragment instanceFragment(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        NavLiveShowWebFragment webFragment = new NavLiveShowWebFragment();
        webFragment.setArguments(bundle);
        return webFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Subclasses can swap the layout through getLayoutId, but it must still contain web_view
        // and web_loading for initView.
        View rootView = inflater.inflate(getLayoutId(), null);

        Bundle args = getArguments();
        // Arguments must already be set, as instanceFragment does; the URL may still be null or
        // empty, which skips most WebView setup.
        mUrl = args.getString(KEY_URL);

        // The snapshot is taken before the first load so the first visibleHint sees no change
        // unless the session moved meanwhile.
        resetOldSession();

        initView(rootView);
        loadUrl();
        return rootView;
    }

    protected int getLayoutId() {
        return R.layout.nav_web_fragment;
    }

    protected void initView(View rootView) {
        mWebView = (WebView) rootView.findViewById(R.id.web_view);
        mProgress = (ProgressBar) rootView.findViewById(R.id.web_loading);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Tries the system DownloadManager first; if it reports failure, the URL goes to
                // whatever app handles ACTION_VIEW, and an exception from startActivity, such as
                // no handler, is only printed.
                boolean downloadRs = WebViewUtil.downloadFileSysDownloadManager(getActivity(), url, mimetype);
                if (downloadRs) {
                    ToastUtil.showToast(getActivity(), R.string.downloading_wait);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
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
        // Everything past enabling JavaScript, including the WebViewClient, chrome client and
        // JavaScript bridge, is set up only when mUrl is non-empty and parses.
        if (!TextUtils.isEmpty(mUrl)) {
            Uri uri = Uri.parse(mUrl);
            if (uri != null) {
                LogUtil.i(TAG, "host = " + uri.getHost());
                String ixdetroHost = "ixdetro.com";
                // Zoom controls are enabled only for hosts whose name does not contain the
                // substring, so any subdomain of ixdetro.com also stays unzoomable.
                if (!uri.getHost().contains(ixdetroHost)) {
                    mWebView.getSettings().setBuiltInZoomControls(true);
                    mWebView.getSettings().setSupportZoom(true);
                }
                mWebView.getSettings().setUseWideViewPort(true);
                mWebView.getSettings().setLoadWithOverviewMode(true);
                mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                mWebView.getSettings().setDomStorageEnabled(true);

                mWebClient = new WebClient(getActivity(), handler, mWebView) {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtil.i(TAG, "shouldOverrideUrlLoading url === " + url);
                        WebActivity.launch(view.getContext(), url);
                        return true;
                    }
                };
                // Of the three callbacks only onBack does anything, routing the client's back
                // request to goBack.
                mWebClient.setBackListener(new WebClient.BackListener() {
                    private String originURL;

                    @Override
                    public void addBackHistory(WebView webView, String url) {

                    }

                    @Override
                    public void onBack() {
                        goBack();
                    }

                    @Override
                    public void onPageFinish() {

                    }
                });

                mWebView.setWebViewClient(mWebClient);
                // Exposes mWebClient to page scripts under the name Android, so the page can call
                // its exposed methods.
                mWebView.addJavascriptInterface(mWebClient, "Android");

                mWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        // Below 80 percent the bar stays visible. From 80 up it hides, and if the
                        // view is on mUrl (case-insensitive) the history is cleared, so back
                        // cannot step to earlier loads of the same start page, such as the one
                        // replaced by refreshLoginInfo.
                        if (newProgress < 80) {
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
        // Returns true when the WebView consumed the back press; otherwise the base class decides.
        return goBack() ? true : super.back();
    }

    public void loadUrl() {
        loadUrl(mUrl);
    }

    public void loadUrl(String url) {
        // Ignored before initView has created the WebView.
        if (mWebView != null) {
            mWebView.loadUrl(url);
            LogUtil.i(getActivity(), "webFragment loadUrl=" + url);
        }
    }


    public boolean goBack() {
        boolean goback = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            goback = true;
        }
        LogUtil.i(TAG, "goback = " + goback);
        return goback;
    }

    @Override
    public void onDestroy() {
        try {
            // Both Exception and Error are caught so that super.onDestroy still runs if tearing
            // down the WebView fails.
            WebViewUtil.destoryWebView(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void refreshData() {
        if (mWebView != null) {
            try {
                // After a failed load with a known failing URL, that URL is requested again
                // directly; otherwise the current page is reloaded.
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
            // Reloads whatever URL the view currently shows, then re-snapshots the session so the
            // same change does not trigger a second reload.
            loadUrl(mWebView.getUrl());
            resetOldSession();
        }
    }

    private void resetOldSession() {
        if (getActivity() != null) {
            mOldSession = ((IxdetroApplication) getActivity().getApplicationContext()).getSession();
        }
    }

    @Override
    public void visibleHint(boolean isVisibleToUser) {
        super.visibleHint(isVisibleToUser);
        LogUtil.i(this, "visibleHint isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.i(this, "getActivity() = " + getActivity());
            if (getActivity() != null) {
                String session = ((IxdetroApplication) getActivity().getApplicationContext()).getSession();
                // A null or empty session becomes "" before comparing. Example: snapshot "abc",
                // user logs out so getSession gives "", the values differ, and the page reloads
                // with the snapshot updated.
                if (TextUtils.isEmpty(session)) {
                    session = "";
                }
                if (!session.equalsIgnoreCase(mOldSession)) {
                    refreshLoginInfo();
                }
            }
        }
    }

    protected static final int EVENT_SET_LIVE = 1;
    /**
     * 处理后台不同事件通信
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case EVENT_SET_LIVE:
                    if (downloadLiveWallpaperApk(msg)) return;
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true only when the device SDK is too old, after a toast; otherwise false. Example:
     * liveMinSdk 21 on SDK 19 returns true; a bundle missing liveMinSdk gives 0 from getInt, so no
     * device is rejected.
     */
    protected boolean downloadLiveWallpaperApk(android.os.Message msg) {
        boolean returnVal = false;
        Bundle bdln = msg.getData();
        String apkUrl = bdln.getString("url");
        String liveApkName = bdln.getString("liveApkName");
        String livePkgName = bdln.getString("livePkgName");

        int liveVersionCode = bdln.getInt("liveVersionCode");
        float liveFileSize = bdln.getFloat("liveFileSize");
        float adklwpapkSize = bdln.getFloat("adklwpapkSize");
        int minSdk = bdln.getInt("liveMinSdk");
        String mLiveres = bdln.getString("liveres");

        int currentMinSdk = VerUtil.sdkVer();

        if (currentMinSdk < minSdk) {
            ToastUtil.showToast(getActivity(), R.string.sys_version_not_support);
            return true;
        }
        
        // A package already present in mDownloadingApps gets only a wait toast, so the same
        // package is not started twice.
        if (ApkDownUtil.mDownloadingApps.containsKey(livePkgName)) {
            ToastUtil.showToast(getActivity(), R.string.downloading_wait);
        } else {
            LwThirdCheckTask task = new LwThirdCheckTask(getActivity(), livePkgName, liveApkName, apkUrl);
            task.execute();
        }
        return returnVal;
    }

}
