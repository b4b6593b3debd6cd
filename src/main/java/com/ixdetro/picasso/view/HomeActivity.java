/*
 * Hosts the app's main screen: a bottom navigation bar that swaps fragments, a floating ad image
 * and a one-time interstitial ad, plus the startup of many services. onCreate records the static
 * instance and runs the first-launch guide or the app-ad check. It then posts layout inflation to
 * the decor view, and config loading behind that, so heavy setup runs after the screen can draw.
 * Other screens read and write the navigation state held in mOldFragment and the index fields.
 * Lifecycle callbacks drive ad display and analytics heartbeats, and onDestroy clears the static
 * instance before it tears down receivers, timers, the database and managers.
 */
package com.ixdetro.picasso.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.generalcontroller.RepeatTimer;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbHelper;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.NavFragmentManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.model.manager.SearchHistoryManager;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.model.manager.TransferManager;
import com.ixdetro.picasso.model.manager.WpImageSizeManager;
import com.ixdetro.picasso.receiver.AppChangeReceiver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.share.ShareToQQ;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.task.common.ClearFileTask;
import com.ixdetro.picasso.task.common.UpdateUserTask;
import com.ixdetro.picasso.task.wallpaper.WpCategoryAlbumTask;
import com.ixdetro.picasso.task.wallpaper.WpCategoryUpdateTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.FeedbackUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.NetworkAnalysisUtil;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.WeiBoUtil;
import com.ixdetro.picasso.util.nav.NavUtil;
import com.ixdetro.picasso.util.screenlocker.SlLockerSwitchListener;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.ad.AdDialog;
import com.ixdetro.picasso.view.ad.AdDialogFragment;
import com.ixdetro.picasso.view.ad.AdInterstitialFragment;
import com.ixdetro.picasso.view.guide.GuideFragment;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.picasso.view.nav.NavBottomBar;
import com.ixdetro.picasso.view.nav.NavDiscoverWebFragment;
import com.ixdetro.picasso.view.ringtone.RtDetailPlayImageButton;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.picasso.view.screenlocker.SlService;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.LoginUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.androidesk.wxapi.WXManager;
import com.ij.tuwwu.R;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity implements AnalysisNameInterface {

    private static final String tag = "HomeActivity";

    /**
     * Static, so every instance shares one value and it outlives this activity until another
     * caller overwrites it through setMainLayout.
     */
    private static MainLayout mMainLayout;
    private NavBottomBar mBottomBar;
    private ImageView mHomeRecomend;
    /**
     * Public so other classes can drive it directly; this class never touches it.
     */
    public ProgressBar uploadProgressBar;
    /**
     * Both static flags are set in onCreate and cleared in onDestroy, so other code can reach the
     * live activity; sInstance is null whenever hasInstance is false after a destroy.
     */
    public static boolean hasInstance = false;
    public static HomeActivity sInstance = null;
    private DownloadReceiver mDownloadReceiver;
    private AppChangeReceiver mAppChangeReceiver;

    private NavViewPager mMainNavViewPager;
    /**
     * -1 means no primary page has been recorded yet; other screens set it through
     * setPrimaryIndex.
     */
    private int mPrimaryIndex = -1;
    /**
     * One saved secondary position per primary index, padded with -1 for indices never set; see
     * getSecondaryIndex.
     */
    private List<Integer> mSecondaryIndices = new ArrayList<Integer>();
    private MainFragment.onBackHomePageListener mBackHomePageListener;

    public PopupWindow noticePopWindow;

    /**
     * Static and shared by every call to closeKeyRefreshView, so its delayed re-show runnables are
     * not tied to one activity instance.
     */
    private static Handler handleViewDelay = new Handler();

    /**
     * The fragment now shown by the bottom bar; the launch helper in initView compares against it
     * to choose between reloading and switching.
     */
    private NavBaseFragment mOldFragment;

    /**
     * True while the first-launch guide covers the screen; initView reads it to hold back the
     * default content and floating ad until the guide's finish callback runs.
     */
    private boolean mGuideShow;

    private List<onMenuKeyListener> menuKeyListeners = new ArrayList<onMenuKeyListener>();

    /**
     * Set in onDestroy before teardown so the delayed ad runnable posted by delayLoadFloatAd can
     * tell that the activity is gone.
     */
    private boolean mIsDestory = false;
    /**
     * Tracks whether the activity is between onResume and onPause; loadAppStartAd only shows the
     * interstitial while this is true.
     */
    private boolean mIsResume = false;
    /**
     * The ad last shown in the floating image, kept so refreshFloatAd can redraw it on resume
     * without fetching a new ad.
     */
    private AdParseBean mHomeRecomendAd;
    /**
     * Once the floating ad is tapped, this stays true for the activity's life and, with the
     * hide-on-click config on, blocks the ad from being shown or refreshed again.
     */
    private boolean mHomeRecommendClicked;
    private AdDialog adDialog;
    /**
     * Becomes true once AdInterstitialFragment.launch reports success, after which loadAppStartAd
     * does nothing, so the interstitial appears at most once per instance.
     */
    private boolean mHasInterstitialAd;
    /**
     * Held in a field so the same runnable can be posted either to the bottom bar or to a new
     * Handler, depending on whether the layout produced a bar.
     */
    private Runnable mConfigRunnable = new Runnable() {

        @Override
        public void run() {
            lazyLoadConfig();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publish the instance before any other setup, since code reached from initActivity may
        // look it up through the static field.
        sInstance = this;
        hasInstance = true;
        // Runs before the layout exists, so the guide state it sets is already known when initView
        // later decides whether to load default content.
        initActivity();

        // Without a decor view there is nothing to post to, so the layout and the config load run
        // at once, in order, on this call.
        if (getWindow() == null || getWindow().getDecorView() == null) {
            lazyLoadMain();
            lazyLoadConfig();
            return;
        }

        // Posting defers inflation until after this message, and the config runnable is posted
        // behind it again, so services start only after the main layout is in place.
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                lazyLoadMain();
                if (getBottomBar() != null) {
                    /**
                     * 让初始化配置执行晚点;
                     */
                    getBottomBar().post(mConfigRunnable);
                    LogUtil.i(tag, "bottom is not null");
                } else {
                    new Handler().post(mConfigRunnable);
                }
            }
        });
    }

    /**
     * Inflates the layout and wires the views; it must run before lazyLoadConfig, which reaches
     * views and the bottom bar.
     */
    private void lazyLoadMain() {
        setContentView(R.layout.main_activity);
        initView();
    }

    /**
     * onCreate页面正常显示后，再加载一些非必要功能;
     */
    private void lazyLoadConfig() {
        // Errors as well as exceptions are caught, so a crash-reporting library that fails to
        // start cannot stop the rest of startup.
        try {
            CrashlyticsUtil.startCrashlytic(this);
        } catch (Exception e) {
            LogUtil.i(this, e != null ? e.getMessage() : "");
        } catch (Error e) {
            LogUtil.i(this, e != null ? e.getMessage() : "");
        }
        DownloadService.create(this);

        AnalysisUtil.initVisit(this);

        AnalysisUtil.initApp(this);

        // Removes the window background once the layout is drawn, which saves drawing a layer
        // hidden behind the content.
        getWindow().setBackgroundDrawable(null);

        WXManager.initWXAPI(this);
        AdManager.initAd(this);

        SkinManager.requestSkinDatas(this);
        WpImageSizeManager.initManager(this);

        // Re-arms the first-failure flags so the next CDN or service failure in this session is
        // treated as the first one.
        NetworkAnalysisUtil.IS_FIRST_CDN_EXCEPTION = true;
        NetworkAnalysisUtil.IS_FIRST_SERVICE_EXCEPTION = true;

        // Receivers are registered here rather than in onCreate, so download and package
        // broadcasts are only handled once config loading has begun; unregistReceivers undoes this
        // in onDestroy.
        registReceiver();

        WeiBoUtil.getInstance().initWeibo(this, null);

        // Passes the launching intent on to TransferManager; onNewIntent does the same for later
        // intents that are not the refresh action.
        TransferManager.transferAction(this, getIntent());

        TitleBean.requestTitle(this);

        LogUtil.i(tag, "have stoage = " + DeviceUtil.hasExternalStorage(this));
        LogUtil.i(tag, "stoage path = " + DeviceUtil.getExternalStorage(this));
        LogUtil.i(tag, "root path = " + Const.Dir.ROOT);

        // Sets up the page factories for the four content bean types before the tasks below run.
        initBeanFactory();
        try {
            // A saved enabled flag starts the locker service; otherwise the flag is written back
            // as false, and any failure here is only printed so startup goes on.
            if (SlPrefs.isLockerEnabled(this)) {
                SlService.start(this);
            } else {
                SlPrefs.setLockerEnabled(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after AdManager.initAd above, so the ad manager is set up before the splash-ad step
        // is called.
        AdManager.splashAdApk(this);

        KVManager.init(this);

        // Starts the background tasks, loads search history and launches the two wallpaper
        // category tasks, all without waiting for results.
        executeTask();

        SWScoreManager.initLocalScore();
        // Passes 5000 to the SDK helper's service start; its meaning lies inside SdkUtils.
        SdkUtils.getInstance().startIpipService(this, 5000);
        SdkUtils.getInstance().startLaHuo(this);

        // The dialog is built lazily through getAdDialog, so nothing is created when the config
        // says not to show it.
        if (IxdetroApplication.getDialogConfig(this).isShow())
            getAdDialog().show();


    }

    /**
     * Creates the dialog on first use and reuses the same one afterwards.
     */
    private AdDialog getAdDialog() {
        if (adDialog == null)
            adDialog = new AdDialog(this);
        return adDialog;
    }

    @Override
    public boolean eventPage() {
        return false;
    }

    public boolean isGuideShow() {
        return mGuideShow;
    }

    protected void initActivity() {
        LogUtil.i(this, "initActivity");
        HttpClientSingleton.setUserAgent(this);
        // The key defaults to false, so the guide shows only when something has stored true under
        // it; the key is cleared at once so the guide runs a single time.
        boolean ifFrist = PrefUtil.getBoolean(this, "guide_first", false);
        if (ifFrist) {
            mGuideShow = true;
            PrefUtil.putBoolean(this, "guide_first", false);
            // When the guide closes, this does the work initView skipped while the guide was up:
            // it loads the default tab and schedules the floating ad.
            GuideFragment.GuideFinishListener listener = new GuideFragment.GuideFinishListener() {

                @Override
                public void finish() {
                    mGuideShow = false;
                    loadDefaultContent();
                    delayLoadFloatAd();
                    LogUtil.i(HomeActivity.this, "GuideFragment finish");
                }
            };
            GuideFragment guideFragment = GuideFragment.launch(this);
            guideFragment.setGuideFinishListener(listener);
        }
        // The app ad and the guide never open together; the ad is checked only when no guide is
        // shown.
        if (!mGuideShow) {
            showAdApp();
        }
    }

    private void showAdApp() {
        // Returns early when no app ad exists, and even with one, AdDialogFragment.needShowAd
        // decides whether it opens.
        final AdBundleBean ad = AdUtil.getAdApp();
        if (ad == null) {
            LogUtil.i(tag, "ad is null");
            return;
        }
        if (AdDialogFragment.needShowAd(this)) {
            LogUtil.i(tag, "need show ad");
            AdDialogFragment.launch(this, ad);
        }
    }

    protected void initView() {
        final View guideView = this.findViewById(R.id.guide_cover_rl);
        // The cover shows only when the stored flag is still true (the default) and the online
        // param reads "true" in any case; with the flag true but the param otherwise, the view
        // keeps its layout visibility.
        boolean needShow = PrefUtil.getBoolean(this, "need_show_guide",
                true);
        if (needShow) {
            String showGuideBottom = UmengOnlineUtil.getConfigParam(this, "show_guide_bottom_tab");
            boolean show = "true".equalsIgnoreCase(showGuideBottom);
            if (show) {
                guideView.setVisibility(View.VISIBLE);
                // Tapping the cover hides it and stores false, so it never shows again on later
                // launches.
                guideView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        guideView.setVisibility(View.GONE);
                        PrefUtil.putBoolean(v.getContext(),
                                "need_show_guide", false);
                    }
                });
            }
        } else {
            guideView.setVisibility(View.GONE);
        }

        mBottomBar = (NavBottomBar) findViewById(R.id.menu_bottom_ll);
        // Every tab except home also tries the floating ad and the interstitial, so switching tabs
        // can bring up ads that were not ready at startup.
        mBottomBar.setOnItemClickListener(new NavBottomBar.OnItemClickListener() {

            @Override
            public void onHomeClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_home");
                launch(NavFragmentManager.getHomeFragment());
            }

            @Override
            public void onPortraitClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_portrait");
                PageAnaUtil.handleCount(view.getContext(), "home_transverse");
                launch(NavFragmentManager.getWpFragment());
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onDiscoverClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_discover");
                PageAnaUtil.handleCount(view.getContext(), "home_discover");
                launch(NavFragmentManager.getDiscoverFragment(UrlUtil.getDiscoverUrl()));
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onThreeClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_square");
                launch(NavFragmentManager.getSquareFragment(UrlUtil.getSquareUrl()));
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onFourClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_videowp");
                PageAnaUtil.handleCount(view.getContext(), "home_videowallpaper");
                launch(NavFragmentManager.getVideoWpFragment());
                loadFloatAd();
                loadAppStartAd();
            }

            @Override
            public void onPersonClick(View view) {
                AnalysisUtil.event("nav_op", "bottom_nav_person");
                PageAnaUtil.handleCount(view.getContext(), "home_mine");
                launch(NavFragmentManager.getUserFragment());
                loadFloatAd();
                loadAppStartAd();
            }

            // Tapping the tab already shown reloads that fragment; any other tab switches from the
            // old fragment and flips both visibility hints. On the first tap mOldFragment is null,
            // so only the new fragment gets a hint.
            private void launch(NavBaseFragment fragment) {
                if (mOldFragment == fragment) {
                    NavUtil.reload(mOldFragment);
                } else {
                    NavUtil.launch(HomeActivity.this, mOldFragment, fragment);
                    if (fragment != null) {
                        fragment.visibleHint(true);
                    }
                    if (mOldFragment != null) {
                        mOldFragment.visibleHint(false);
                    }
                    mOldFragment = fragment;
                }

            }
        });

        // Skipped while the guide is up; the guide's finish listener makes these same two calls
        // later.
        if (!mGuideShow) {
            loadDefaultContent();
            delayLoadFloatAd();
        }

    }

    /**
     * Waits 4000 ms after content loads, then shows ads only if the activity is neither destroyed
     * nor finishing.
     */
    private void delayLoadFloatAd() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mIsDestory && !isFinishing()) {
                    // 弹广告
                    loadFloatAd();
                    loadAppStartAd();
                }
            }
        }, 4000);
    }

    private void loadAppStartAd() {
        // Shows at most once per instance and only while resumed; a failed launch leaves the flag
        // false so a later call tries again.
        if (!mHasInterstitialAd && mIsResume) {
            mHasInterstitialAd = AdInterstitialFragment.launch(this);
        }
    }

    private void loadFloatAd() {
        // With ads turned off, an ad image still on screen is hidden and nothing else runs.
        if (!Const.PARAMS.HAS_AD) {
            if (mHomeRecomend != null && mHomeRecomend.getVisibility() == View.VISIBLE) {
                mHomeRecomend.setVisibility(View.GONE);
            }
            return;
        }
        try {
            String openClickHide = UmengOnlineUtil.getConfigParam(
                    this, "open_click_hide_float_ad");
            final boolean hideAd = "true".equalsIgnoreCase(openClickHide);
            if (mHomeRecommendClicked && hideAd) {
                LogUtil.i(tag, "float ad is click so hide");
                return;
            }
            // An ad already on screen is left as is; refreshFloatAd handles redrawing it.
            if (mHomeRecomend != null && mHomeRecomend.getVisibility() == View.VISIBLE) {
                LogUtil.i(tag, "recommend ad is show, so just return");
                return;
            }
            // The view is looked up here and nowhere else, so refreshFloatAd finds a null field
            // until this method has run once.
            mHomeRecomend = (ImageView) findViewById(R.id.home_recommend_iv);
            final AdParseBean adParseBean = AdManager.getFloatAd(this);
            if (adParseBean == null) {
                LogUtil.i(tag, "loadHomeRecommend ad bean = " + adParseBean);
                return;
            }
            // Picks the first non-empty image source: for a web ad the package-name field is used,
            // then the logo URL, then the content URL. If all are empty the view stays hidden and
            // mHomeRecomendAd is not updated.
            String imgURL = "";
            if (adParseBean.mIxdetroAd != null && adParseBean.mIxdetroAd.isWeb()) {
                imgURL = adParseBean.mIxdetroAd.getPackageName();
            }
            if (TextUtils.isEmpty(imgURL)) {
                imgURL = adParseBean.getLogoImgURL();
            }
            if (TextUtils.isEmpty(imgURL)) {
                imgURL = adParseBean.getContentImgURL();
            }
            if (!TextUtils.isEmpty(imgURL)) {
                mHomeRecomend.setVisibility(View.VISIBLE);
                // A tap reports the click, records it, and hides the view when the hide-on-click
                // config is on; hideAd is captured when the ad loads, not when it is tapped.
                mHomeRecomend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adParseBean.onClicked(v);
                        mHomeRecommendClicked = true;
                        if (hideAd) {
                            mHomeRecomend.setVisibility(View.GONE);
                        }
                        PageAnaUtil.handleCount(v.getContext(),
                                "home_floatAD");
                    }
                });
                GlideUtil.loadImageNoCache(getApplicationContext(), imgURL, mHomeRecomend);
                // Exposure is reported only after the image load has started, and the ad is kept
                // for refreshFloatAd.
                adParseBean.onExposured(mHomeRecomend);
                mHomeRecomendAd = adParseBean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on every resume to redraw and re-report exposure of the ad already shown, without
     * asking AdManager for a new one; it stops if the ad was tapped with hide-on-click on, or
     * nothing is visible.
     */
    private void refreshFloatAd() {
        LogUtil.i(tag, "refreshFloatAd");
        try {
            String openClickHide = UmengOnlineUtil.getConfigParam(
                    this, "open_click_hide_float_ad");
            final boolean hideAd = "true".equalsIgnoreCase(openClickHide);
            if (mHomeRecommendClicked && hideAd) {
                LogUtil.i(tag, "float ad is click so hide");
                return;
            }
            if (mHomeRecomend == null || mHomeRecomend.getVisibility() != View.VISIBLE) {
                LogUtil.i(tag, "mHomeRecomend is null ad is not load or not visible, needn't refresh");
                return;
            }
            if (mHomeRecomendAd == null) {
                LogUtil.i(tag, "mHomeRecomendAd is null");
                return;
            }
            // Uses the same image-source order as loadFloatAd and sets a fresh click listener, so
            // a tap after a refresh still reports through the stored ad.
            final AdParseBean adParseBean = mHomeRecomendAd;
            String imgURL = "";
            if (adParseBean.mIxdetroAd != null && adParseBean.mIxdetroAd.isWeb()) {
                imgURL = adParseBean.mIxdetroAd.getPackageName();
            }
            if (TextUtils.isEmpty(imgURL)) {
                imgURL = adParseBean.getLogoImgURL();
            }
            if (TextUtils.isEmpty(imgURL)) {
                imgURL = adParseBean.getContentImgURL();
            }
            if (!TextUtils.isEmpty(imgURL)) {
                mHomeRecomend.setVisibility(View.VISIBLE);
                mHomeRecomend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        adParseBean.onClicked(v);
                        mHomeRecommendClicked = true;
                        if (hideAd) {
                            mHomeRecomend.setVisibility(View.GONE);
                        }
                        PageAnaUtil.handleCount(v.getContext(),
                                "home_floatAD");
                    }
                });
                GlideUtil.loadImageNoCache(getApplicationContext(), imgURL, mHomeRecomend);
                adParseBean.onExposured(mHomeRecomend);
                LogUtil.i(tag, "refresh float ad success");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void loadDefaultContent() {
        if (mBottomBar != null) {
            // The tab is opened through the bottom bar rather than by a direct launch, so the bar
            // can handle the selection.
            mBottomBar.performClickNav(NavBottomBar.NavType.HOME);
            try {
                UmengOnlineUtil.getConfigParam(this, "define_default_nav_index_all");
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            String define_default_nav_index = "home";
            if ("home".equalsIgnoreCase(define_default_nav_index)) {
                mBottomBar.performClickNav(NavBottomBar.NavType.HOME);
            } else if ("video".equalsIgnoreCase(define_default_nav_index)) {
                mBottomBar.performClickNav(NavBottomBar.NavType.FOUR);
            } else if ("portrait".equalsIgnoreCase(define_default_nav_index)) {
                mBottomBar.performClickNav(NavBottomBar.NavType.PORTRAIT);
            } else {
                mBottomBar.performClickNav(NavBottomBar.NavType.HOME);
            }
            // The unread-feedback check runs only once the default tab has been opened, and not at
            // all if the bar is missing.
            initFeedBackSync();
        }
    }

    public NavBottomBar getBottomBar() {
        return mBottomBar;
    }

    /**
     * Called from lazyLoadConfig before executeTask, so these factories exist before the
     * background tasks start.
     */
    private void initBeanFactory() {
        WpBean.initPageFactory();
        LwBean.initPageFactory();
        SlBean.initPageFactory();
        RtBean.initPageFactory();
    }

    private void executeTask() {
        CheckLocalUnInstallAppTask checkLocalUnInstallAppTask = new CheckLocalUnInstallAppTask(
                getApplicationContext());
        // Uses the application context so the task does not hold this activity.
        checkLocalUnInstallAppTask.execute();

        ClearFileTask clearTask = new ClearFileTask();
        clearTask.execute();

        SearchHistoryManager.initHistoryData(this);

        WpCategoryUpdateTask task = new WpCategoryUpdateTask(this);
        task.execute();

        WpCategoryAlbumTask cateAlbumTask = new WpCategoryAlbumTask(this);
        cateAlbumTask.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any intent without the refresh action, null included, goes to TransferManager like the
        // launch intent.
        if (intent == null || intent.getAction() == null
                || !intent.getAction().equals("com.androidesk._action_refresh")) {
            TransferManager.transferAction(this, intent);
            return;
        }
        try {
            LogUtil.i(this, "onNewIntent action = " + intent.getAction());
            // The refresh action finishes this instance and starts a fresh one; the new intent
            // needs FLAG_ACTIVITY_NEW_TASK because it is started from the application context.
            finish();
            Intent intent1 = new Intent(getApplicationContext(), HomeActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent1);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void registReceiver() {
        mDownloadReceiver = new DownloadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixdetro.picasso.view.HomeActivity");
        registerReceiver(mDownloadReceiver, filter);

        mAppChangeReceiver = new AppChangeReceiver();
        IntentFilter appChangeFilter = new IntentFilter();
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        appChangeFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package add and remove broadcasts carry a package: data URI, and a filter without this
        // scheme would not match them.
        appChangeFilter.addDataScheme("package");

        registerReceiver(mAppChangeReceiver, appChangeFilter);

    }

    /**
     * Each receiver field is set to null after unregistering, so a second call does nothing
     * instead of unregistering twice.
     */
    private void unregistReceivers() {
        if (mDownloadReceiver != null) {
            unregisterReceiver(mDownloadReceiver);
            mDownloadReceiver = null;
        }
        if (mAppChangeReceiver != null) {
            unregisterReceiver(mAppChangeReceiver);
            mAppChangeReceiver = null;
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
        mIsResume = true;
        // A user who is not logged in gets a login task; a logged-in user has their data refreshed
        // instead, on every resume.
        if (!UserUtil.isLogin()) {
            UpdateUserTask task = new UpdateUserTask(this, "login", null);
            task.execute();
        } else {
            UserUtil.refreshMyselfData(this, null);
        }
        // Fetches the ad online config again only when it is invalid, and re-runs AdManager.initAd
        // once the fetch succeeds so ads use the new config.
        if (IxdetroOnlineConfig.invalid()) {
            IxdetroOnlineConfig.init(this, new IxdetroOnlineConfig.OnlineConfigListener() {

                @Override
                public void onSuccessed() {
                    AdManager.initAd(HomeActivity.this);
                    LogUtil.i(tag, "ad online config request success");
                }

                @Override
                public void onFailed() {
                    LogUtil.i(tag, "ad online config request fail");
                }
            });
        }
        sendWidgetHeart();
        initNoSendHeartDay();
        SlUtil.openFisrtApplyLockGuide(this);

        LogUtil.i(this, "onResume");
        RepeatTimer.resetAppRepeatTimer();
        AnalysisUtil.activateVisit(this);
        // The first resume follows onCreate, where ads are handled by delayLoadFloatAd; only later
        // resumes, such as a return from another screen, try the interstitial here.
        if (onResumeCount > 0) {
            loadAppStartAd();
        }
        onResumeCount++;
        refreshFloatAd();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(this, "onPause");
        mIsResume = false;
        AnalysisUtil.onBackPressed(this);
        // Stops any ringtone preview that is playing when the screen leaves the foreground, and
        // stops all repeat timers until the next resume resets them.
        RtDetailPlayImageButton rtDetailPlBtn = (RtDetailPlayImageButton) findViewById(R.id.rtDetailPlayImageButton1);
        MPlayerManager.stopRingtone(rtDetailPlBtn);
        RepeatTimer.stopAllRepeatTimer();
    }

    private void resetParams() {
        // Resets the warn-notice flag to true each time the activity is destroyed.
        PrefUtil.putBoolean(this, "show_warn_notice", true);
    }

    public boolean isDestory(){
        return mIsDestory;
    }

    /**
     * Teardown order: ads, then key-value and history saves, then network cancels, then receivers
     * and listeners, then downloads, the database and managers. Data is saved before the database
     * is closed and managers are cleared.
     */
    protected void onDestroySomething() {
        AdUtil.destoryAd();
        KVManager.save(this);
        SearchHistoryManager.saveHistoryData(this);
        // The stop flag is set before cancelling requests, so timers see it before the rest of
        // teardown.
        RepeatTimer.STOP_ALLREPEATIMER = true;
        HttpClientSingleton.getInstance().cancelRequests(this, true);
        resetParams();
        PopupWindowManager.closeWarnNoticePopwindow(noticePopWindow);
        unregistReceivers();
        clearListeners();
        DownloadCommonUtils.stopDownloadService(this);
        DownloadReceiver.downingList.clear();
        DbHelper.closeDb();
        RepeatTimer.onDestory();
        NavFragmentManager.destoryFragment();
        AdManager.clear();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(this, "onDestroy");
        // Playback is paused before the flags and teardown, so no player keeps sounding after the
        // activity is gone.
        if (MPlayerManager.getPlayer().isPlaying()) {
            MPlayerManager.pausePlayer();
        }

        RtItem.resetLastPlayRtItem();
        // These flags and the static instance are cleared before onDestroySomething, so delayed
        // callbacks running during teardown already see the activity as destroyed.
        mIsDestory = true;
        hasInstance = false;
        sInstance = null;
        onDestroySomething();
        super.onDestroy();
    }

    public int getPrimaryIndex() {
        return mPrimaryIndex;
    }

    public void setPrimaryIndex(int pos) {
        mPrimaryIndex = pos;
    }

    /**
     * Pads the list with -1 up to the requested index before reading. With an empty list and index
     * 2 it becomes [-1, -1, -1] and returns -1; a negative index adds nothing and returns -1.
     */
    public int getSecondaryIndex(int primaryIndex) {
        int size = -1;
        while (mSecondaryIndices.size() <= primaryIndex) {
            mSecondaryIndices.add(-1);
        }
        size = primaryIndex < mSecondaryIndices.size() && primaryIndex >= 0 ? mSecondaryIndices
                .get(primaryIndex) : -1;
        return size;
    }

    /**
     * Pads with -1 like the getter, so setting index 3 on an empty list gives [-1, -1, -1, pos]; a
     * negative position passes the loop and reaches set, which throws.
     */
    public void setSecondaryIndex(int position, int pos) {
        while (mSecondaryIndices.size() <= position) {
            mSecondaryIndices.add(-1);
        }
        mSecondaryIndices.set(position, pos);
    }

    public static MainLayout getMainLayout() {
        return mMainLayout;
    }

    public void setMainLayout(MainLayout mainLayout) {
        mMainLayout = mainLayout;
    }

    public NavViewPager getMainNavViewPager() {
        return mMainNavViewPager;
    }

    public void setMainNavViewPager(NavViewPager mainViewPager) {
        mMainNavViewPager = mainViewPager;
    }

    /**
     * Implemented by screens that want the hardware menu key; register one with
     * addMenuKeyListener.
     */
    public interface onMenuKeyListener {
        public void onMenuKeyDown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back listener is told first, but the key still goes on to super, so the default back
        // handling also runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getBackHomePageListener() != null) {
                MainFragment.onBackHomePageListener backListener = getBackHomePageListener();
                backListener.onBack();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The list is created with the field and never set to null, so menu presses always
            // reach every listener in order and are consumed by returning true.
            if (menuKeyListeners != null) {
                for (int i = 0; i < menuKeyListeners.size(); i++) {
                    menuKeyListeners.get(i).onMenuKeyDown();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears the static listener lists, which would otherwise keep references to destroyed
     * screens; onDestroySomething calls it.
     */
    public void clearListeners() {
        DownloadReceiver.clearListeners();
        SlLockerSwitchListener.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.i(this, "requestCode = " + requestCode + " resultCode = " + resultCode + " data = "
                + data);

        // Every result that carries data goes to the Weibo SSO handler first, whatever its request
        // code; the checks below then route the result by code.
        if (WeiBoUtil.getInstance().getWeiBoSsoHandler() != null && data != null) {
            LogUtil.i(tag, "reget SSO");
            WeiBoUtil.getInstance().getWeiBoSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }

        // Each listed code pair goes to its own handler: QQ login results to the login auth
        // listener, 1005 with 1006 to refresh the discover page's login info, and 10103 or 10104
        // to the QQ share listener.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    LoginUtil.getUserQQAuthListener(this));
        } else if (requestCode == 10100 && resultCode == 10101) {
            Tencent.handleResultData(data, LoginUtil.getUserQQAuthListener(this));
        } else if (requestCode == 1005
                && resultCode == 1006) {
            // The discover fragment may not exist yet if its tab was never opened, so it is
            // checked first.
            if (NavFragmentManager.getDiscoverFragment() != null) {
                NavDiscoverWebFragment fragment = NavFragmentManager.getDiscoverFragment();
                fragment.refreshLoginInfo();
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            // Both Tencent entry points receive share results, each with the same share listener.
            Tencent.onActivityResultData(requestCode, resultCode, data,
                    ShareToQQ.getQQShareListener(this));
            Tencent.handleResultData(data, ShareToQQ.getQQShareListener(this));
        }
    }

    public void setBackHomePageListener(MainFragment.onBackHomePageListener backHomePageListener) {
        this.mBackHomePageListener = backHomePageListener;
    }

    public MainFragment.onBackHomePageListener getBackHomePageListener() {
        return mBackHomePageListener;
    }

    public void initFeedBackSync() {
        // The callback may arrive off the main thread, so the dialog is built through
        // runOnUiThread; a count of zero or less shows nothing.
        FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
            @Override
            public void onSuccess(final int i) {
                LogUtil.i(this, "initFeedBackSync", "onSuccess size=" + i);
                if (i > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String appNameStr = getResources().getString(R.string.app_name);
                            String msgParams = getResources().getString(R.string.toast_feedback_response_notice);
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(HomeActivity.this);
                            builder.setTitle(R.string.notice);
                            // The notice string is formatted with the app name and the unread
                            // count. The dialog cannot be cancelled, so the user must press OK,
                            // which opens feedback, or cancel.
                            builder.setMessage(String.format(msgParams, appNameStr, i));
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    FeedbackUtil.feedback(HomeActivity.this);
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.e(this, "initFeedBackSync", "onError i = " + i + ", s = " + s);
            }
        });
    }

    /**
     * Listeners are only added and never removed one by one; duplicates are kept and each copy is
     * called on every menu press.
     */
    public void addMenuKeyListener(onMenuKeyListener menuKeyListener) {
        menuKeyListeners.add(menuKeyListener);
    }

    /**
     * Hides the main fragment's current page and shows it again 200 ms later through the static
     * handler; if there is no main fragment or no current page, nothing happens.
     */
    public static synchronized void closeKeyRefreshView(FragmentActivity activity) {
        final MainFragment mainFragment = MainFragment.getInstance(activity);
        if (mainFragment != null) {
            final View page = (View) mainFragment.getCurrentPage();
            if (page != null && handleViewDelay != null) {
                page.setVisibility(View.GONE);
                handleViewDelay.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        page.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }
    }


    /**
     * Resends the last heartbeat visit only when a network is available; it runs on every resume.
     */
    public void initNoSendHeartDay() {
        if (NetUtil.isNetworkAvailable(this)) {
            AnalysisUtil.resendLastHeartVisit(this);
        }
    }

    /**
     * 为已启用的小部件发送心跳统计
     */
    public void sendWidgetHeart() {
        // Each widget sends its own heartbeat only when its enable flag is stored true; both flags
        // default to false.
        boolean widget4x4_exist = PrefUtil.getBoolean(this, "widget4x4_enable_key", false);
        if (widget4x4_exist) {
            AnalysisUtil.sendHeartVisit(this, AnalysisVisit.HeartType.Widget4x4, "widget4x4_key_heart_day");
        }
        boolean widget4x1_exist = PrefUtil.getBoolean(this, "widget4x1_enable_key", false);
        if (widget4x1_exist) {
            AnalysisUtil.sendHeartVisit(this, AnalysisVisit.HeartType.Widget4x1,
                    "widget4x1_key_heart_day");
        }
    }

    /**
     * Returns the fragment the bottom bar last launched, or null before the first tab opens.
     */
    public NavBaseFragment getNavBaseFragment () {
        return mOldFragment;
    }

    /**
     * Counts resumes so onResume can skip the interstitial on the first one, which follows
     * onCreate.
     */
    private int onResumeCount = 0;
}
