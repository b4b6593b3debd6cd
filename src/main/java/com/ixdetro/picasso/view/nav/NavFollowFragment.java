/*
 * Builds a tabbed screen of four pages (followed albums, all albums, followed users and hot users)
 * and keeps a NavBarLayoutView tab strip and a NavViewPager in step. onCreate must run first: it
 * stores the hosting HomeActivity, fills the page factories and tab names that onCreateView hands
 * to both the nav bar and the NavPagerAdapter, and registers a local broadcast receiver for user
 * updates. Tab taps and swipes both go through mPrimaryIndex, so the leaving page gets onSwitchOut
 * and the arriving page gets onSwitchIn. When the fragment becomes visible, the application
 * session is compared with mOldSession, and embedded web pages are reloaded if the login changed.
 */
package com.ixdetro.picasso.view.nav;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.AllAlbumPage;
import com.ixdetro.picasso.view.common.FollowAlbumContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.user.UserInnerWebPage;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class NavFollowFragment extends NavBaseFragment implements View.OnClickListener,
        NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {

    public static void launch(final BaseActivity base) {
    	base.addFirstFragment(new NavHomeFragment());
    }

    public static NavHomeFragment getInstance(final FragmentActivity base) {
        final FragmentManager fm = base.getSupportFragmentManager();
        return (NavHomeFragment) fm.findFragmentByTag(NavHomeFragment.class
                .getSimpleName());
    }

    private static final String tag = "NavFollowFragment";

    private NavBarLayoutView mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    private HomeActivity mActivity;
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    /**
     * Last index that received onScrollIDLE from a settled scroll; -1 means none yet, so the next
     * idle state always notifies.
     */
    private int mOldIndex = -1;
    private List<String> mTabNames = new ArrayList<String>();
    /**
     * Set by the user-update broadcast so that onResume refreshes once more after the one done on
     * receipt.
     */
    private boolean shouldReInitData = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (HomeActivity) getActivity();
        
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_USER);
        // On an update it refreshes the visible page at once and also marks a second refresh for
        // the next onResume, which covers an update that arrives while the page is in the
        // background.
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(tag, "onReceive UPDATE_USER");
                refreshData();
                shouldReInitData = true;
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        
        // Factories and tab names must exist before onCreateView, which passes the same list to
        // the nav bar and the adapter.
        initPageFactories();
        // Uses mActivity, so it has to follow the assignment above.
        analyticAppInstallSdcard();
    }

    public final static String ACTION_UPDATE_USER = "UPDATE_USER";
    private BroadcastReceiver broadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;

    private void initPageFactories() {
        // The guard keeps a re-created view from appending the four factories and four tab names a
        // second time.
        if (pageFactories.isEmpty()) {
            // 关注专辑
            pageFactories.add(FollowAlbumContentPage.getFactoryForUserFavList(
                    AlbumBean.getMetaInfo(), R.string.follow_album));
            pageFactories.add(AllAlbumPage.getFactory(WpBean.getMetaInfo(),
                    R.string.all_album));
            pageFactories
                    .add(UserInnerWebPage.getWebFactory(
                            WpBean.getMetaInfo(),
                            UrlUtil.getUserSelfUserFollowPageUrl(),
                            R.string.follow_user));
            pageFactories.add(UserInnerWebPage.getWebFactory(WpBean.getMetaInfo(),
            		UrlUtil.getUserHotPageUrl(),
                    R.string.all_hot_user));

            // These names line up by position with the factories above and are used only as
            // analytics labels in onPageSelected.
            mTabNames.add("follow-fav-album");
            mTabNames.add("follow-all-album");
            mTabNames.add("follow-user");
            mTabNames.add("follow-all-user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.nav_follow_fragment, null, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
    	mPrimaryIndex = 0;
        
        if (!UserUtil.isLogin()) {
        	// With the four factories a logged-out user starts on index 3 (hot users) and a
        	// logged-in user on index 2 (followed users); the clamp only matters if there are
        	// fewer than two factories.
        	mPrimaryIndex = pageFactories.size()-1;
        } else {
        	mPrimaryIndex = pageFactories.size()-2;
        	if(mPrimaryIndex < 0) mPrimaryIndex = 0;
        }
        
        mPager = (NavViewPager) v.findViewById(R.id.pager_vp);
        mActivity.setMainNavViewPager(mPager);
        mNavBar = (NavBarLayoutView) v.findViewById(R.id.nav_follow_navbar);
        mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));

        mNavBar.initViewWrapWidth(pageFactories);
        mNavBar.setCurrentTab(mPrimaryIndex);
        mNavBar.setOnTabChangeListener(this);
        

        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // Only one page on each side of the current one is kept alive, so getPage can return null
        // for pages further away, which is why every caller checks for null.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mPrimaryIndex);
        mAdapter.notifyDataSetChanged();
        // The first page gets onScrollIDLE directly because no scroll-state callback fires for the
        // initial setCurrentItem; resetting mOldIndex afterwards lets the next settled scroll
        // notify even on the same index.
        notifyCurrentPageScrollIDLE(mPrimaryIndex);
        mOldIndex = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldReInitData) {
            refreshData();
            shouldReInitData = false;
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
        // Dropped so the destroyed fragment no longer holds the activity; later calls that use
        // mActivity must not run after this.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Tells the page at index that scrolling has stopped on it; this does nothing if the adapter
     * has no live page there.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = "
                + index);
        INavPage page = mAdapter.getPage(index);
        LogUtil.i(this, "ScrollIDLE page = " + page);
        if (page != null) {
            page.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state
                + " mOldIndex = " + mOldIndex + " mPager.getCurrentItem() = "
                + mPager.getCurrentItem());
        if (state == NavViewPager.SCROLL_STATE_IDLE) {
            int currentIndex = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = "
                    + currentIndex + " mOldIndex = " + mOldIndex);
            // Only a change of settled page notifies, so swiping back and settling on the same
            // page does not fire onScrollIDLE twice.
            if (mOldIndex != currentIndex) {
                mOldIndex = currentIndex;
                LogUtil.d(this, "onPageScrollStateChanged moldindex = "
                        + mOldIndex);
                notifyCurrentPageScrollIDLE(currentIndex);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + position + ", offset="
                + positionOffset + ", offsetPixels=" + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // When a tab tap started the move, onTabSelected has already set mPrimaryIndex, so
        // oldIndex equals index here: onSwitchOut is skipped and onSwitchIn receives the new index
        // itself.
        int oldIndex = mPrimaryIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPrimaryIndex = index;
        }
        mNavBar.setCurrentTab(index);
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
            AnalysisUtil.eventPage(mActivity, newPage.getURLs());
        }
        // The guard keeps a page index with no tab name from going past the end of mTabNames.
        if (index < mTabNames.size()) {
            AnalysisUtil.event("tab_op", "home", mTabNames.get(index));
        }
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        int oldIndex = mPrimaryIndex;
        // mPrimaryIndex is updated before the pager moves so the onPageSelected that follows sees
        // no change and does not switch the old page out again.
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPrimaryIndex = index;
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap acts on the tracked primary index, not on the pager's current item.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public boolean eventPage() {
        return false;
    }

    /**
     * Returns null before onCreateView has set up the adapter and pager, or when the current page
     * is not live.
     */
    public INavPage getCurrentPage() {
        return mAdapter != null && mPager != null ? mAdapter.getPage(mPager.getCurrentItem()) : null;
    }
    
    private void analyticAppInstallSdcard() {
    	try {
	    	// An installed app whose source path starts with "/data" is counted as internal
	    	// storage, any other path as external; any exception while looking up the package is
	    	// only printed.
	    	String sourceDir = mActivity
				.getPackageManager()
				.getApplicationInfo(mActivity.getPackageName(), 0).sourceDir;
    		LogUtil.i(tag, "app sdcard path = " + sourceDir);
	    	if (sourceDir.startsWith("/data")) {
	    		AnalysisUtil.event("app_not_install_sdcard");
	    	} else {
	    		AnalysisUtil.event("app_install_sdcard");
	    	}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	@Override
	public void refreshData() {
		INavPage page = getCurrentPage();
		if(page != null) {
			// The followed-album page gets a request URL rebuilt from the current user id before
			// any refresh, so that refresh loads the new user's favourites.
			if (page instanceof FollowAlbumContentPage) {
				((FollowAlbumContentPage)page).openLoadingView();
				String userId = UserUtil.getInstance().getUid();
				String favRequestUrl = UrlUtil.getFavBeanUrl(
						AlbumBean.getMetaInfo().module, userId);
				((FollowAlbumContentPage)page).resetRequestURL(favRequestUrl);
			}
			if(page instanceof IRefreshPage) {
				((IRefreshPage)page).refreshData();
			}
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
		// Falls back to a one-element array holding an empty string, so callers never get null.
		return mAdapter != null && mPager != null && mAdapter.getPage(mPager.getCurrentItem()) != null ? mAdapter.getPage(mPager.getCurrentItem()).getURLs() : new String[]{""};
	}
	
	/**
	 * Reloads every live InnerWebPage at the URL its WebView is currently showing, so the pages
	 * pick up the new login, then records the session so visibleHint does not reload again.
	 */
	public void refreshLoginInfo() {
		if (getAdapter() == null
				|| getAdapter().getCount() == 0) {
			return;
		}

		for (int i = 0; i < getAdapter().getCount(); i++) {
			INavPage page = getAdapter().getPage(i);
			if (page instanceof InnerWebPage) {
				final InnerWebPage webPage = (InnerWebPage) page;
				webPage.resetLoadUrl(webPage.getWebView().getUrl());
			}
		}
		resetOldSession();
	}

	private void resetOldSession() {
		if (getActivity() != null) {
			mOldSession = ((IxdetroApplication) getActivity()
					.getApplicationContext()).getSession();
		}
	}
    
	protected String mOldSession;
	@Override
	public void visibleHint(boolean isVisibleToUser) {
		super.visibleHint(isVisibleToUser);
		LogUtil.i(this, "visibleHint isVisibleToUser = " + isVisibleToUser);
		if (isVisibleToUser) {
			LogUtil.i(this, "getActivity() = " + getActivity());
			if (getActivity() != null) {
				String newSession = ((IxdetroApplication) getActivity()
						.getApplicationContext()).getSession();
				// A null or empty session becomes "". Because mOldSession starts as null and
				// equalsIgnoreCase(null) is false, the first visible call with an activity always
				// reloads. After that, the pages reload only when the session value has changed.
				if(TextUtils.isEmpty(newSession)) {
					newSession = "";
				}
				if (!newSession.equalsIgnoreCase(mOldSession)) {
					refreshLoginInfo();
				}
			}
		}
	}

	public interface onBackHomePageListener {
		public void onBack();
	}
}
