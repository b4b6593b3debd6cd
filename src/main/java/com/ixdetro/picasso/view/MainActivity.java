/*
 * Starts the app: it configures analytics and push, then shows a splash screen that hands off to
 * HomeActivity. onCreate runs the analytics setup synchronously, then queues lazyLoadMain on the
 * decor view and lazyLoadConfig 100 ms after that, so content and splash come before the rest of
 * the startup work. When the splash reports it is finished, the activity starts HomeActivity and
 * finishes itself. The mSplash field is shared between lazyLoadMain, which sets it, and
 * dismissSplashFragment, which onDestroy calls to release it.
 */
package com.ixdetro.picasso.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.ad.AdConfig;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.model.manager.VipManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.usetup.UmengUsetupUtils;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.guide.GuideFragmentAdapter;
import com.ixdetro.picasso.view.splash.SplashFragment;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.RateTLUtils;
import com.ij.tuwwu.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class MainActivity extends FragmentActivity{
    private static final String tag = MainActivity.class.getCanonicalName();

    /**
     * Set from SplashFragment.launch; stays null if launch threw, and is reset to null after
     * dismissal.
     */
    private SplashFragment mSplash;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUmengConfig();

        // With a decor view, the work is posted so it runs after the current main-thread message;
        // without one, both loaders run at once in the same main-then-config order.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            // Errors are caught as well as exceptions so a crash-reporter failure cannot abort
            // startup.
            try {
                CrashlyticsUtil.startCrashlytic(this);
            } catch (Exception e) {
                e.printStackTrace();
            }catch (Error e) {
                e.printStackTrace();
            }

            getWindow().getDecorView().post(new Runnable() {
                @Override public void run() {
                    lazyLoadMain();
                    // Created inside a main-thread runnable, so this Handler uses the main looper;
                    // config loading starts about 100 ms after lazyLoadMain returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            lazyLoadConfig();
                        }
                    }, 100);
                }
            });
            // Runs synchronously, before either posted runnable executes.
            RateTLUtils.init(this);
        } else {
            LogUtil.i(tag, "window is null or decor view is null");
            lazyLoadMain();
            lazyLoadConfig();
        }
    }

    private void initUmengConfig() {
        // The channel comes from CtxUtil and the debug flag from Const.PARAMS.DEBUG; the same
        // channel is later given to AdConfig, so analytics and ads report under one channel.
        MobclickAgent.UMAnalyticsConfig umAnalyticsConfig = new MobclickAgent.UMAnalyticsConfig
                (this, "YOUR_UMENG_APP_KEY",
                CtxUtil.getUmengChannel( this), MobclickAgent.EScenarioType.E_UM_NORMAL, Const.PARAMS.DEBUG);
        MobclickAgent.startWithConfigure(umAnalyticsConfig);
        UmengUsetupUtils.startUsetupAna(this);
        checkPushSwitch();
        MobclickAgent.setDebugMode(Const.PARAMS.DEBUG);
        UmengOnlineUtil.updateOnlineConfig(this);
    }

    private void lazyLoadMain() {
        LogUtil.i(tag, "lazyLoadmain");
        // The ad library is configured before the layout is set and the splash is launched.
        initAdLibrary();
        setContentView(R.layout.home_activity);

        try {
            // If launch throws, the error is logged and no HomeActivity is started from this
            // callback.
            mSplash = SplashFragment.launch(this, new SplashFragment.SplashFinishListener() {
                @Override public void onFinish() {
                    LogUtil.i(tag, "onFinish");
                    // finish() leads to onDestroy, which dismisses the splash fragment.
                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
    }

    private void lazyLoadConfig() {
        LogUtil.i(tag, "lazyLoadConfig");
        VipManager.setVipInfoLocal(this);
        UmengUsetupUtils.startUsetupAna(this);
        AdUtil.initAd(this, Const.PARAMS.DEBUG);
        SkinManager.init(this);
        initGuideRes();
        SdkUtils.startSimilarWeb(this);
        PushDataObserver.getInstance().init(getApplicationContext());
    }

    private void loadVipInfo() {
        UserUtil.refreshMyselfData(this, null);
    }

    private void initAdLibrary() {
        AdConfig.setDebug(Const.PARAMS.DEBUG);
        AdConfig.setChannel(CtxUtil.getUmengChannel(this));

        IxdetroOnlineConfig.init(this, new IxdetroOnlineConfig.OnlineConfigListener() {
            @Override public void onSuccessed() {
                LogUtil.i(tag, "ad online config request success");
            }

            @Override public void onFailed() {
                LogUtil.i(tag, "ad online config request fail");
            }
        });
    }

    // Preloads the guide page bitmaps in the background
    private void initGuideRes() {
        // Defaults to false, so nothing is preloaded unless "guide_first" has been stored as true.
        boolean ifFrist = PrefUtil.getBoolean(this, "guide_first", false);
        if (ifFrist) {
            LogUtil.i(tag, "onCompleted drawable start ");
            new AsyncTask<Void, Void, Void>() {
                @Override protected void onPreExecute() {
                    super.onPreExecute();
                    LogUtil.i(tag, "asynctask start ");
                }

                @Override protected Void doInBackground(Void... voids) {
                    try {
                        // Fills BITMAPS by the same index as CONTENT, so BITMAPS must be at least
                        // as long. The catch wraps the whole loop: if entry 2 fails, entries 0 and
                        // 1 stay loaded and the rest are skipped.
                        for (int i = 0; i < GuideFragmentAdapter.CONTENT.length; i++) {
                            GuideFragmentAdapter.BITMAPS[i] = ImgUtil.loadBitmapFromRes(MainActivity.this, GuideFragmentAdapter.CONTENT[i]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    } catch (Error e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    }
                    return null;
                }

                @Override protected void onPostExecute(Void aBoolean) {
                    super.onPostExecute(aBoolean);
                    LogUtil.i(tag, "asynctask end ");

                }
            }.execute();
        }
    }

    /**
     * Checking for null and then clearing the field makes repeated calls harmless; the second call
     * finds null and does nothing.
     */
    public void dismissSplashFragment() {
        try {
            LogUtil.i("HomeActivity", "dismissSplashFragment");
            if (mSplash != null) {
                mSplash.dismiss();
                mSplash = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(this, "onResume");
        // Paired with MobclickAgent.onPause in onPause so the analytics session covers the time in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    private void checkPushSwitch() {
        PushAgent pushAgent = PushAgent.getInstance(this);
        // Defaults to true, so push is enabled unless "NOTIFICATION" has been stored as false.
        boolean enablePush = PrefUtil.getBoolean(this, "NOTIFICATION", true);
        if (enablePush) {
            pushAgent.enable();
        } else {
            pushAgent.disable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(this, "onPause");
        MobclickAgent.onPause(this);
    }

    @Override protected void onDestroy() {
        LogUtil.i(this, "onDestroy");
        // Analytics and splash cleanup run before super.onDestroy, while the activity is still
        // intact.
        AnalysisUtil.onBackPressed(this);
        dismissSplashFragment();
        super.onDestroy();
    }
}
