/*
 * Hosts the video-wallpaper home screen: a ViewPager of pages built from the page factories that
 * VwBean's meta info supplies, with a nav bar kept in step with the pager. onCreate loads the
 * factories and tab names once, and initView builds both the nav bar and NavPagerAdapter from that
 * same list, so it depends on onCreate having run. Tab taps and pager swipes both go through
 * mPrimaryIndex, so the page being left gets onSwitchOut and the page shown gets onSwitchIn.
 * mOldIndex records which page last got onScrollIDLE, so each settled page is told once. Analytics
 * events are sent on creation and on every page selection.
 */
package com.ixdetro.picasso.view.nav;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomeContentPage;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class NavVideoWpFragment extends NavBaseFragment implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {
	private static final String TAG = NavVideoWpFragment.class.getSimpleName();
	private NavViewPager mPager;
	private ImageView mSearch;
	private HomeActivity mActivity;
	/**
	 * Filled once in initPageFactories; the nav bar and the pager adapter are both built from this
	 * list, so position i means the same page in each.
	 */
	private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
	private NavPagerAdapter mAdapter;
	private NavBarLayoutView mNavBar;
	/**
	 * Index of the page that last received onScrollIDLE; -1 means none yet, so the next idle state
	 * notifies whatever page is current.
	 */
	private int mOldIndex = -1;
	/**
	 * Tab names by the same position as pageFactories, used only as analytics labels in
	 * onPageSelected.
	 */
	private List<String> mTabNames = new ArrayList<String>();

	public static void launch(BaseActivity activity) {
		activity.addFirstFragment(new NavVideoWpFragment());
	}

	/**
	 * Looks the fragment up by its simple class name as tag; returns null unless a fragment was
	 * added under exactly that tag.
	 */
	public static NavVideoWpFragment getInstance(FragmentActivity activity) {
		FragmentManager fm = activity.getSupportFragmentManager();
		return (NavVideoWpFragment) fm.findFragmentByTag(NavVideoWpFragment.class.getSimpleName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a HomeActivity host; any other activity throws ClassCastException
		// here.
		mActivity = (HomeActivity) getActivity();
		initPageFactories();
		analyticAppInstallSdcard();
	}

	private void initPageFactories() {
		// The guard keeps both lists from filling twice if onCreate runs again on the same
		// instance.
		if (pageFactories.isEmpty()) {
			VwBean.getMetaInfo().getPageFactories(getContext());
			pageFactories.addAll(VwBean.getMetaInfo().getPageFactories(getContext()));
			mTabNames.addAll(VwBean.getMetaInfo().getPageFactoriesIndexNames(getContext()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, null, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mSearch = (ImageView) view.findViewById(R.id.search_ib);
		mSearch.setOnClickListener(this);
		if (SkinManager.isValidSkin()) {
			Drawable drawable = SkinManager.getHomeSearchDrawable(view.getContext());
			if (drawable != null)
				mSearch.setImageDrawable(drawable);
		}

		// The search button is wired and skinned, then hidden, so onClick's search case fires only
		// if the button becomes visible again.
		mSearch.setVisibility(View.GONE);
		mPager = (NavViewPager) view.findViewById(R.id.pager_vp);
		mActivity.setMainNavViewPager(mPager);
		// mPrimaryIndex is inherited; -1 means no page chosen yet, so the first page, index 0,
		// becomes the default.
		int primaryIndex = mPrimaryIndex;
		if (primaryIndex == -1) {
			primaryIndex = 0;
			mPrimaryIndex = primaryIndex;
		}

		mNavBar = (NavBarLayoutView) view.findViewById(R.id.home_nav_navbar);
		mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));
		mNavBar.initViewWrapWidth(pageFactories, true);
		mNavBar.setCurrentTab(primaryIndex);
		// The listener is attached after the initial tab is set, so that first setCurrentTab
		// cannot reach onTabSelected through this listener.
		mNavBar.setOnTabChangeListener(this);

		mAdapter = new NavPagerAdapter(mActivity, pageFactories);
		mPager.setAdapter(mAdapter);
		mPager.setOffscreenPageLimit(1);
		mPager.setOnPageChangeListener(this);
		mPager.setCurrentItem(primaryIndex);

		mAdapter.notifyDataSetChanged();
		mPrimaryIndex = primaryIndex;
		// The starting page gets onScrollIDLE directly; mOldIndex stays -1, so the first idle
		// scroll state also notifies the current page, even if it is this same one.
		notifyCurrentPageScrollIDLE(primaryIndex);
		mOldIndex = -1;
		
		View ivAd =  view.findViewById(R.id.ad_iv);
		// The ad view is shown only when the dialog config is enabled; its click listener is
		// attached either way and fetches the next link from the config on each click.
		if(IxdetroApplication.getDialogConfig(getContext()).isEnable()){
			ivAd.setVisibility(View.VISIBLE);
		}
		ivAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WebActivity.launch(getContext(), IxdetroApplication.getDialogConfig(getContext()).getNextLink(getContext()));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		noticeSdcard();
		// On every resume, each HomeContentPage among the adapter's pages refreshes its chosen
		// unit; other page types are skipped.
		INavPage[] pages = mAdapter.getPages();
		if (pages != null && pages.length > 0) {
			for (INavPage page : pages) {
				if (page instanceof HomeContentPage) {
					((HomeContentPage) page).refreshChoseUnit();
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy() {
		// Clears the activity reference; code that still uses mActivity after this point gets
		// null.
		mActivity = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_ib:
			SearchActivity.launch(mActivity);
			break;
		}
	}

	/**
	 * Shows a cancelable notice, whose one button only dismisses it, each time this runs while
	 * external storage is not mounted.
	 */
	private void noticeSdcard() {
		if (!DeviceUtil.isSDCardMounted()) {
			CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.sdcard_no_mount_notce);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
		}
	}

	public void switchTo(final int primaryIndex) {
		// Passes -1 as the secondary index; PrimaryPage.switchTo receives it unchanged.
		switchTo(primaryIndex, -1);
	}

	public void switchTo(final int primaryIndex, final int secondaryIndex) {
		// Moving the pager leads to onPageSelected, which runs the switch-out and switch-in
		// callbacks; only a PrimaryPage at that index is also told the secondary index.
		mPager.setCurrentItem(primaryIndex, true);
		INavPage page = mAdapter.getPage(primaryIndex);
		if (page != null && page instanceof PrimaryPage) {
			((PrimaryPage) page).switchTo(secondaryIndex);
		}
	}

	/**
	 * Tells the page at index that scrolling has settled; a null page from the adapter is skipped.
	 */
	private void notifyCurrentPageScrollIDLE(final int index) {
		LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + index);
		INavPage newPage = mAdapter.getPage(index);
		LogUtil.i(this, "ScrollIDLE page = " + newPage);
		if (newPage != null) {
			newPage.onScrollIDLE();
		}
	}

	@Override
	public void onPageScrollStateChanged(int newState) {
		LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " mOldIndex = " + mOldIndex + " mPager.getCurrentItem() = "
				+ mPager.getCurrentItem());
		// Only the settled state counts: swiping from page 0 to 1 passes through dragging and
		// settling, and only at idle, with current item 1 differing from mOldIndex 0, does page 1
		// get onScrollIDLE; a swipe that snaps back to 0 notifies nothing.
		if (newState == ViewPager.SCROLL_STATE_IDLE) {
			int currentItem = mPager.getCurrentItem();
			LogUtil.d(this, "onPageScrollStateChanged", "current Item = " + currentItem + " mOldIndex = " + mOldIndex);
			if (mOldIndex != currentItem) {
				mOldIndex = currentItem;
				LogUtil.d(this, "onPageScrollStateChanged moldindex = " + mOldIndex);
				notifyCurrentPageScrollIDLE(currentItem);
			}
		}
	}

	@Override
	public void onPageScrolled(int index, float offset, int offsetPixels) {
		LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);

	}

	/**
	 * Runs for every pager selection, from a swipe, switchTo or onTabSelected. If the index
	 * changed, the page at mPrimaryIndex is switched out before mPrimaryIndex moves; the new page
	 * is then switched in with the old index, and when onTabSelected already moved mPrimaryIndex
	 * that old index equals the new one.
	 */
	@Override
	public void onPageSelected(int index) {
		LogUtil.i(this, "onPageSelected", "index=" + index);
		int oldIndex = mPrimaryIndex;
		if (oldIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPrimaryIndex = index;
		}

		// Keeps the nav bar in step when the change came from a swipe rather than a tab.
		mNavBar.setCurrentTab(index);
		INavPage newPage = mAdapter.getPage(index);
		if (newPage != null) {
			newPage.onSwitchIn(oldIndex);
		}

		AnalysisUtil.eventPage(mActivity, newPage.getURLs());//点击导航统计
		//点击导航各类型的普通统计
		if(index < mTabNames.size()){
			AnalysisUtil.event("tab_op", "home", mTabNames.get(index));
		}
		if (index < PageAnaUtil.vwpTopIds.length) {
			PageAnaUtil.handleCount(mActivity, PageAnaUtil.vwpTopIds[index]);
		}
	}

	@Override
	public void onTabSelected(int index) {
		LogUtil.i(this, "onTabSelected", "index=" + index);
		int oldIndex = mPrimaryIndex;
		if (oldIndex != index) {
			INavPage oldPage = mAdapter.getPage(oldIndex);
			if (oldPage != null) {
				oldPage.onSwitchOut(index);
			}
			mPrimaryIndex = index;
			//切换视图
			mPager.setCurrentItem(index, true);
		}
	}
	
	@Override
	public void onTabDoubleTap() {
		LogUtil.i(this, "onTabDoubleTap");
		// A double tap scrolls the page at mPrimaryIndex back to its top.
		INavPage page = mAdapter.getPage(mPrimaryIndex);
		if (page != null) {
			page.onScrollTop();
		}
	}

	@Override
	public boolean eventPage() {
		return false;
	}

	public INavPage getCurrentPage() {
		// Uses the pager's current item rather than mPrimaryIndex, and returns null before
		// initView has created the adapter and pager.
		return mAdapter == null || mPager == null ? null : mAdapter.getPage(mPager.getCurrentItem());
	}

	public interface onBackHomePageListener {
		void onBack();
	}

	private void analyticAppInstallSdcard() {
		try {
			// Classifies the install location from sourceDir: a path starting with /data counts as
			// internal storage, anything else as sdcard; any failure, including a null mActivity,
			// is only printed.
			String path = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).sourceDir;
			LogUtil.i(TAG, "app sdcard path = " + path);
			if (path.startsWith("/data")) {
				AnalysisUtil.event("app_not_install_sdcard");//不安装到sdcard
			} else {
				AnalysisUtil.event("app_install_sdcard");//安装到sdcard
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshData() {
		INavPage page = getCurrentPage();
		// Refreshes only the page currently shown, and only when it implements IRefreshPage.
		if (page != null && page instanceof IRefreshPage) {
			((IRefreshPage) page).refreshData();
		}
	}
	
	@Override
	public NavPagerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public NavViewPager getViewPager() {
		return mPager;
	}

	@Override
	public String[] getURLs() {
		// Returns the current page's URLs, or an array holding one empty string when the adapter,
		// pager or current page is missing.
		return mAdapter == null || mPager == null || mAdapter.getPage(mPager.getCurrentItem()) == null ? new String[] { "" } : mAdapter.getPage(
				mPager.getCurrentItem()).getURLs();
	}
}
