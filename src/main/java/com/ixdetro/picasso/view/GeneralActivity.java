/*
 * Base activity that logs each lifecycle step, reports a page event when created and Umeng resume
 * and pause calls, and runs score-app, screen-lock guide and push-id checks on every resume. It
 * also passes QQ share results on to the Tencent SDK. onStop and onResume work as a pair through
 * two fields: onStop records when the activity left the screen and whether another app's activity
 * is now on top, and onResume uses both to decide whether to show a splash fragment, then resets
 * the flag.
 */
package com.ixdetro.picasso.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.share.ShareToQQ;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.picasso.view.splash.SplashFragment;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public class GeneralActivity extends FragmentActivity implements AnalysisNameInterface {

    /**
     * Threshold for showing the splash again: 5 * 60 * 1000 = 300000 ms, which is five minutes in
     * the background.
     */
    private long WILL_SHOW_SPLASh_TIME = 5 * 60 * 1000;

    /**
     * Set only by onStop when another package is on top, and cleared in onCreate and at the end of
     * every onResume, so one trip away leads to at most one splash check.
     */
    private boolean needShowSplash = false;
    /**
     * Wall-clock time of the last onStop, written on every stop whether or not the flag was set.
     */
    private long backgroundTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analysisPage();
        // Clears the window background so that only the content layout is drawn.
        getWindow().setBackgroundDrawable(null);
        LogUtil.i(this, "onCreate");
        needShowSplash = false;
    }

    public void analysisPage() {
        // autoAnalysisPage returns true here, so the event fires on every create; a subclass that
        // returns false can send it later through manualAnalysisPage.
        if (autoAnalysisPage()) {
            AnalysisUtil.eventPage(this, getURLs());
        }
    }

    public void manualAnalysisPage() {
        AnalysisUtil.eventPage(this, getURLs());
    }

    public boolean autoAnalysisPage() {
        return true;
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(this, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(this, "onStart");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.i(this, "onRestart");
    }

    @Override
    protected void onStop() {
        LogUtil.i(this, "onStop");
        super.onStop();
        // Looks up the activity currently on top; if it belongs to another package, the user has
        // left the app rather than moved between its own screens.
        ComponentName componentName = CtxUtil.getTopActivity(this);
        LogUtil.i(this, "component name = " + componentName);
        if (componentName != null) {
            LogUtil.i(this,
                    "component pkg = " + componentName.getPackageName() + " cls = " + componentName.getClassName());
        }
        // A null result leaves the flag unchanged, and the package names are compared ignoring
        // case.
        if (componentName != null && !getPackageName().equalsIgnoreCase(componentName.getPackageName())) {
            needShowSplash = true;
        }
        backgroundTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(this, "onResume");

        MobclickAgent.onResume(this);

        SWScoreManager.checkScoreAppInstall(this);
        SlUtil.openFisrtApplyLockGuide(this);

        // Both Exception and Error are caught, so a failure in the push-id check is only printed
        // and the splash check below still runs.
        try {
            LogUtil.i(this, "start get push token");
            PushDataObserver.getInstance().checkPushIdChange(this);
            LogUtil.i(this, "start get push token end");
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        // Example: a stop at time 0 with another app on top and a resume at 400000 ms gives 400000
        // >= 300000, so the splash is launched; a resume at 200000 ms, or one after a stop with no
        // other package on top, shows nothing.
        if (needShowSplash && (System.currentTimeMillis() - backgroundTime >= WILL_SHOW_SPLASh_TIME)) {
            final SplashFragment fragment = SplashFragment.launch(this);
            // Keeps the outer instance, because inside the anonymous listener this refers to the
            // listener.
            final GeneralActivity activity = this;
            {
                fragment.setSplashFinishListner(new SplashFragment.SplashFinishListener() {
                    @Override
                    public void onFinish() {
                        // When the splash finishes, the splash ad action runs with this activity
                        // as context before the fragment is dismissed.
                        AdManager.splashAdApk((Context) activity);
                        fragment.dismiss();
                    }
                });
            }
        }

        // Reset whether or not the splash was shown, so the next splash needs a fresh onStop away
        // from the app.
        needShowSplash = false;
    }

    @Override
    protected void onPause() {
        LogUtil.i(this, "onPause");
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    public String[] getURLs() {
        return new String[] {getClass().getSimpleName()};
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(this, "onActivityResult requestCode == " + requestCode + " resultCode = " + resultCode + " data = "
                + data);
        // request codes used by the QQ / QZone share callbacks
        if (requestCode == 10103
                || requestCode == 10104) {
            // Both Tencent calls receive the result intent and the same listener from ShareToQQ.
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareToQQ.getQQShareListener(this));
            Tencent.handleResultData(data, ShareToQQ.getQQShareListener(this));
        }
    }
}
