/*
 * Helpers for Android views: one walks up a view's parent chain looking for a given class, and the
 * others fade views and switch them between VISIBLE and GONE. Every fade is built by the
 * startAlphaAnimation overload that takes a listener. The boolean overload wraps a clearAnimation
 * listener around it, and toggleViewVisibleGone and hideView build on both. Fades keep their end
 * alpha after they finish, so a view stays faded until its animation is cleared.
 */
package com.ixdetro.util;

import android.view.View;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

public class ViewUtil {
    private static String tag = ViewUtil.class.getSimpleName();

    /**
     * Tests the given parent first, then recurses through getParent, returning true at the first
     * ancestor that is an instance of clazz and false once the chain ends at null.
     */
    public static boolean viewParentInViewClass(
            ViewParent viewParent, Class clazz){
        if (null == viewParent){
            return false;
        }
        if (clazz.isInstance(viewParent)){
            return true;
        }

        return viewParentInViewClass(viewParent.getParent(),clazz);
    }

    public static void startAlphaAnimation(
            View view, float fromAlpha, float toAlpha,
            int timeMillis, boolean clearAnimation){
        AnimationListener animationListener = null;
        // With clearAnimation set, the fade is removed from the view when it ends, so the kept end
        // alpha does not outlive the animation.
        if (clearAnimation)
            animationListener = new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.clearAnimation();
                }
            };
        startAlphaAnimation(view,fromAlpha,toAlpha
                ,timeMillis,animationListener);
    }

    public static void startAlphaAnimation(View view,
                                           float fromAlpha, float toAlpha,
                                           int timeMillis, AnimationListener listener){
        LogUtil.i(tag, "startAlphaAnimation formAlpha = " + fromAlpha
                + " toAlpha = "
                + toAlpha
                + " listener = "
                + listener);
        // Only negative alphas are rejected; values above 1 pass through unchecked.
        if ((null == view) || (fromAlpha < 0) || (toAlpha < 0)){
            LogUtil.e(tag,
                    "startAlphaAnimation view is null or from alpha < 0 or to alpha < 0");
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha,toAlpha);
        alphaAnimation.setDuration(timeMillis);
        // Without fill-after the view would snap back to its real alpha when the fade ends.
        alphaAnimation.setFillAfter(true);
        if (null != listener)
            alphaAnimation.setAnimationListener(listener);
        view.startAnimation(alphaAnimation);
    }

    public static void toggleViewVisibleGone(View view,
                                             boolean clearAnimation){
        if (null == view){
            LogUtil.e(tag, "toggleViewVisibleGone view is null");
            return;
        }
        LogUtil.e(tag, "toggleViewVisibleGone");
        if (view.getVisibility() == View.GONE){
            // A zero-length 0→0 fade makes the view transparent before it turns VISIBLE, so it
            // does not flash at full opacity ahead of the 400 ms fade-in.
            startAlphaAnimation(view, 0.0F, 0.0F, 0, clearAnimation);
            view.setVisibility(View.VISIBLE);
            startAlphaAnimation(view, 0.0F, 1.0F, 400, clearAnimation);
        }else {
            // Both VISIBLE and INVISIBLE views take this branch and are faded out.
            hideView(view,true);
        }
    }

    public static void hideView(final View view,
                                              boolean animation){
        if ((null == view) || (view.getVisibility() == View.GONE)){
            return;
        }
        // When animation is false the view is set GONE here; the fade below is started in either
        // case.
        if (!animation){
            view.setVisibility(View.GONE);
        }
        startAlphaAnimation(view, 1.0F, 0.0F, 400, new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                view.setVisibility(View.GONE);
                LogUtil.i(tag, "view = " + view);
            }
        });
    }
}
