/*
 * Shows a full-screen dialog that cannot be cancelled and hosts a four-page ViewPager guide.
 * launch() shows the dialog through the activity's support FragmentManager and returns it, so
 * callers can register GuideFinishListeners. Every page selection is forwarded to those listeners.
 * Selecting index 3, a blank transparent view, dismisses the dialog. Both dismiss overrides call
 * finish() on every listener. The third page can also dismiss the dialog through the fragment
 * reference passed into each SlUseGuidePage.
 */
package com.ixdetro.picasso.view.guide;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class SlGuideFragment extends DialogFragment {

    /**
     * Used both as the fragment transaction tag and as the log tag.
     */
    private static final String TAG = SlGuideFragment.class.getSimpleName();
    private ViewPager mPager;
    private SlGuidePagerAdapter mAdapter;
    private View mRootView;
    /**
     * Listeners are notified in the order they were added. Duplicates are called once per
     * registration, and listeners are never removed.
     */
    private List<GuideFinishListener> listenerList = new ArrayList<>();

    /**
     * show() only commits a transaction, so listeners added to the returned fragment are in place
     * before its view and pager exist.
     */
    public static SlGuideFragment launch(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SlGuideFragment fragment = new SlGuideFragment();
        fragment.show(fm, TAG);

        return fragment;
    }

    public void addGuideFinishListener(GuideFinishListener listener) {
        listenerList.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // Back presses and outside touches do not close the dialog, so the guide ends only by
        // reaching the last page or tapping the finish overlay.
        setCancelable(false);

        LogUtil.e(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made transparent so the blank last page shows what lies underneath.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        mRootView = inflater.inflate(R.layout.sl_use_guide, null);
        initAdapater();
        LogUtil.e(TAG, "onCreateView");
        return mRootView;
    }

    private void initAdapater() {
        mAdapter = new SlGuidePagerAdapter(getActivity(), this);
        mPager = (ViewPager) mRootView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // the last page is transparent, reaching it closes the guide
                if (position == 3) {
                    // The state-loss variant avoids an exception if the page change arrives after
                    // state was saved. Listeners get finish() here, before they receive
                    // onPageSelected(3).
                    dismissAllowingStateLoss();
                }
                for (GuideFinishListener listener : listenerList) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.i(this, "dismiss");
        // finish() is called after the dialog has been dismissed.
        for (GuideFinishListener listener : listenerList) {
            listener.finish();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        for (GuideFinishListener listener : listenerList) {
            listener.finish();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i(this, "onDestroy");
        super.onDestroy();
    }

    public interface GuideFinishListener {

        void onPageSelected(int position);

        void finish();

        void onPageScroll(int position);
    }

    class SlGuidePagerAdapter extends PagerAdapter {
        private Context context;
        private SlGuideFragment fragment;

        public SlGuidePagerAdapter(Context context, SlGuideFragment fragment) {
            this.context = context;
            this.fragment = fragment;

        }

        @Override
        public int getCount() {
            // The count must stay in step with the index 3 check in onPageSelected, or the guide
            // would not close on its last page.
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, which is the view returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View childView = null;
            // Pages 0 to 2 all use the same image, and only page 2 is built with the finish
            // overlay. Page 3 is a plain transparent view.
            if (position == 0) {
                childView = new SlUseGuidePage(context, fragment, R.drawable.splash,
                        false);
            } else if (position == 1) {
                childView = new SlUseGuidePage(context, fragment, R.drawable.splash,
                        false);
            } else if (position == 2) {
                childView = new SlUseGuidePage(context, fragment, R.drawable.splash,
                        true);
            } else if (position == 3) {
                childView = new View(context);
                childView.setBackgroundResource(R.color.transparent);
            }
            container.addView(childView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return childView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removing the view here keeps the container from holding pages the pager has
            // discarded.
            container.removeView(view);
        }
    }
}
