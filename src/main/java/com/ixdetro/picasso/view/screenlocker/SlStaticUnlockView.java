/*
 * Builds the unlock content of the lock screen from the stored locker type. Types 1 and 2 inflate
 * a passcode panel and add it here; any other value leaves this view empty and counts as slide
 * unlock. A listener stored in a static field of SlUnlockMainPage fades this view during slide
 * mode, and that field is cleared on detach. The static IS_PASSLOCK flag records whether the
 * passcode panel is showing, so other code can read it without a reference to this view.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.ixdetro.util.ViewUtil;
import com.ij.tuwwu.R;

public class SlStaticUnlockView extends RelativeLayout {

    /**
     * Shared by all instances; set true only in passlockPanelIn, when the panel is shown for type
     * 1 or 2.
     */
    public static boolean IS_PASSLOCK = false;
    private SlLockActivity mActivity;
    private boolean loadPassLockPanel = false;
    private SlUnlockPasslockPanel mPasslockPanelLayout;
    /**
     * Start value of the next fade, so each animation carries on from the last alpha received
     * instead of jumping.
     */
    private float oldAlpha = 0f;

    public SlStaticUnlockView(Context context) {
        super(context);
        init();

    }

    public SlStaticUnlockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // The view must be created with an SlLockActivity context, or this cast throws
        // ClassCastException.
        mActivity = (SlLockActivity) getContext();
        initLockType();
        // Overwrites any listener already stored in the static field, so only the most recent
        // instance gets the callbacks.
        SlUnlockMainPage.onViewBgChangeUnlockViewListener = new SlUnlockMainPage.onViewBgChangeListener() {

            @Override
            public void onChangeBg(float alpha) {

                // 0: 滑动解锁
                if (SlPrefs.getLockerType(mActivity) == 0) {
                    ViewUtil.startAlphaAnimation(SlStaticUnlockView.this, oldAlpha, alpha, 0, false);
                    oldAlpha = alpha;
                }

            }
        };


    }

    private void initLockType() {
        int lockType = SlPrefs.getLockerType(mActivity);
        // Clearing first keeps repeated calls from stacking a second panel.
        removeAllViews();
        if (lockType == 1
                || lockType == 2) {// 密码解锁
            // 切换不同的密码锁主界面
            mPasslockPanelLayout = (SlUnlockPasslockPanel) LayoutInflater.from(mActivity).inflate(
                    R.layout.sl_unlock_passlock_panel, null);
            initPasslockPanelListener();
            addView(mPasslockPanelLayout);
            passlockPanelIn();
            loadPassLockPanel = true;
        } else {// 滑动解锁
            loadPassLockPanel = false;
            IS_PASSLOCK = false;
        }
    }

    /**
     * Once loaded, the panel is reused and only shown or hidden again; until then the type is read
     * again, so a change from slide to passcode inflates the panel here.
     */
    public void refreshLockType() {
        if (!loadPassLockPanel) {
            initLockType();
        } else {
            passlockPanelIn();
        }
    }

    public void passlockPanelIn() {
        int type = SlPrefs.getLockerType(mActivity);
        if (type == 1
                || type == 2) {
            mPasslockPanelLayout.show(true);
            mPasslockPanelLayout.initPasslock();
            IS_PASSLOCK = true;
        } else {
            // Reached when the panel was loaded earlier but the type has since become slide: the
            // panel stays attached but hidden.
            mPasslockPanelLayout.show(false);
            IS_PASSLOCK = false;
        }
    }

    private void initPasslockPanelListener() {
        mPasslockPanelLayout.setCancelPassLockPanelListener(new SlUnlockPasslockPanel.CancelPassLockPanelListener() {

            @Override
            public void onCancel() {
                mActivity.resetMainViewPager();
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the static reference so the detached view and its activity are no longer held
        // through SlUnlockMainPage.
        SlUnlockMainPage.onViewBgChangeUnlockViewListener = null;
    }
}
