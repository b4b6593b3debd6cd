/*
 * Shows the guide as a full-screen, non-cancelable dialog, with a ViewPager of pages and a circle
 * indicator. Child pages call click to move one page forward, and on the last page click dismisses
 * instead. Each dismiss path notifies the GuideFinishListener. The static IS_LAST_PAGE_TRANSPARENT
 * flag, set by FinishGuidePager, decides whether reaching the final page dismisses at once.
 */
package com.ixdetro.picasso.view.guide;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.picasso.view.BaseDialogFragment;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class GuideFragment extends BaseDialogFragment {
	public interface GuideFinishListener {
		public void finish();
	}
	private static final String TAG = GuideFragment.class.getSimpleName();
	
	CirclePageIndicator mIndicator;
	ViewPager mPager;
	GuideFragmentAdapter mAdapter;
	private GuideFinishListener listener;
	/**
	 * Equals CONTENT.length, which is 4 with four images. That is the adapter's last index,
	 * because the adapter holds CONTENT.length + 1 pages.
	 */
	private static final int LAST_PAGE_POSITION = GuideFragmentAdapter.CONTENT.length;
	/**
	 * Static, so its value is shared with FinishGuidePager and kept across dialog instances.
	 */
	public static boolean IS_LAST_PAGE_TRANSPARENT = false;
	
	private View mRootView;
	private Activity mActivity;
	/**
	 * Holds the last page reported by onPageSelected, and stays 0 until the first change.
	 */
	private int position;
	
	
	public static GuideFragment launch(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		GuideFragment fragment = new GuideFragment();
		fragment.show(fm, TAG);
		return fragment;
	}
	
	public void setGuideFinishListener(GuideFinishListener listener){
		this.listener = listener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new GuideFragmentAdapter(getActivity(), getChildFragmentManager());
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // Back cannot close the dialog, so it ends only through click or an explicit dismiss.
        setCancelable(false);
        LogUtil.e(TAG, "onCreate");
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		mRootView = inflater.inflate(R.layout.guide_circles, null);
		initAdapater();
		LogUtil.e(TAG, "onCreateView");
        return mRootView;
    }
	
	private void initAdapater() {
        mPager = (ViewPager) mRootView.findViewById(R.id.pager);
        // A limit of 10 is above the five pages, so the pager keeps every page rather than
        // destroying off-screen ones.
        mPager.setOffscreenPageLimit(10);
        mPager.setAlwaysDrawnWithCacheEnabled(true);
        mPager.setCurrentItem(0, true);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) mRootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        mIndicator.setSnap(true);
        mIndicator.setFillColor(getResources().getColor(R.color.guide_id_full_color));
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	
            @Override
            public void onPageSelected(int arg0) {
            	position = arg0;
            	// Example: with the flag true, selecting index 4 calls click, and because position
            	// 4 equals getCount() - 1 the dialog is dismissed.
            	if(arg0 == LAST_PAGE_POSITION && IS_LAST_PAGE_TRANSPARENT ){
            		click();
            	}
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            	
            }
        });
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtil.e(TAG, "onResume");
	}
	
	public void click() {
		// Compares the last selected position with the adapter's last index, rather than the
		// pager's current item.
		if (position == mAdapter.getCount() - 1) {
			dismissAllowingStateLoss();
		} else {
			mIndicator.setCurrentItem(mPager.getCurrentItem() + 1);
		}
	}
	
	private void finishGuide() {
		if(listener != null){
			listener.finish();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		LogUtil.i(this, "dismiss");
		finishGuide();
	}
	
	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
		finishGuide();
	}
	
	@Override
	public void onDestroy() {
		LogUtil.i(this, "onDestroy");
		super.onDestroy();
	}
	
	@SuppressWarnings("unused")
	private Activity getMainActivity() {
		if (mActivity == null) {
			mActivity = getActivity();
		}
		return mActivity;
	}
}
