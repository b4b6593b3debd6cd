/*
 * Shows four follow tabs (followed albums, all albums, a followed-users web page and a hot-users
 * web page) in a NavViewPager with a NavBarLayoutView tab bar kept in step. onCreate builds the
 * page factories and registers a local receiver for ACTION_UPDATE_USER. That receiver refreshes
 * the current page at once and flags one more refresh for onResume. Tab taps and swipes both go
 * through mPrimaryIndex: the old page gets onSwitchOut, the new one onSwitchIn, and analytics
 * events are sent. visibleHint compares the application session with mOldSession and, when the two
 * differ, reloads each web page at its current URL.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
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
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.AllAlbumPage;
import com.ixdetro.picasso.view.common.FollowAlbumContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class UserFollowFragment extends NavBaseFragment implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {
    private static final String tag = "NavFollowFragment";
    /**
     * Any local broadcast with this action makes the fragment refresh its current page.
     */
    public static final String ACTION_UPDATE_USER = "UPDATE_USER";

    private Activity mActivity;
    private NavBarLayoutView mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    /**
     * -1 means no settled page has been reported yet, so the next idle scroll state always
     * notifies a page.
     */
    private int mOldIndex = -1;
    private List<String> mTabNames = new ArrayList<String>();
    private LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Set by the broadcast receiver and cleared in onResume once the extra refresh has run.
     */
    private boolean shouldReInitData = false;

    /**
     * Looks the fragment up by its simple class name, so it returns null unless it was added under
     * that tag.
     */
    public static UserFollowFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        UserFollowFragment homeFragment = (UserFollowFragment) fm.findFragmentByTag(UserFollowFragment.class.getSimpleName());
        return homeFragment;
    }

    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATE_USER);
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(tag, "onReceive UPDATE_USER");
                // Refreshes at once, and also flags onResume to refresh again when the fragment
                // comes back to the foreground.
                refreshData();
                shouldReInitData = true;
            }
        };
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        // Factories must exist before onCreateView, because initView sizes the default tab and the
        // adapter from them.
        initPageFactories();
        // Runs after mActivity is set, since the check reads the package manager through it.
        analyticAppInstallSdcard();
    }

    private void initPageFactories() {
        // The isEmpty guard keeps repeated calls from adding duplicate tabs; mTabNames holds one
        // analytics name per factory, in the same order.
        if (pageFactories.isEmpty() == true) {
            pageFactories.add(FollowAlbumContentPage.getFactoryForUserFavList(AlbumBean.getMetaInfo(), R.string.follow_album));
            pageFactories.add(AllAlbumPage.getFactory(WpBean.getMetaInfo(), R.string.all_album));
            pageFactories.add(UserInnerWebPage.getWebFactory(WpBean.getMetaInfo(), UrlUtil.getUserSelfUserFollowPageUrl(), R.string.follow_user));
            pageFactories.add(UserInnerWebPage.getWebFactory(WpBean.getMetaInfo(), UrlUtil.getUserHotPageUrl(), R.string.all_hot_user));

            mTabNames.add("follow-fav-album");
            mTabNames.add("follow-all-album");
            mTabNames.add("follow-user");
            mTabNames.add("follow-all-user");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_follow_fragment, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // With the four factories: logged out gives index 3 (hot users), logged in gives index 2
        // (followed users). The clamp to 0 applies only in the logged-in branch.
        mPrimaryIndex = 0;
        if (UserUtil.isLogin() == false) {
            mPrimaryIndex = pageFactories.size() - 1; // 未登录默认显示 热门用户
        } else {
            mPrimaryIndex = pageFactories.size() - 2; //  登录后默认显示 关注用户tab
            if (mPrimaryIndex < 0) {
                mPrimaryIndex = 0;
            }
        }

        mPager = (NavViewPager) view.findViewById(R.id.pager_vp);
        mNavBar = (NavBarLayoutView) view.findViewById(R.id.nav_follow_navbar);
        mNavBar.setBackgroundResource(R.color.bg_content);
        mNavBar.initSecondNavView(pageFactories);

        mNavBar.setCurrentTab(mPrimaryIndex);
        mNavBar.setOnTabChangeListener(this);
        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(mPrimaryIndex);
        mAdapter.notifyDataSetChanged();

        // No scroll event fires for the first page, so its idle callback is sent by hand.
        // mOldIndex is then reset to -1, so the first settled scroll notifies again.
        notifyCurrentPageScrollIDLE(mPrimaryIndex);
        mOldIndex = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the extra refresh asked for by the broadcast, only once.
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
        // mActivity is cleared here, so analytics calls that pass it get null after destruction.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + index);
        // getPage may return null for a page the adapter has not built yet, and that case is
        // skipped.
        INavPage newPage = mAdapter.getPage(index);
        LogUtil.i(this, "ScrollIDLE page = " + newPage);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " mOldIndex = " + mOldIndex + " mPager.getCurrentItem() = " + mPager.getCurrentItem());

        // Only settled states count, and a page is told only when the settled index differs from
        // the last one reported.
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

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // After a tab tap, onTabSelected has already switched the old page out and set
        // mPrimaryIndex. For example, tapping tab 3 from tab 1 gives oldIndex 3 here, so
        // switch-out is skipped and onSwitchIn(3) is called.
        int oldIndex = mPrimaryIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }

            mPrimaryIndex = index;
        }

        // Keeps the tab bar highlight in step when the page was changed by swiping.
        mNavBar.setCurrentTab(index);

        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
            AnalysisUtil.eventPage(mActivity, newPage.getURLs());
        }

        // Guards the lookup, since only as many tab names exist as were added in
        // initPageFactories.
        if (index < mTabNames.size()) {
            AnalysisUtil.event("tab_op", "home", mTabNames.get(index));
        }
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        int oldIndex = mPrimaryIndex;
        // A tap on the current tab does nothing here; a double tap is handled by onTabDoubleTap
        // instead.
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
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public boolean eventPage() {
        // Returns false so page analytics are sent per inner page in onPageSelected rather than
        // for this fragment.
        return false;
    }

    public INavPage getCurrentPage() {
        // Null until onCreateView has built the adapter and the pager.
        if (mAdapter == null || mPager == null) {
            return null;
        }
        return mAdapter.getPage(mPager.getCurrentItem());
    }

    private void analyticAppInstallSdcard() {
        try {
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0);
            String dataDirPath = applicationInfo.sourceDir;
            LogUtil.i(tag, "app sdcard path = " + dataDirPath);
            // An install path under "/data" counts as internal storage, and any other path as the
            // SD card. Any exception, such as an unknown package, is only printed.
            if (dataDirPath.startsWith("/data")) {
                AnalysisUtil.event("app_not_install_sdcard");
            } else {
                AnalysisUtil.event("app_install_sdcard");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface onBackHomePageListener {
        public void onBack();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void refreshData() {
        INavPage page = getCurrentPage();
        if (page != null) {
            // The followed-albums page shows its loading view and gets its request URL rebuilt
            // from the current uid, so a login change loads the new user's list before the refresh
            // below.
            if (page instanceof FollowAlbumContentPage) {
                ((FollowAlbumContentPage) page).openLoadingView();
                String uid = UserUtil.getInstance().getUid();
                String userFavUrl = UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module, uid);
                ((FollowAlbumContentPage) page).resetRequestURL(userFavUrl);
            }

            if (page instanceof IRefreshPage) {
                ((IRefreshPage) page).refreshData();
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
        if (mAdapter == null || mPager == null || mAdapter.getPage(mPager.getCurrentItem()) == null) {
            // With no current page, a single empty URL is returned instead of null.
            return new String[] {""};
        }
        return mAdapter.getPage(mPager.getCurrentItem()).getURLs();
    }

    public void refreshLoginInfo() {
        // Each InnerWebPage reloads the URL it is currently showing, so it picks up the new login
        // state; then the session is recorded.
        if (getAdapter() != null && getAdapter().getCount() != 0) {
            for (int i = 0; i < getAdapter().getCount(); i++) {
                INavPage page = getAdapter().getPage(i);
                if (page instanceof InnerWebPage) {
                    InnerWebPage webPage = (InnerWebPage) page;
                    webPage.resetLoadUrl(((InnerWebPage) page).getWebView().getUrl());
                }
            }
            resetOldSession();
        }
    }

    private void resetOldSession() {
        if (getActivity() != null) {
            // Recording the session here stops visibleHint from reloading again until the session
            // changes.
            mOldSession = ((IxdetroApplication) getActivity().getApplicationContext()).getSession();
        }
    }

    /**
     * 上次记录的登录会话，visibleHint中与当前会话比较，变化时刷新webView的登录状态。
     */
    protected String mOldSession;

    @Override
    public void visibleHint(boolean isVisibleToUser) {
        super.visibleHint(isVisibleToUser);
        LogUtil.i(this, "visibleHint isVisibleToUser = " + isVisibleToUser);
        if (isVisibleToUser) {
            LogUtil.i(this, "getActivity() = " + getActivity());
            if (getActivity() != null) {
                String currentSession = ((IxdetroApplication) getActivity().getApplicationContext()).getSession();
                // A null session becomes "" so it can be compared. mOldSession starts out null,
                // and equalsIgnoreCase(null) is false, so the first visible call reloads the web
                // pages unless refreshLoginInfo ran earlier.
                if (TextUtils.isEmpty(currentSession)) {
                    currentSession = "";
                }
                if (!currentSession.equalsIgnoreCase(mOldSession)) {
                    refreshLoginInfo();
                }
            }
        }
    }
}
