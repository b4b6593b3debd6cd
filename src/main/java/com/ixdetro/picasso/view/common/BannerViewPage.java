/*
 * A banner carousel that imitates endless scrolling: the ViewPager starts at count*100, and pager
 * positions are mapped to banners by taking them modulo the banner count. A row of indicator dots
 * tracks the mapped index. A RepeatTimer started with the adapter advances pages, and taps on the
 * pager are forwarded to the current page's thumb view, which is found by tag. Views are looked up
 * in onFinishInflate, so setCount and setTag need inflation to be finished. The banners must be
 * set before paging starts, because the selection and click handlers divide by their count.
 */
package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdetro.generalcontroller.RepeatTimer;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.List;

/**
 * 轮播 banner，支持循环滚动
 */
public class BannerViewPage extends RelativeLayout{
	
	/**
	 * Width-to-height ratio of the pager; a 1080 px wide display gives 1080 / 2.25 = 480 px of
	 * height.
	 */
	public static final float AspectRatio = 2.25f;
	/**当前选中的指示点*/
	private int oldSelectedIndex = 0;
	/**日志标识**/
	private static final String tag = BannerViewPage.class.getSimpleName();
	
	private InnerViewPager mViewPage;
	private LinearLayout mViewPageControlLayout;
	private PageChangeListener mListener;
	/**
	 * Its size bounds the auto-advance range and is the modulus that maps pager positions to
	 * banner indices.
	 */
	private List<BannerBean> mBanners;
	private RepeatTimer mTimer;
	/**
	 * Number of indicator dots, set by setCount.
	 */
	private int mCount;
	/**
	 * Pager position of banner 0 in the auto-advance cycle.
	 */
	private int mInitPosition = 0;
	
	
	public BannerViewPage(Context context) {
		super(context);
	}

	public BannerViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BannerViewPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBanners(List<BannerBean> banners) {
		this.mBanners = banners;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
		initListener();
	}
	
	public int getCount() {
		return mCount;
	}

	public void setCount(int value) {
		this.mCount = value;
		this.initViewPageControl(mCount);
		//初始位置设为 count*100，使第一页也能向前滑动
		mInitPosition = mCount *100;
		// With 3 banners the pager starts at 300, and 300 % 3 = 0 selects the first dot; the jump
		// is not animated.
		mViewPage.setCurrentItem(mInitPosition,false);

	}
	
	public void initViewPageControl(int count) {
			LogUtil.i("BannerViewPage", "initViewPageControl count = " + count);
			// Clearing first keeps repeated calls from piling up dots.
			mViewPageControlLayout.removeAllViews();
			// Each dot is 15 dp square with zero margins on all sides.
			int position = DeviceUtil.dip2px(getContext(), 0); //position left/top/right/Bottom
			int width = DeviceUtil.dip2px(getContext(), 15); //图片宽
			int height = DeviceUtil.dip2px(getContext(), 15); //图片高
			for (int j = 0; j < count; j++) {
				ImageView pageImage = new ImageView(getContext());
				LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
						width, height);
				pageImage.setLayoutParams(margin);
				pageImage.setBackgroundResource(R.drawable.selector_viewpage_control);
				margin.setMargins(position, position, position, position);
				pageImage.setLayoutParams(margin);
				mViewPageControlLayout.addView(pageImage, j);
			}
			// selectedIndex reads a child view, so it is only safe to call once at least one dot
			// exists.
			if(count > 0){
				selectedIndex(oldSelectedIndex);
			}
	}
	
	public void setPageChangeListener(PageChangeListener value) {
		this.mListener = value;
	}
	
	public void setAdapter(PagerAdapter adapter) {
		this.mViewPage.setAdapter(adapter);
		// The timer is created only once, so later adapter changes reuse the running timer.
		this.startTimer();
	}
	
	private void startTimer() {
		if(mTimer == null){
			mTimer = new RepeatTimer();
			mTimer.setTimeArrivedListener(new RepeatTimer.TimeArrivedListener() {
				@Override
				public void timeArrived() {
					// Ticks do nothing if the host is a destroyed HomeActivity, if the activity is
					// finishing, or if there are fewer than two banners; the context must be an
					// Activity for the cast.
					if((!(getContext() instanceof HomeActivity) || !((HomeActivity)getContext()).isDestory()) &&
							!((Activity)getContext()).isFinishing() && mBanners !=null && mBanners.size() > 1){
						// With 3 banners starting at 300, ticks go 300 to 301 to 302, and then
						// back to 300. From a position past the cycle, such as 305, the next tick
						// goes to 302 first.
						int currentIndex = mViewPage.getCurrentItem() + 1;
						if ( currentIndex >= (mInitPosition + mBanners.size())) {
							//已在最后一页时回到初始位置，否则先停在最后一页
							if(mViewPage.getCurrentItem() == mInitPosition + mBanners.size() -1){ 
								currentIndex = mInitPosition;
							}else{
								currentIndex = (mInitPosition + mBanners.size() -1);
							}
						}
						LogUtil.i(tag , "showIndex = " + currentIndex);
						// The default setCurrentItem animates the scroll, which fires
						// onPageSelected and so updates the dots.
						mViewPage.setCurrentItem(currentIndex);
					}
				}
			});
			mTimer.startRepeating();
		}
	}

	private void initView() {
		mViewPage = (InnerViewPager) findViewById(R.id.banner_pager);
		mViewPageControlLayout = (LinearLayout) findViewById(R.id.page_control);
		calculateHeight();
	}
	
	private void calculateHeight() {
			// The height is set straight on the existing layout params before the first layout.
			int viewPagerHeight = (int) (DeviceUtil.getDisplayW(getContext()) / AspectRatio);
			mViewPage.getLayoutParams().height = viewPagerHeight;
	}
	
	private void selectedIndex(int index) {
		// The old dot is deselected only when it differs from the new one, so selecting the same
		// index again leaves it on.
		if(index != oldSelectedIndex){
			mViewPageControlLayout.getChildAt(oldSelectedIndex).setSelected(false);
		}
		mViewPageControlLayout.getChildAt(index).setSelected(true);
		oldSelectedIndex = index;
	}
	
	private void initListener() {
		mViewPage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Expects the adapter to tag each page view with its banner index, that is,
					// the pager position modulo the banner count.
					View view = mViewPage.findViewWithTag(mViewPage.getCurrentItem() % mBanners.size());
					if(view == null){
						CrashlyticsUtil.logException(new Exception("view is null"));
					}else if(view.findViewById(R.id.thumb) == null){
						CrashlyticsUtil.logException(new Exception("banner thumb is null"));
					}else {
						// The thumb's own click listener does the actual banner action; this
						// forwards the pager tap to it.
						view.findViewById(R.id.thumb).performClick();
						LogUtil.i(tag, "onClick bannerviewPage currentitem = " + mViewPage.getCurrentItem());
					}
				} catch (Exception e) {
					e.printStackTrace();
					CrashlyticsUtil.logException(e);
				}
			}
		});
		mViewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				LogUtil.d(tag, "onPageSelected page index = " + position);
				//选中点
				selectedIndex(position % mBanners.size());
					// The listener receives the raw pager position, not the banner index.
					if(mListener != null){
						mListener.onPageSelected(position);
					}
				if(mBanners == null){
					return;
				}
				//更新 viewPage 视图
				refreshView(position);
				mTimer.repeatHandle();
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if(mListener != null){
					mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				LogUtil.d(tag, "onPageScrollStateChanged state = " + state);
				if(mListener != null){
					mListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	private void refreshView(int position) {
		try {
			
			// Here the page is looked up by its raw pager position used as the tag.
			View childAt = this.findViewWithTag(position);
			//ensure the view is the relativelayout
			if(childAt instanceof RelativeLayout){
				View thumbView = childAt.findViewById(R.id.thumb);
				if(thumbView != null && thumbView instanceof ImageView){
					ImageView thumbImageView = (ImageView) thumbView;
					// The context must be a HomeActivity, or the cast throws and the catch below
					// swallows it.
					HomeActivity mainActivity = (HomeActivity) getContext();
					BannerBean bannerBean = mBanners.get(position);
					if (mainActivity != null && bannerBean!= null) {
							GlideUtil.loadImage(mainActivity,
									bannerBean.thumbURL, thumbImageView);
					}
					LogUtil.i(this, "onPageSelected i = " + position);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Callbacks are relayed from the inner pager unchanged, with raw pager positions.
	 */
	public interface PageChangeListener{
		
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels);

		public void onPageScrollStateChanged(int state);

		public void onPageSelected(int position) ;
	}

	@Override
	public void setTag(Object tag) {
		super.setTag(tag);
		// The tag is mirrored onto the inner pager; mViewPage is only assigned in onFinishInflate,
		// so this expects inflation to have finished.
		mViewPage.setTag(tag);
	}

}
