/*
 * Base dialog fragment that logs its lifecycle and reports a page event through the host activity
 * when created. It brackets each visible period with Umeng page start and end calls keyed by the
 * concrete class's simple name. The resume and pause helpers set the user-visible hint by hand,
 * and setUserVisibleHint logs each change.
 */
package com.ixdetro.picasso.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class GeneralDialogFragment extends DialogFragment implements AnalysisNameInterface {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(this, "onCreate");

        // Uses the host activity as context; the fragment is attached by the time onCreate runs.
        AnalysisUtil.eventPage(this.getActivity(), getURLs());
    }

    @Override
    public void onDestroy() {
        LogUtil.i(this, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.i(this, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.i(this, "onStop");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(this, "onResume");
        // onResume and onPause use the same name, so each onPageStart for a subclass is matched by
        // an onPageEnd under that subclass's name.
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        LogUtil.i(this, "onPause");
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i(this, "onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        LogUtil.i(this, "onViewStateRestored");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.i(this, "setUserVisibleHint", "isVisibleToUser=" + isVisibleToUser);
    }

    /**
     * Logged at error level, it only sets the hint to true and does not touch the Umeng page
     * tracking done in onResume.
     */
    public void resume() {
        LogUtil.e(this, "resume");
        setUserVisibleHint(true);
    }

    public void pause() {
        LogUtil.e(this, "pause");
        setUserVisibleHint(false);
    }

    @Override
    public String[] getURLs() {
        // One-element array holding the runtime subclass name, so each subclass reports under its
        // own name without overriding this.
        return new String[] {getClass().getSimpleName()};
    }
}
