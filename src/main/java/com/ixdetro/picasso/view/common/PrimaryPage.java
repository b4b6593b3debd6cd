/*
 * Hosts a second-level tab bar and a nested pager of sub-pages, both built from an ItemMetaInfo's
 * page factories, as one page of the home screen's outer pager. PrimaryPageFactory inflates the
 * layout and calls initView, which builds the bar, adapter and pager but leaves the adapter
 * detached. initPager attaches it once the outer pager has settled on this page. The chosen
 * sub-page index is stored in HomeActivity under mPageIndex. Tab taps, pager selections and scroll
 * callbacks read and update that stored index, then forward switch and scroll events to the
 * sub-pages.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NestedViewPager;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.List;

public class PrimaryPage<T extends ItemBean> extends LinearLayout implements INavPage, View.OnClickListener,
		NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {

	protected HomeActivity mActivity;

	/**
	 * Position of this page in the outer pager, taken from the "PageIndex" argument; it keys the
	 * stored sub-page index and stays -1 if the argument is missing.
	 */
	protected int mPageIndex = -1;

	protected NavBarLayoutView mNavBar;
	protected NestedViewPager mPager;

	protected NavPagerAdapter mAdapter;

	protected ItemMetaInfo<T> mMetaInfo;

	public PrimaryPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating this view with any context other than a HomeActivity fails here with a
		// ClassCastException.
		mActivity = (HomeActivity) context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	private void initView(Bundle args, ItemMetaInfo<T> metaInfo) {
		mMetaInfo = metaInfo;

		mPageIndex = args.getInt("PageIndex", -1);

		List<PageWithTabFactory> factories = mMetaInfo.getPageFactories(mActivity);

		mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
		// With more than four sub-pages the bar gets a float argument: 3.6 when the type equals
		// the app wall type, 4.5 otherwise. Four or fewer use the plain overload; a single one
		// also hides the bar.
		if (factories.size() > 4) {
			if (mMetaInfo.type == AppWallBean.getMetaInfo().type) {
				mNavBar.initSecondNavView(3.6f, factories);
			} else {
				mNavBar.initSecondNavView(4.5f, factories);
			}

		} else {
			mNavBar.initSecondNavView(factories);
		}
		if (factories.size() == 1) {
			mNavBar.setVisibility(View.GONE);
		}
		mNavBar.setOnTabChangeListener(this);

		mAdapter = new NavPagerAdapter(mActivity, factories);

		mPager = (NestedViewPager) findViewById(R.id.pager);
		mPager.setAssociatePager(mActivity.getMainNavViewPager());
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);


		LogUtil.i(this, "initView", " module = " + mMetaInfo.module);

	}

	private void initPager() {
		LogUtil.i(this, "initPager", "adpater=" + ((mPager != null) ?mPager.getAdapter():null) + " module = " + mMetaInfo.module);
		LogUtil.i(this, "initPager", "mIsScrollIdle = " + mIsScrollIdle + " mPager.getAdapter() = " + mPager.getAdapter());

		// While the outer pager is still moving and no adapter is set, attaching is postponed
		// until onScrollIDLE sets the flag and calls back here.
		if (!mIsScrollIdle && mPager.getAdapter() == null) {
			//当前是不静止
			return;
		}

		if (mPager.getAdapter() == null) {
			// -1 means no sub-page was ever chosen, so the default is used and saved; e.g.
			// defPageIndex 2 makes sub-page 2 current and stores 2.
			int secondaryIndex = mActivity.getSecondaryIndex(mPageIndex);
			if (secondaryIndex == -1) {
				secondaryIndex = mMetaInfo.defPageIndex;
				mActivity.setSecondaryIndex(mPageIndex, secondaryIndex);
			}

			mPager.setAdapter(mAdapter);
			mPager.setCurrentItem(secondaryIndex);
			mNavBar.setCurrentTab(secondaryIndex);
			mAdapter.notifyDataSetChanged();

			// The newly attached sub-page gets onScrollIDLE directly, since no scroll of the inner
			// pager led to it.
			notifyCurrentPageScrollIDLE(secondaryIndex);

			// Only a start at index 0 is reported here; any other start index changes the pager's
			// item, which goes through onPageSelected and its report.
			if (secondaryIndex == 0) {
				LogUtil.i(this, "PrimaryPage_analysispage", "initPager getSubURLs index = " + secondaryIndex);

				AnalysisUtil.eventPage(mActivity,
						getSubURLs(0));
			}


		} else {
			// Once attached, each call returns the inner pager to defPageIndex and stores it. If
			// it is already there, the sub-page is reported, but only while the outer pager is
			// idle.
			if (mPager.getCurrentItem() != mMetaInfo.defPageIndex) {
				switchTo(mMetaInfo.defPageIndex);
				mActivity.setSecondaryIndex(mPageIndex, mMetaInfo.defPageIndex);

			} else {
				if (mIsScrollIdle) {
					LogUtil.i(this, "PrimaryPage_analysispage", "initPager getSubURLs index = " + mPager.getCurrentItem());

					AnalysisUtil.eventPage(mActivity,
							getSubURLs(mPager.getCurrentItem()));
				}
			}
			mNavBar.setCurrentTab(mPager.getCurrentItem());
		}
	}

	public void switchTo(int secondaryIndex) {
		mPager.setCurrentItem(secondaryIndex, true);
	}

	/**
	 * Cleared by onSwitchIn and onSwitchOut, and set again by onScrollIDLE and onAttachPager;
	 * initPager uses it to defer attaching the adapter.
	 */
	protected boolean mIsScrollIdle = true;

	@Override
	public void onAttachPager(ViewPager pager) {
		int currentIndex = pager.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex + ", currentIndex=" + currentIndex + " module = " + mMetaInfo.module);
		if (currentIndex != mPageIndex) {
			return;
		}
		mIsScrollIdle = true;
		initPager();
	}

	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE" + " module = " + mMetaInfo.module);
		mIsScrollIdle = true;
		initPager();
	}

	@Override
	public void onScrollTop() {
		// Forwards scroll-to-top to the stored sub-page; does nothing while no sub-page has been
		// chosen.
		int index = mActivity.getSecondaryIndex(mPageIndex);
		LogUtil.i(this, "onScrollTop mPageIndex = " + mPageIndex + " SecondaryIndex = " + index);
		if (index == -1) {
			return;
		}
		INavPage page = mAdapter.getPage(index);
		if (page != null) {
			page.onScrollTop();
		}
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex + " module = " + mMetaInfo.module);
		// Clearing the flag first means a first visit attaches nothing; the adapter comes with the
		// following onScrollIDLE.
		mIsScrollIdle = false;
		initPager();
	}

	@Override
	public void onSwitchOut(int newIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex + " module = " + mMetaInfo.module);
		MPlayerManager.stopRingtone(null);
		mIsScrollIdle = false;
	}

	private void notifyCurrentPageScrollIDLE(int index) {
		LogUtil.e(this, "onPageScrollStateChanged", " response = " + index);
		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " module = " + mMetaInfo.module);
		// State 0 is ViewPager's idle state. mOldIndex starts at -1, so the first settle always
		// notifies, while repeated settles on the same sub-page do not. For example, settling on 1
		// twice calls onScrollIDLE on page 1 once.
		if (newState == 0) {
			// 滚动结束
			int current = mPager.getCurrentItem();
			LogUtil.e(this, "onPageScrollStateChanged", "current = " + current);
			//两个索引不相同才执行
			if (mOldIndex != current) {
				mOldIndex = current;
				notifyCurrentPageScrollIDLE(current);
			}

		}
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		//不监听页面滑动事件
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels
				+ " module = " + mMetaInfo.module);
	}

	/**
	 * 统计用的响应页面切换的接口
	 *
	 * @see #onSwitchIn(int)
	 */
	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index + " name = " + mMetaInfo.module);
		// The old index comes from the activity's store, not the pager. After a tab tap has
		// already stored the new index, oldIndex equals index here, so onSwitchOut is not sent
		// twice.
		int oldIndex = mActivity.getSecondaryIndex(mPageIndex);
		if (oldIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mActivity.setSecondaryIndex(mPageIndex, index);
		}
		mNavBar.setCurrentTab(index);
		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}

		LogUtil.i(this, "PrimaryPage_analysispage", "onPageSelected getSubURLs index = " + index);

		AnalysisUtil.eventPage(mActivity,
				getSubURLs(index));

	}

	/**
	 * Analytics path is the module followed by the factory name at index, e.g. index 1 gives
	 * module and name 1. Without meta info a single-element array is returned.
	 */
	private String[] getSubURLs(int index) {
		LogUtil.i(this, "analysispage", "getSubURLs index = " + index);
		if (mMetaInfo == null) {
			return new String[]{""};
		}
		return new String[]{mMetaInfo.module, (String) mMetaInfo.getPageFactoriesIndexNames(mActivity).get(index) };
	}

	private int mOldIndex = -1;

	//点击导航条其中一个，响应index
	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index + " module = " + mMetaInfo.module);
		// Storing the new index before setCurrentItem makes onPageSelected see no change. Tapping
		// the current tab does nothing.
		int oldIndex = mActivity.getSecondaryIndex(mPageIndex);
		if (oldIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mActivity.setSecondaryIndex(mPageIndex, index);
			mPager.setCurrentItem(index, true);
			// Analytics exceptions are caught and printed after the switch has already happened.
			try {
				AnalysisSecondNav(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Maps type and tab index to a SECOND_NAV_CLICK slot: type 1 uses slots 0–4, type 2 uses 6–9,
	 * type 3 uses 11–12 and type 4 uses 14–17. Higher indexes of each type share the next slot (5,
	 * 10, 13, 18). E.g. type 2 index 3 gives slot 9, and index 6 gives slot 10.
	 */
	private void AnalysisSecondNav(int index) {

		String eventKey = "";
		switch (mMetaInfo.type) {
			case 1:
				if (index < 5) {
					eventKey = AnalysisKey.SECOND_NAV_CLICK[index];
				}else{
					eventKey = AnalysisKey.SECOND_NAV_CLICK[5];
				}

				break;
			case 2:
				if (index < 4) {
					eventKey = AnalysisKey.SECOND_NAV_CLICK[index + 6];
				}else{
					eventKey = AnalysisKey.SECOND_NAV_CLICK[10];
				}
				break;
			case 3:
				if (index < 2) {
					eventKey = AnalysisKey.SECOND_NAV_CLICK[index + 11];
				}else{
					eventKey = AnalysisKey.SECOND_NAV_CLICK[13];
				}
				break;

			case 4:
				if (index < 4) {
					eventKey = AnalysisKey.SECOND_NAV_CLICK[index + 14];
				}else{
					eventKey = AnalysisKey.SECOND_NAV_CLICK[18];
				}
				break;
		}

		AnalysisUtil.event(eventKey);

	}

	/**
	 * 第二层的导航条按钮双击事件
	 */
	@Override
	public void onTabDoubleTap() {
		int index = mActivity.getSecondaryIndex(mPageIndex);
		if (index == -1) {
			return;
		}
		INavPage oldPage = mAdapter.getPage(index);
		if (oldPage != null) {
			oldPage.onScrollTop();
		}
	}


	@Override
	public String[] getURLs() {
		// Only the module is reported at this level; sub-page names are appended by getSubURLs.
		return new String[]{
				mMetaInfo == null ? "" : mMetaInfo.module,
		};
	}

	/**
	 * 获取当前页面的索引
	 */
	public int getCurrentItemPos() {
		return mPager.getCurrentItem();
	}

	/**
	 * 获取当前页面的Pager导航器适配器
	 */
	public NavPagerAdapter getPagerAdaper() {
		return mAdapter;
	}

	/**
	 * 获取当前页面
	 */
	public INavPage getCurrentPage() {
		// Returns null before initView or on any exception from the lookup.
		INavPage page = null;
		try {
			if (mAdapter == null || mPager == null) {
				return null;
			}
			page = mAdapter.getPage(mPager.getCurrentItem());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return page;
	}

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo) {
		return new PrimaryPageFactory<T>(metaInfo);
	}

	public static class PrimaryPageFactory<T extends ItemBean> extends PageWithTabFactory {

		protected ItemMetaInfo<T> mMetaInfo;

		protected PrimaryPageFactory(ItemMetaInfo<T> metaInfo) {
			super();
			mMetaInfo = metaInfo;
		}

		@SuppressWarnings("unchecked")
		@Override
		public View createPage(Context context, Bundle args) {
			// R.layout.primary_page must have a PrimaryPage root holding nav_bar and pager.
			// initView must run before use, since every callback reads mMetaInfo.
			PrimaryPage<T> page = (PrimaryPage<T>) LayoutInflater.from(context).inflate(R.layout.primary_page, null);
			page.initView(args, mMetaInfo);

			return page;
		}

		@Override
		public View createTab(Context context) {
			View tabView = LayoutInflater.from(context).inflate(R.layout.main_nav_tab, null);

			ImageView tabIcon = (ImageView) tabView.findViewById(R.id.tab_icon);
			tabIcon.setImageResource(mMetaInfo.tabIconResId);

			TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
			tabName.setText(mMetaInfo.nameResId);
			tabName.setTextColor(context.getResources().getColorStateList(mMetaInfo.tabColorResId));

			return tabView;
		}
	}
}
