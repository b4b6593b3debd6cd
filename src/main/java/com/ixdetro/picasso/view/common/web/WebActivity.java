/*
 * Hosts a WebView in its own activity. Static launch helpers pack the URL, an optional title and
 * bar-visibility flags into the intent, and onCreate reads them back, builds the views and WebView
 * settings, then loads the URL. Toolbar buttons, the hardware back key and a popup menu all go
 * through dismissPopuwindows, goBack, goForward and reload, which share the WebView's own history.
 * A WebClient is given the activity's handler, whose messages either count forward loads or start
 * a live wallpaper APK download. On finish, a splash-flagged launch opens HomeActivity, and
 * onDestroy detaches the clients and tears the WebView down.
 */
package com.ixdetro.picasso.view.common.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.task.livewallpaper.LwThirdCheckTask;
import com.ixdetro.picasso.umevent.VipAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends GeneralActivity {
    private static final String TAG = WebActivity.class.getSimpleName();
    private ProgressBar mProgress;
    private RelativeLayout mWebViewPlaceHolderView;
    private View mRefreshButton;
    private View mGoBackButton;
    private View mTopBar;
    private View mTopBack;
    private View mTopShare;
    private View mGoForwardButton;
    private View mMoreButton;
    private View mClose;
    private WebView mWebView;
    private String mUrl;
    private WebClient mWebClient;
    private PopupWindow mPopupWindow;
    /**
     * Incremented each time the handler receives a LOAD_URL message.
     */
    private int mFlagNext = 0;
    private int mFlagPre = 0;
    /**
     * Message codes the handler switches on; they are public so code holding the handler can post
     * them.
     */
    public static final int LOAD_URL = 0;
    public static final int EVENT_SET_LIVE = 1;
    private boolean mHideBottomBar = false;
    private boolean mHideTopBar = false;
    private boolean mHideTopShare = false;
    private static final String KEY_URL = "key_url";
    private static final String KEY_HIDE_BOTTOM_BAR = "hide_bottom_bar";
    private static final String KEY_HIDE_TOP_BAR = "hide_top_bar";
    private static final String KEY_HIDE_TOP_BAR_SHARE = "hide_top_bar_share";
    public static final int NEXT_STATUS_ENABLE = 1;
    public static final int NEXT_STATUS_DISABLE = -1;
    private TextView mTitle;
    private String mTitleText;
    private static final String KEY_TITLE = "key_title";
    /**
     * Written with putExtra beside the bundle extras; checkBack reads it back with a default of
     * false.
     */
    private static final String KEY_FROM_SPLASH = "key_form_splash";
    /**
     * Filled by the back listener's addBackHistory with each page's original URL.
     */
    private List<String> mHistoryURLs;
    private List<String> mOldURLs;
    /**
     * While false, addBackHistory records URLs; onPageFinish sets it back to false.
     */
    private boolean isBack = false;

    /**
     * 关闭网页时跳转到主界面
     */
    public static void lanchExitToHome(final Context context, final String url) {
        // Bar flags come from the URL through WebViewUtil, and isFormSplash is true, so closing
        // the page opens HomeActivity.
        boolean hideBottom = WebViewUtil.isHideBottomBar(url);
        boolean hideTopBar = WebViewUtil.isHideTopBar(url);
        launch(context,url,hideBottom,true,hideTopBar,false);
    }

    /**
     * Same URL-derived bar flags as lanchExitToHome, but not splash-flagged, and the top share
     * button stays visible.
     */
    public static void launch(final Context context, final String url) {
        boolean hideBottom = WebViewUtil.isHideBottomBar(url);
        boolean hideTopBar = WebViewUtil.isHideTopBar(url);
        launch(context,url,hideBottom,false,hideTopBar,false);
    }

    @Deprecated
    public static void launch(final Context context, final String url,
                              boolean hideBottomBar) {
        // This overload always hides the top bar, whatever the caller wants for the bottom bar.
        launch(context,url,hideBottomBar,false,true,false);
    }

    @Deprecated
    public static void launch(final Context context, final String url,
                              boolean hideBottomBar, boolean hideTopBar) {
        launch(context,url,hideBottomBar,false,hideTopBar,false);
    }

    /**
     * 仅仅支持返回按钮，需要设置标题
     *
     * @param context
     * @param url
     * @param title
     */
    public static void launchOnlyBack(final Context context,
                                      final String url, final String title) {
        // Shows the top bar with the given title and hides both the bottom toolbar and the top
        // share button.
        launch(context,url,title,true,false,false,true);
    }

    /**
     * 显示标题栏，隐藏地步的工具栏
     *
     * @param context
     * @param url
     */
    @Deprecated
    public static void launchShowTopHideShare(final Context context,
                                              final String url) {
        // Hides the bottom toolbar and the top share button but keeps the top bar.
        launch(context,url,true,false,false,true);
    }

    private static void launch(final Context context, final String url,
                               boolean hideBottomBar, boolean isFormSplash, boolean hideTopBar, boolean hideTopShare) {
        // A null title leaves the layout's own title text in place, because initView only sets
        // non-empty titles.
        launch(context,url,null,hideBottomBar,isFormSplash,hideTopBar,hideTopShare);
    }

    private static void launch(final Context context, final String url,
                               final String title, boolean hideBottomBar,
                               boolean isFormSplash, boolean hideTopBar, boolean hideTopShare) {
        // A null or empty URL starts nothing, so onCreate can rely on a URL extra being present.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putBoolean(KEY_HIDE_BOTTOM_BAR, hideBottomBar);
        bundle.putBoolean(KEY_HIDE_TOP_BAR, hideTopBar);
        bundle.putBoolean(KEY_HIDE_TOP_BAR_SHARE, hideTopShare);
        bundle.putString(KEY_TITLE, title);
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtras(bundle);
        intent.putExtra(KEY_FROM_SPLASH, isFormSplash);
        context.startActivity(intent);
    }

    /**
     * Created as a field, so it is bound to the looper of the thread constructing the activity,
     * the main thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_URL:
                    mFlagNext++;
                    break;
                case EVENT_SET_LIVE:
                    // A true result means the device SDK is too old, and the message is not passed
                    // on to super.handleMessage.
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

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // getExtras() is assumed non-null; every launch path attaches a bundle.
        mUrl = getIntent().getExtras().getString(KEY_URL);
        mHideBottomBar = getIntent().getExtras().getBoolean(
                KEY_HIDE_BOTTOM_BAR);
        mHideTopBar = getIntent().getExtras().getBoolean(KEY_HIDE_TOP_BAR);
        mHideTopShare = getIntent().getExtras().getBoolean(
                KEY_HIDE_TOP_BAR_SHARE);
        mTitleText = getIntent().getExtras().getString(KEY_TITLE);
        mHistoryURLs = new ArrayList<String>();
        mOldURLs = new ArrayList<String>();
        initView();
        AnalysisUtil.eventHasEventURL("show_url", mUrl, mUrl);
        loadUrl(mUrl);
    }

    private void initView() {
        mTopBar = findViewById(R.id.web_top_bar_layout);
        // Hiding the top bar also hides the divider line under it.
        if (mHideTopBar) {
            mTopBar.setVisibility(View.GONE);
            findViewById(R.id.top_webview_line).setVisibility(View.GONE);
        }
        mTopBack = findViewById(R.id.back_layout);
        mTopShare = findViewById(R.id.button_right_one);
        if (mHideTopShare) {
            mTopShare.setVisibility(View.GONE);
        }
        mTopBack.setOnClickListener(new MenuOptionListion());
        mTopShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A page with no title is shared with an empty string as both text fields.
                String des = TextUtils.isEmpty(mWebView.getTitle()) ? "" : mWebView.getTitle();
                mWebClient.shareByType(69905, 3, des, des, null, mWebView.getUrl());
            }
        });
        mTitle = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(mTitleText)) {
            mTitle.setText(mTitleText);
        }
        mWebViewPlaceHolderView = (RelativeLayout) findViewById(R.id.webview_placeholder);
        mWebView = (WebView) findViewById(R.id.web_view);
        mClose = findViewById(R.id.web_close);
        mProgress = (ProgressBar) findViewById(R.id.web_loading);
        mGoBackButton = findViewById(R.id.web_goback);
        mGoForwardButton = findViewById(R.id.web_goforward);
        mRefreshButton = findViewById(R.id.web_refresh);
        mMoreButton = findViewById(R.id.web_more);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Files go first to the system DownloadManager through WebViewUtil; if that reports
        // failure, the URL is handed to any app that handles ACTION_VIEW, and a missing handler
        // only prints a stack trace.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                boolean downloadRs = WebViewUtil.downloadFileSysDownloadManager(WebActivity.this, url, mimetype);
                if (downloadRs) {
                    ToastUtil.showToast(WebActivity.this, R.string.downloading_wait);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Needed only in case the context has no task; here it also puts the
                        // viewer in a new task.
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
        mClose.setOnClickListener(new MenuOptionListion());
        mGoBackButton.setOnClickListener(new MenuOptionListion());
        mGoForwardButton.setOnClickListener(new MenuOptionListion());
        mRefreshButton.setOnClickListener(new MenuOptionListion());
        mMoreButton.setOnClickListener(new MenuOptionListion());
        initWebViewSetting();
        // No forward history exists yet, so the forward button starts disabled.
        setNextEnable(false);
        if (mHideBottomBar) {
            findViewById(R.id.web_menu_layout).setVisibility(View.GONE);
            findViewById(R.id.bottom_split_line).setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when the device SDK is below liveMinSdk. For example, liveMinSdk 21 on SDK
     * 19 shows the unsupported toast and returns true. A missing liveMinSdk reads as 0 and never
     * cancels. Otherwise a toast is shown if the package is already in
     * ApkDownUtil.mDownloadingApps, or an LwThirdCheckTask is run for it.
     */
    private boolean downloadLiveWallpaperApk(Message msg) {
        boolean cancel = false;
        Bundle bundle = msg.getData();
        String apkUrl = bundle
                .getString("url");
        String liveApkName = bundle.getString("liveApkName");
        final String livePkgName = bundle.getString("livePkgName");
        bundle.getInt("liveVersionCode");
        bundle.getFloat("liveFileSize");
        bundle.getFloat("adklwpapkSize");
        int liveMinSdk = bundle.getInt("liveMinSdk");
        bundle.getString("liveres");

        int sdkVer = VerUtil.sdkVer();
        if (sdkVer < liveMinSdk) {
            cancel = true;
            ToastUtil.showToast(this, R.string.sys_version_not_support);
        } else {
            if (ApkDownUtil.mDownloadingApps.containsKey(livePkgName)) {
                ToastUtil.showToast(this, R.string.downloading_wait);
            } else {
                LwThirdCheckTask task = new LwThirdCheckTask(this, livePkgName, liveApkName, apkUrl);
                task.execute();
            }
        }
        return cancel;
    }

    private void initWebViewSetting() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The zoom and wide-viewport choice is made once, from the launch URL, and stays for every
        // later page.
        if (!WebViewUtil.isMadeskDomain(mUrl)) {
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setUseWideViewPort(true);
        }
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The same WebClient is both the WebViewClient and, as "Android", the JavaScript
        // interface, so page scripts reach its exposed methods.
        mWebClient = new WebClient(this, handler, mWebView);
        mWebClient.setBackListener(new WebClient.BackListener() {
            private String originURL;

            @Override
            public void onPageFinish() {
                isBack = false;
            }

            @Override
            public void onBack() {
                goBack();
            }

            // Records the page's original URL unless a back navigation is flagged. The first
            // recorded URL becomes originURL, and while the list is empty, that same URL is not
            // added again.
            @Override
            public void addBackHistory(WebView view, String url) {
                if (isBack == false) {
                    if (mHistoryURLs.isEmpty() && originURL != null && originURL.equals(view.getOriginalUrl())) {
                        return;
                    }
                    if (null != view.getOriginalUrl()) {
                        mHistoryURLs.add(view.getOriginalUrl());
                        if (mHistoryURLs.size() == 1) {
                            originURL = view.getOriginalUrl();
                        }
                    }
                }
            }
        });
        mWebView.setWebViewClient(mWebClient);

        mWebView.addJavascriptInterface(mWebClient, "Android");
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Below 80% the bar shows. From 80% up it hides, and if the current URL equals the
                // launch URL (case-insensitive), history is cleared so Back cannot leave the start
                // page. This check can run for each progress step from 80 to 100.
                if (progress < 80) {
                    mProgress.setVisibility(View.VISIBLE);
                } else {
                    if (mUrl.equalsIgnoreCase(view.getUrl())) {
                        view.clearHistory();
                    }
                    mProgress.setVisibility(View.GONE);
                    setProgressBarIndeterminateVisibility(false);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For this request/result pair, history is cleared and the current URL loaded again.
        if (requestCode == 1005 && resultCode == 1006) {
            mWebView.clearHistory();
            loadUrl(mWebView.getUrl());
        }
    }

    /**
     * Closes any open menu popup first. clearView blanks the old content before reload, and
     * exceptions from either call are only printed.
     */
    public void reload() {
        dismissPopuwindows();
        if (mWebView != null) {
            try {
                mWebView.clearView();
                mWebView.reload();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-checked because callers may run when no WebView was found. The VIP analytics event
     * fires only on an exact string match of the URL.
     */
    public void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
            if (TextUtils.equals(url, "http://m.shop.example/user/vip/price")) {
                // 用户打开购买VIP度界面
                VipAnaUtil.showVip(this);
            }
            LogUtil.i(this, "webActivity loadUrl=" + url);
        }
    }

    /**
     * Returns true only if the WebView had back history. After stepping back, forward is enabled
     * if a forward entry now exists; this method never disables it.
     */
    public boolean goBack() {
        boolean goback = false;
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            goback = true;
            if (mWebView.canGoForward())
                setNextEnable(true);
        }
        LogUtil.i(TAG, "goback = " + goback);
        return goback;
    }

    /**
     * The result reflects what remains after the step, not whether a step was taken. With one
     * forward entry, it moves forward, canGoForward becomes false, the button is disabled and
     * false is returned.
     */
    public boolean goForward() {
        boolean result = true;
        boolean goForward = mWebView.canGoForward();
        LogUtil.i(TAG, "goForward = " + goForward);
        if (goForward) {
            mWebView.goForward();
        }
        if (mWebView.canGoForward()) {
            setNextEnable(true);
        } else {
            setNextEnable(false);
            result = false;
        }
        return result;
    }

    /**
     * Returns true only if a popup was actually showing, so callers treat the tap or key as used
     * up by closing it.
     */
    private boolean dismissPopuwindows() {
        boolean dismissed = false;
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
            dismissed = true;
        }
        return dismissed;
    }

    /**
     * Enables or disables the forward control and swaps the background of the inner
     * web_goforward_btn view to match.
     */
    private void setNextEnable(boolean enable) {
        if (enable) {
            mGoForwardButton.setEnabled(true);
            findViewById(R.id.web_goforward_btn).setBackgroundResource(
                    R.drawable.select_wbvmenu_next);
        } else {
            mGoForwardButton.setEnabled(false);
            findViewById(R.id.web_goforward_btn).setBackgroundResource(
                    R.drawable.webview_unclick_go);
        }
    }

    /**
     * Same pattern as setNextEnable, for the back control and web_goback_btn.
     */
    private void setPreEnable(boolean enable) {
        if (enable) {
            mGoBackButton.setEnabled(true);
            findViewById(R.id.web_goback_btn).setBackgroundResource(
                    R.drawable.select_wbvmenu_pre);
        } else {
            mGoBackButton.setEnabled(false);
            findViewById(R.id.web_goback_btn).setBackgroundResource(
                    R.drawable.wbvmenu_pre_disable);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (dismissPopuwindows()) {
                return true;
            } else if (mWebClient != null && mWebClient.isLastLoadError()) {// 加载出错时交给系统处理
                return super.onKeyDown(keyCode, event);
            } else {
                // 是否可以返回
                boolean goBack = goBack();
                if (goBack) {
                    return true;
                }

            }
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    @Override
    public void finish() {
        LogUtil.i(TAG, "finish");
        checkBack();
        super.finish();
    }

    /**
     * The WebView is paused, stripped of its clients and JavaScript, cache-cleared, removed from
     * its placeholder and then destroyed through WebViewUtil. Both Exceptions and Errors are
     * caught so super.onDestroy still runs.
     */
    public void onDestroy() {
        if (mWebView != null) {
            try {
                mWebView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error error) {
                error.printStackTrace();
            }
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
        }
        try {
            dismissPopuwindows();
            mWebViewPlaceHolderView.removeView(mWebView);
            WebViewUtil.destoryWebView(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Runs a stopPlay script call in the loaded page on every pause.
            mWebView.loadUrl("javascript:KY.ine.stopPlay()");
        }
    }

    private void checkBack() {
        try {
            // Only a splash-flagged launch opens HomeActivity; failures are printed and do not
            // block finish.
            boolean hasSplash = getIntent().getBooleanExtra(KEY_FROM_SPLASH,
                    false);
            if (hasSplash) {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    /**
     * Shared by all toolbar and top-bar buttons. When a popup is open, the first tap only closes
     * it and the button's own action is skipped.
     */
    class MenuOptionListion implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!dismissPopuwindows()) {
                LogUtil.i(TAG, "onClick");
                switch (v.getId()) {
                    case R.id.web_refresh:
                        reload();
                        break;
                    case R.id.web_goforward:
                        goForward();
                        break;
                    case R.id.web_goback:
                        // With no WebView history left, the back button closes the page.
                        if (!goBack())
                            finish();
                        break;
                    case R.id.web_more:
                        // The menu is built by WebViewUtil from the current URL and title. Its own
                        // click handler dismisses the popup without nulling the field, so a later
                        // dismissPopuwindows sees it as not showing and returns false.
                        View view = WebViewUtil.createPopMenuView(WebActivity.this, mWebView.getUrl(), mWebView.getTitle(), new WebViewUtil.OnPopClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                                    mPopupWindow.dismiss();
                                }
                            }
                        });
                        mPopupWindow = new PopupWindow(view,
                                ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT, true);
                        mPopupWindow.setFocusable(true);
                        mPopupWindow.setOutsideTouchable(true);
                        // A background drawable lets the PopupWindow close on outside touches and
                        // on back on older platform versions.
                        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                        // The y offset equals the bottom toolbar's height, so the menu sits just
                        // above that bar.
                        mPopupWindow.showAtLocation(mMoreButton,
                                Gravity.BOTTOM, 0, findViewById(R.id.web_menu_layout).getHeight());
                        break;
                    case R.id.back_layout:
                    case R.id.web_close:
                        finish();
                        break;
                }

            }
        }
    }
}
