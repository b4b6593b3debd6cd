/*
 * Shows a full-screen, non-cancelable splash dialog and decides between this app's own splash ad,
 * a third-party "gdt" splash ad and a default image, then reports the end through
 * SplashFinishListener. After the view is built, non-VIP users trigger an asynchronous ad lookup
 * whose callback picks the path and restarts the countdown. A CountDownTimer, restarted by several
 * methods through startTimerCutDown, stores the remaining time in mSplashTime; onResume reads it
 * to resume or finish at once. Every exit path goes through closeSplash, which notifies the
 * listener only while the fragment is resumed.
 */
package com.ixdetro.picasso.view.splash;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fragment never dismisses itself when the splash ends; it only calls
 * SplashFinishListener.onFinish, so the listener decides what to do with the dialog.
 */
public class SplashFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SplashFragment.class.getSimpleName();

    private SplashFinishListener mSplashFinishListener;
    /**
     * Milliseconds left on the current countdown, updated on each tick; onResume compares it with
     * SPLASH_TOTAL_TIME to tell a fresh start from a resume.
     */
    private long mSplashTime = 15000;
    private ImageView mSplashImage;
    private View rootViewGroup;
    private CountDownTimer splashCDT;
    public static final String KEY = "key";
    /**
     * Length of the countdown last started by one of the splash paths: 15000 while waiting for the
     * ad lookup, 5000 once a splash is shown, or 0 after a failure.
     */
    private long SPLASH_TOTAL_TIME = 15000;
    private ImageView mSplashIxdetroLogo;
    private View skipView;
    private View adTagView;
    private FrameLayout containerGDT;
    /**
     * Platforms still in play, in configured order; the head of the list is the one shown, and
     * failed platforms are removed from it.
     */
    private ArrayList<String> splashSort = new ArrayList< String >();
    /**
     * Platforms this fragment can load; only "gdt" is added, in onCreate.
     */
    private ArrayList<String> supportList = new ArrayList< String >();
    /**
     * Platforms that have already reported a failure, so a repeated failure from the same platform
     * is counted once.
     */
    private ArrayList<String> invalidList = new ArrayList< String >();
    /**
     * Number of supported platforms taken from the config; when failedSplashAdCount reaches it,
     * the splash closes.
     */
    private int splashAdCount = 0;
    private int failedSplashAdCount = 0;
    /**
     * Set in onResume and cleared in onPause; closeSplash checks it before calling the listener.
     */
    private boolean fragmentIsResume = false;
    /**
     * Set once the ad lookup callback has chosen a path; until then the 15-second timer may close
     * the splash early.
     */
    private boolean loadLocalSplashConfig = false;
    
    public void setSplashFinishListner(SplashFinishListener l) {
        this.mSplashFinishListener = l;
    }

    /**
     * Creates the fragment with an empty argument bundle and shows it under TAG; a listener must
     * be set separately before the splash ends, or closing does nothing visible.
     */
    public static SplashFragment launch(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SplashFragment splash = new SplashFragment();
        Bundle bundle = new Bundle();
        splash.setArguments(bundle);
        splash.show(fm, TAG);
        return splash;
    }

    /**
     * Same as the one-argument launch, but the listener is assigned before show, so it is already
     * there when the lifecycle callbacks run.
     */
    public static SplashFragment launch(FragmentActivity activity,
                                        SplashFinishListener splashFinishListener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SplashFragment splash = new SplashFragment();
        splash.mSplashFinishListener = splashFinishListener;
        Bundle bundle = new Bundle();
        splash.setArguments(bundle);
        splash.show(fm, TAG);
        return splash;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Clears any bean left from an earlier splash; in this class only a click on an apk-type
        // own ad sets a new one.
        AdManager.setSplashAdBean(null);
        setCancelable(false);
        LogUtil.i(TAG, "onCreate");
        supportList.add("gdt");
        if(HomeActivity.hasInstance) {
            SPLASH_TOTAL_TIME = 15*1000;
        }
        // Both values start equal, so the first onResume sees mSplashTime == SPLASH_TOTAL_TIME and
        // starts the full 15-second wait instead of finishing at once.
        mSplashTime = SPLASH_TOTAL_TIME;
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        // rootViewGroup must be set before initView, because the channel logo code reads its
        // context and child views.
        rootViewGroup = inflater.inflate(R.layout.splash_default_view, null);
        View adCloadView = rootViewGroup.findViewById(R.id.close_ad_rl);
        skipView = rootViewGroup.findViewById(R.id.close_ad_tv);
        adCloadView.setVisibility(View.VISIBLE);
        adCloadView.setOnClickListener(this);
        initView(rootViewGroup);
        // VIP users skip the lookup and go straight to the 5-second default splash.
        if (!VipManager.isVipLocal(getActivity())) {
            loadSplashAd();
        } else {
            loadDefaultSplash();
        }
        return rootViewGroup;

    }

    private void loadSplashAd() {

        AdUtil.getSplashAd(getActivity(), new DBDiskCache.OnSplashFinishListener() {
            @Override
            public void onFinish(AdSplashBean adSplashBean) {
                try {

                    // The lookup result can arrive after the host activity has gone away; in that
                    // case no view or timer is touched.
                    if(getActivity() == null || getActivity().isFinishing()) {
                        LogUtil.i(TAG, "getActivity is null or is finishing == " + getActivity());
                        return;
                    }
                    LogUtil.i(TAG, "loadSplashAd onFinish adSplashBean == " + adSplashBean);
                    // An own splash ad takes priority: the 15-second wait is replaced by a
                    // 5-second countdown and the third-party config is never read.
                    if(adSplashBean != null) {
                        if(splashCDT != null) {
                            splashCDT.cancel();
                        }
                        SPLASH_TOTAL_TIME = 5*1000;
                        mSplashTime = SPLASH_TOTAL_TIME;
                        startTimerCutDown(mSplashTime);
                        loadIxdetroSplash(adSplashBean);
                        loadLocalSplashConfig = true;
                        return;
                    }
                    // The configured order is filtered against supportList, keeping order and
                    // dropping nulls and unknown names; for example ["x", "gdt", null] gives
                    // ["gdt"], so splashAdCount becomes 1.
                    splashSort = IxdetroOnlineConfig.getSort(IxdetroOnlineConfig.PosType.Splash);
                    ArrayList<String> rightSort = new ArrayList<String>();
                    for(String sort : splashSort) {
                        if(sort == null) {
                            continue;
                        }
                        int index = supportList.indexOf(sort);
                        if(index != -1) {
                            rightSort.add(sort);
                        }
                    }
                    LogUtil.i(TAG, "rightSort === " + rightSort);
                    splashAdCount = rightSort.size();
                    splashSort = new ArrayList<String>(rightSort);
                    // A copy is passed so the loader's iteration is not affected when failure
                    // callbacks remove entries from splashSort.
                    boolean isShowSuccess = loadThirdSplash(new ArrayList<String>(rightSort));
                    // When an ad starts loading, the 15-second timer keeps running; setting
                    // loadLocalSplashConfig stops the early close, so the ad has until onFinish.
                    if(isShowSuccess) {
                        if(splashSort != null && !splashSort.isEmpty()) {
                            String platform = splashSort.get(0);
                            splashAdViewTransfer(platform);
                            loadLocalSplashConfig = true;
                        } else {
                            loadDefaultSplash();
                            loadLocalSplashConfig = true;
                        }
                    } else {
                        loadLocalSplashConfig = true;
                        loadDefaultSplash();
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                    loadDefaultSplash();
                } catch (Error e) {
                    e.printStackTrace();
                    CrashlyticsUtil.logException(e);
                    loadDefaultSplash();
                }

            }
        });
    }

    /**
     * Shows the container of the platform now at the head of splashSort; does nothing when the
     * list is empty.
     */
    private void markValidSplashAdVisible() {
        LogUtil.i(TAG, "markValidSplashAdVisible");
        if(splashSort == null || splashSort.isEmpty()) {
            return;
        }
        String splashPlatform = splashSort.get(0);
        if("gdt".equalsIgnoreCase(splashPlatform)) {
            if(containerGDT != null) {
                containerGDT.setVisibility(View.VISIBLE);
            }
        }
        LogUtil.i(TAG, "current valid ad is ==== " + splashPlatform);
    }

    /**
     * Handles a platform failure by removing it from splashSort, hiding its container and
     * promoting the next head. Distinct failures are counted; with splashAdCount 1, one "gdt"
     * failure gives 1 >= 1 and closes the splash.
     */
    private void markInValidSplashInVisible(String adplatform) {
        LogUtil.i(TAG, "markInValidSplashInVisible adplatform = " + adplatform);
        AdUtil.analyticsSplashAd(getActivity(), "splash_ad_invalid", ""+adplatform);
        if(splashSort != null && !splashSort.isEmpty()) {
            splashSort.remove(adplatform);
        }

        if("gdt".equalsIgnoreCase(adplatform)) {
            if(containerGDT != null) {
                containerGDT.setVisibility(View.INVISIBLE);
            }
        }
        markValidSplashAdVisible();
        if(!invalidList.contains(adplatform)) {
            failedSplashAdCount++;
            invalidList.add(adplatform);
        }
        // All splash ad show failed, close Splash
        if(failedSplashAdCount >= splashAdCount) {
            closeSplash();
        }
    }

    /**
     * 按配置顺序加载第三方splash广告，有平台开始加载时返回 true
     */
    private boolean loadThirdSplash(ArrayList<String> splashList) {
        boolean rs = false;
        if(splashList == null || splashList.isEmpty()) {
            return rs;
        }
        for(String platform : splashList) {
            LogUtil.i(TAG, "splash platform = " + platform);
            String appkey = IxdetroOnlineConfig.getAppkey(platform);
            HashMap<String, String> posIdMap = IxdetroOnlineConfig.getPosIdMap(IxdetroOnlineConfig.PosType.Splash);
            String posid = posIdMap.get(platform);
            if(TextUtils.isEmpty(appkey) || TextUtils.isEmpty(posid)) {
                continue;
            }
            if(platform.equalsIgnoreCase("gdt")) {
                mSplashIxdetroLogo.setVisibility(View.VISIBLE);
                // Clearing the root click listener leaves taps to the ad SDK's own view instead of
                // closing the splash.
                rootViewGroup.setOnClickListener(null);
                addGdtAd(rootViewGroup, appkey, posid);
                rs = true;
            }
        }
        return rs;
    }

    /**
     * The selected state marks the chosen container; a container that was never selected is hidden
     * so it does not cover the chosen one.
     */
    private void splashAdViewTransfer(String platform) {
        if("gdt".equalsIgnoreCase(platform)) {
            if(containerGDT != null) {
                containerGDT.setVisibility(View.VISIBLE);
                containerGDT.setSelected(true);
            }
        }

        if(containerGDT != null && !containerGDT.isSelected()) {
            containerGDT.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 加载有得闪屏
     */
    private void loadIxdetroSplash(final AdSplashBean adSplashBean) {
        if(adSplashBean != null) {
            LogUtil.i(TAG, "loadIxdetroSplash ad splash bean = " + adSplashBean);
            View ADLoadView = rootViewGroup.findViewById(R.id.close_ad_rl); // 广告加载图
            adTagView.setVisibility(View.VISIBLE);
            AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "show_ad_"+adSplashBean.getAdtype());
            AdUtil.showAd(adSplashBean);
            GlideUtil.loadImage(getActivity(), adSplashBean.getImg(), mSplashImage);
            // A bean flagged for display only, or one without a target, is treated as a plain
            // image: the ad tag is hidden and a tap just closes the splash.
            if(adSplashBean.isDisplay() || TextUtils.isEmpty(adSplashBean.getTarget())) {
                adTagView.setVisibility(View.GONE);
                rootViewGroup.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        closeSplash();
                    }
                });
            } else {
                mSplashIxdetroLogo.setVisibility(View.VISIBLE);
                rootViewGroup.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "click");
                        AdUtil.clickAd(adSplashBean);
                        // Web ads open the target page and finish the host activity; apk ads store
                        // the bean in AdManager and close. Any other type only records the click,
                        // and the splash stays until the timer ends.
                        if(adSplashBean.isWeb()) {
                            AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "click_web");
                            clickToWebPageAd(adSplashBean.getTarget());
                        } else if(adSplashBean.isApk()) {
                            AdManager.setSplashAdBean(adSplashBean);
                            AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "click_apk");
                            closeSplash();
                        }
                    }
                });
            }
        }
    }

    /**
     * 加载广点通闪屏
     */
    private void addGdtAd(final View view, String appKey,
                          String codeId) {

        // The container is kept in containerGDT so the visibility helpers can show or hide it as
        // platforms succeed or fail.
        final FrameLayout container = (FrameLayout)view.findViewById(R.id.splash_collection_fl_gdt);
        containerGDT = container;
        View ADLoadView = view.findViewById(R.id.close_ad_rl); // 广告加载图
        LogUtil.i(TAG, "gdt appid = " + appKey + " posid = " + codeId);
        adTagView.setVisibility(View.VISIBLE);
        AdUtil.analyticsSplashAd(getActivity(), "gdt", "will_show");
        // The SplashAD constructor takes the container and the listener; the result comes back
        // through these callbacks, not through the return value.
        new SplashAD(getActivity(), container, appKey, codeId, new SplashADListener() {
            @Override
            public void onADPresent() {
                // Once the ad is on screen, the app's own skip label is hidden.
                skipView.setVisibility(View.INVISIBLE);
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "show");
                LogUtil.i(TAG, "addGdtAd onAdPresent");
                markValidSplashAdVisible();
            }

            @Override
            public void onADClicked() {
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "clicked");
            }

            @Override
            public void onADTick(long l) {
                LogUtil.i(TAG, "gdt onADTick l = " + l);
            }

            @Override
            public void onADExposure() {
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "adexposure");
            }

            @Override
            public void onNoAD(AdError adError) {
                if(adError != null) {
                    AdUtil.analyticsSplashAd(getActivity(), "gdt", "show_failed_"+adError.getErrorCode());
                } else {
                    // When the SDK passes no error object, a fixed code string is logged in place
                    // of the error code.
                    AdUtil.analyticsSplashAd(getActivity(), "gdt", "show_failed_"+"101010");
                }
                if(adError != null) {
                    AdUtil.analyticsSplashAd(getActivity(), "gdt", "show_failed_"+adError.getErrorCode());
                }
                LogUtil.i(TAG, "addGdtAd SplashFail = " + adError);
                // Failure is routed through the shared handler, which closes the splash once every
                // supported platform has failed.
                markInValidSplashInVisible("gdt");
            }

            @Override
            public void onADDismissed() {
                LogUtil.i(TAG, "addGdtAd onAdDismissed");
                AdUtil.analyticsSplashAd(getActivity(), "gdt", "click");
                // Dismissal of the SDK ad ends the splash through the same path as the timer.
                closeSplash();
            }
        });
    }



    private void initView(View rootView) {
        mSplashImage = (ImageView) rootView.findViewById(R.id.splash_imageView);
        mSplashIxdetroLogo = (ImageView) rootView.findViewById(R.id.splash_ixdetro_logo);
        // The bottom logo starts hidden; the "gdt" path and the clickable own-ad path make it
        // visible.
        mSplashIxdetroLogo.setVisibility(View.GONE);
        adTagView = rootView.findViewById(R.id.ad_tag_tv);
        loadAnZhiBottomtLogo();
        try {
            if (mSplashImage != null) {
                // The default drawable is loaded right away so something shows while the lookup
                // runs; failures are only printed.
                GlideUtil.loadImage(mSplashImage.getContext(), R.drawable.splash, mSplashImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }
    private void loadAnZhiDefaultLogo() {
        try {
            // Only for the "goapk" channel; a null channel or a missing view throws inside the try
            // and is swallowed, leaving the layout unchanged.
            if( CtxUtil.getUmengChannel(rootViewGroup.getContext()).equalsIgnoreCase("goapk")) {
                Drawable drawable = rootViewGroup.getContext().getResources().getDrawable(R.drawable.anzhi_logo);
                View anzhiLogo = rootViewGroup.findViewById(R.id.aizhi_logo);
                if(drawable != null) {
                    anzhiLogo.setBackgroundDrawable(drawable);
                }
                anzhiLogo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void loadAnZhiBottomtLogo() {
        try {
            // Only swaps the image of the bottom logo view for the "goapk" channel; its visibility
            // is left to the other methods.
            if( CtxUtil.getUmengChannel(rootViewGroup.getContext()).equalsIgnoreCase("goapk")) {
                Drawable drawable = rootViewGroup.getContext().getResources().getDrawable(R.drawable.anzhi_logo_bottom);
                ImageView logoBottom = (ImageView) rootViewGroup.findViewById(R.id.splash_ixdetro_logo);
                if(drawable != null) {
                    logoBottom.setImageDrawable(drawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    private void initDefaultViewListener() {
        rootViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i(TAG, "on click splash fragment");
                closeSplash();
            }
        });
    }
    /**
     * Cancelling first stops later ticks from closing again. While paused nothing is reported, but
     * onResume then starts a zero-length countdown whose onFinish calls this again while resumed.
     */
    private void closeSplash() {
        if(splashCDT != null) {
            splashCDT.cancel();
        }
        if(fragmentIsResume) {
            if (mSplashFinishListener != null) {
                mSplashFinishListener.onFinish();
            }
        }
    }
    public void clickToWebPageAd(String url) {
        AnalysisUtil.eventHasEventURL("splash_webpage", url);
        String laucherUrl = url;
        WebActivity.lanchExitToHome(getActivity(), laucherUrl);
        // The host activity is finished right after the web page is launched, so the splash and
        // its host do not stay behind it.
        getActivity().finish();
    }

    private void startTimerCutDown(final long millisInFuture) {
        LogUtil.i(TAG, "startTimerCutDown mSplashTime = " + mSplashTime);
        // One-second ticks; the remaining time is written to mSplashTime so onResume can tell
        // whether a countdown had already been running.
        splashCDT = new CountDownTimer(millisInFuture, 1000) {
            int timeSecond = 0;
            boolean needAdSplash = true;
            @Override
            public void onTick(long millisUntilFinished) {
                mSplashTime = millisUntilFinished;
                LogUtil.i(TAG, "onTick mSplashTime = " + mSplashTime);
                if(timeSecond == 2){
                    if(needAdSplash) {
                        needAdSplash = false;
                    }
                }
                timeSecond ++;
                LogUtil.i(TAG, "onTick millisUntilFinished = " + millisUntilFinished
                + " millisInFuture == " + millisInFuture + " loadLocalSplashConfig = " + loadLocalSplashConfig);
                // 15秒的等待中超过5秒仍未拿到闪屏配置时，直接关闭闪屏
                if(!loadLocalSplashConfig && millisInFuture == 15 * 1000 && millisUntilFinished < 10 * 1000) {
                    LogUtil.i(TAG, "need skip splash ad");
                    closeSplash();
                }
            }

            @Override
            public void onFinish() {
                LogUtil.i(TAG, "CountDownTimer onFinish");
                closeSplash();
            }
        }.start();
    }

    private void loadDefaultSplash() {
        try {
            // A tap anywhere on the default splash closes it.
            initDefaultViewListener();
            AdUtil.analyticsSplashAd(getActivity(), "ixdetro", "show_defalut");
            LogUtil.i(TAG, "loadNowSplash");

            if (mSplashImage != null) {
                GlideUtil.loadImage(mSplashImage.getContext(), R.drawable.splash, mSplashImage);
            }
            loadAnZhiDefaultLogo();
            // The running timer, possibly the 15-second wait, is replaced by a 5-second countdown.
            if(splashCDT != null) {
                splashCDT.cancel();
            }
            SPLASH_TOTAL_TIME = 5*1000;
            mSplashTime = SPLASH_TOTAL_TIME;
            startTimerCutDown(mSplashTime);
        } catch (Exception e) {
            e.printStackTrace();
            if(splashCDT != null) {
                splashCDT.cancel();
            }
            // On failure the countdown restarts at 0; CountDownTimer calls onFinish at once for a
            // non-positive duration, so the splash closes right away.
            SPLASH_TOTAL_TIME = 0*1000;
            mSplashTime = SPLASH_TOTAL_TIME;
            startTimerCutDown(mSplashTime);
        } catch (Error e) {
            e.printStackTrace();
            if(splashCDT != null) {
                splashCDT.cancel();
            }
            SPLASH_TOTAL_TIME = 0*1000;
            mSplashTime = SPLASH_TOTAL_TIME;
            startTimerCutDown(mSplashTime);
        }
    }

    @Override
    public void onClick(View view) {
        LogUtil.i(TAG, "onClick");
        if (view != null) {
            switch (view.getId()) {
                // Only the close area is handled; it ends the splash the same way as the timer.
                case R.id.close_ad_rl:
                    closeSplash();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
        fragmentIsResume = true;
        // Once a tick has stored a smaller value, coming back from the background does not resume
        // the countdown: it becomes 0 and finishes at once, so the splash ends on return.
        if(mSplashTime != SPLASH_TOTAL_TIME) {
            mSplashTime = 0*1000;
        }
        startTimerCutDown(mSplashTime);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag before cancelling means a close request while paused is deferred until
        // onResume.
        fragmentIsResume = false;
        LogUtil.i(TAG, "onPause");
        splashCDT.cancel();
    }

    @Override
    public void dismiss() {
        LogUtil.i(TAG, "dismiss");
        splashCDT.cancel();
        // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws once the
        // activity's state has been saved.
        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }


    /**
     * Callback for the end of the splash, from the timer, a tap, the close area, an ad dismissal
     * or the failure of all ads.
     */
    public interface SplashFinishListener {
        void onFinish();
    }
}
