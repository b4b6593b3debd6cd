/*
 * Hosts the wallpaper section as a tab bar over a swipeable pager, both built from the same
 * ordered list of page factories. onCreate fills that list and the parallel list of analytics tab
 * names once, and onCreateView wires the bar and the pager to it. Tab taps and swipes both keep
 * the inherited mPrimaryIndex current, calling onSwitchOut on the page being left and onSwitchIn
 * on the page shown. When scrolling settles on a different page, that page gets onScrollIDLE once.
 * It also logs whether the app is installed on external storage and warns on each resume if no SD
 * card is mounted.
 */
package com.ixdetro.picasso.view.nav;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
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
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.SkinManager;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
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
import com.ixdetro.picasso.view.wallpaper.WpCategoryPage;
import com.ixdetro.picasso.view.wallpaper.WpContentPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class NavWpFragment extends NavBaseFragment implements View.OnClickListener,
        NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {
    private static final String TAG = NavWpFragment.class.getSimpleName();

    /**
     * Order matters: list position is the tab and pager index, so 0 is the hot page, 1 the
     * category page and 2 the new-items page.
     */
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();

    private NavBarLayoutView mNavBar;

    private NavViewPager mPager;

    private NavPagerAdapter mAdapter;

    private HomeActivity mActivity;

    private ImageView mSearch;

    /**
     * Index of the page last told it is idle; -1 means none yet, so the next settled scroll always
     * notifies.
     */
    private int mOldIndex = -1;
    /**
     * Analytics names parallel to pageFactories: mTabNames.get(i) is reported when page i is
     * selected.
     */
    private List<String> mTabNames = new ArrayList<String>();

    public static void launch(BaseActivity activity) {
        activity.addFirstFragment(new NavWpFragment());
    }

    /**
     * Looks the fragment up by its simple class name as tag and returns null when none is
     * registered under that tag.
     */
    public static NavWpFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return (NavWpFragment) fm.findFragmentByTag(NavWpFragment.class.getSimpleName());
    }

    public NavWpFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity, or this cast throws; mActivity is then used for the
        // pager, dialogs and analytics until onDestroy.
        mActivity = (HomeActivity) getActivity();
        initPageFactories();
        analyticAppInstallSdcard();
    }

    private void initPageFactories() {
        // Both lists are instance fields, so the guard keeps a second onCreate on the same
        // instance from adding the three pages and names again.
        if (pageFactories.isEmpty()) {
            pageFactories.add(HomeContentPage.getFactory(WpBean.getMetaInfo()));
            pageFactories.add(WpCategoryPage.getFactory(WpBean.getMetaInfo()));
            pageFactories.add(WpContentPage.getFactoryForNewList(WpBean.getMetaInfo(),
                    UrlUtil.getItemListUrl(WpBean.getMetaInfo().module), false, false, null));
            mTabNames.add("wp_hot");
            mTabNames.add("wp_category");
            mTabNames.add("wp_new");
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

        // The skin's search icon replaces the layout default only when a skin is valid and
        // actually supplies a drawable.
        if (SkinManager.isValidSkin()) {
            Drawable drawable = SkinManager.getHomeSearchDrawable(view.getContext());
            if (drawable != null) {
                mSearch.setImageDrawable(drawable);
            }
        }

        mPager = (NavViewPager) view.findViewById(R.id.pager_vp);
        mActivity.setMainNavViewPager(mPager);
        // -1 means no page has been chosen yet, so the first (hot) page is used; any other value
        // is kept, so a recreated view reopens the last page.
        int primaryIndex = mPrimaryIndex;
        if (primaryIndex == -1) {
            primaryIndex = 0;
            mPrimaryIndex = primaryIndex;
        }
        mNavBar = (NavBarLayoutView) view.findViewById(R.id.home_nav_navbar);
        mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));
        mNavBar.initViewWrapWidth(pageFactories, false);
        mNavBar.setCurrentTab(primaryIndex);
        mNavBar.setOnTabChangeListener(this);

        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // One page on each side of the current one is kept alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(primaryIndex);
        mAdapter.notifyDataSetChanged();
        mPrimaryIndex = primaryIndex;
        // No swipe has happened yet, so the starting page is told directly that it is idle.
        // Resetting mOldIndex to -1 means the first settled scroll notifies again: if it settles
        // on page 0, -1 != 0 and page 0 gets onScrollIDLE a second time.
        notifyCurrentPageScrollIDLE(primaryIndex);
        mOldIndex = -1;

        // ad entry, shown only when the dialog config is enabled
        View ivAd = view.findViewById(R.id.ad_iv);
        // The ad view is only made visible when the dialog config is enabled, but its click
        // listener is set either way. A click opens whatever link the config gives next.
        if (IxdetroApplication.getDialogConfig(getContext()).isEnable()) {
            ivAd.setVisibility(View.VISIBLE);
        }
        ivAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.launch(getContext(), IxdetroApplication.getDialogConfig(getContext())
                        .getNextLink(getContext()));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so the warning comes back each time the screen returns
        // while no card is mounted.
        noticeSdcard();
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
        // The activity reference is dropped here, so any later use of mActivity in this fragment
        // gets null.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ib:
                SearchActivity.launch(mActivity);
                break;
            default:
                break;
        }
    }

    private void noticeSdcard() {
        if (!DeviceUtil.isSDCardMounted()) {
            // The dialog is cancelable and has a single button, labelled with the cancel string,
            // that only dismisses it.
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

    public void switchTo(int primaryIndex) {
        switchTo(primaryIndex, -1);
    }

    /**
     * Smoothly scrolls to the primary page, then forwards the secondary index only if that page
     * already exists and is a PrimaryPage. The one-argument form passes -1.
     */
    public void switchTo(int primaryIndex, int secondaryIndex) {
        mPager.setCurrentItem(primaryIndex, true);
        INavPage page = mAdapter.getPage(primaryIndex);
        if (page != null && page instanceof PrimaryPage) {
            ((PrimaryPage) page).switchTo(secondaryIndex);
        }
    }

    /**
     * The adapter may not have created the page yet, so a null page is skipped.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + index);
        INavPage newPage = mAdapter.getPage(index);
        LogUtil.i(this, "ScrollIDLE page = " + newPage);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " mOldIndex = "
                + mOldIndex + " mPager.getCurrentItem() = " + mPager.getCurrentItem());
        // Only the settled state counts, and only when the item changed. A swipe from 0 that
        // settles on 1 notifies page 1 (mOldIndex becomes 1). A drag that springs back to 1
        // notifies nothing.
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = " + currentItem
                    + " mOldIndex = " + mOldIndex);
            if (mOldIndex != currentItem) {
                mOldIndex = currentItem;
                LogUtil.d(this, "onPageScrollStateChanged moldindex = " + mOldIndex);
                notifyCurrentPageScrollIDLE(currentItem);
            }
        }
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset
                + ", offsetPixels=" + offsetPixels);
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // The old page is switched out before mPrimaryIndex moves, and the new page gets the
        // previous index. A tab tap has already updated mPrimaryIndex, so in that case nothing is
        // switched out here.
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
        // Both analytics calls check their bounds, so a page with no tab name or no top id simply
        // reports nothing.
        if (index < mTabNames.size()) {
            AnalysisUtil.event("tab_op", "portrait", mTabNames.get(index));
        }
        if (index < PageAnaUtil.transverseTopIds.length) {
            PageAnaUtil.handleCount(mActivity, PageAnaUtil.transverseTopIds[index]);
        }
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        int oldIndex = mPrimaryIndex;
        // mPrimaryIndex is updated before the pager moves. When the pager then reports the
        // selection, onPageSelected finds the indexes equal and does not switch the old page out a
        // second time.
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
        // A double tap scrolls the current page, taken from mPrimaryIndex, back to its top.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    public interface onBackHomePageListener {
        public void onBack();
    }

    @Override
    public boolean eventPage() {
        return false;
    }

    /**
     * Returns null until onCreateView has built the adapter and the pager, or while the current
     * page has not been created.
     */
    public INavPage getCurrentPage() {
        if (mAdapter != null && mPager != null) {
            return mAdapter.getPage(mPager.getCurrentItem());
        } else {
            return null;
        }
    }

    /**
     * The APK path decides the event: a sourceDir under /data counts as internal install, anything
     * else as SD card. Any exception is caught and printed, so onCreate still finishes.
     */
    private void analyticAppInstallSdcard() {
        try {
            ApplicationInfo applicationInfo = mActivity.getPackageManager().getApplicationInfo(
                    mActivity.getPackageName(), 0);
            String path = applicationInfo.sourceDir;
            LogUtil.i(TAG, "app sdcard path = " + path);
            if (path.startsWith("/data")) {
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
        // Only pages that implement IRefreshPage can be refreshed; others are left alone.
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
        // Falls back to a one-element array holding an empty string, so callers get a non-empty
        // array even before a page exists.
        if (mAdapter != null && mPager != null && mAdapter.getPage(mPager.getCurrentItem()) != null) {
            return mAdapter.getPage(mPager.getCurrentItem()).getURLs();
        } else {
            return new String[] { "" };
        }
    }
}
