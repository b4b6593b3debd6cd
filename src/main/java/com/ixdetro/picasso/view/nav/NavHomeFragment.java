/*
 * Hosts the home screen: four content pages in a horizontal pager, a tab bar above them, a search
 * button and an ad button that shows only when enabled. onCreate fills pageFactories and the
 * parallel mTabNames list once. onCreateView hands the same factories to both the NavBarLayoutView
 * and the NavPagerAdapter, so tabs and pages line up by index. After that the tab bar and pager
 * drive each other: tab taps go through onTabSelected, swipes through onPageSelected, and both
 * keep the inherited mPrimaryIndex in step while telling the outgoing page onSwitchOut and the
 * incoming one onSwitchIn.
 */
package com.ixdetro.picasso.view.nav;

import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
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
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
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
import com.ixdetro.picasso.view.common.AlbumHomePage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.wallpaper.WpContentPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitCategoryPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the tab-bar and the pager callbacks, so that either way of changing page ends in
 * the same bookkeeping on mPrimaryIndex.
 */
public class NavHomeFragment extends NavBaseFragment implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {

    public interface onBackHomePageListener {
        void onBack();
    }

    private static final String TAG = NavHomeFragment.class.getSimpleName();

    private HomeActivity mActivity;
    private ImageView mSearch;

    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    /**
     * List order sets tab order and pager positions; position i here is also looked up in
     * mTabNames and PageAnaUtil.homeTopIds.
     */
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    private NavBarLayoutView mNavBar;
    /**
     * Index for which onScrollIDLE was last delivered from onPageScrollStateChanged; -1 means none
     * yet, so the next settle on any page, including 0, fires it.
     */
    private int mOldIndex = -1;
    /**
     * Analytics labels, one per entry of pageFactories and in the same order.
     */
    private List<String> mTabNames = new ArrayList<String>();

    public static void launch(BaseActivity activity){
        activity.addFirstFragment(new NavHomeFragment());
    }

    /**
     * 通过{@link #launch(BaseActivity)}方法调起{@link NavHomeFragment}后，
     * 返回的即是当前的NavHomeFragment对象
     * 
     * @param activity
     * @return
     */
    public static NavHomeFragment getInstance(FragmentActivity activity) {
        // Finds the fragment by the tag equal to its simple class name; if nothing is registered
        // under that tag, findFragmentByTag returns null and so does this method.
        FragmentManager fm = activity.getSupportFragmentManager();
        return (NavHomeFragment) fm.findFragmentByTag(NavHomeFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity or this cast throws; it is stored before
        // analyticAppInstallSdcard runs, because that method reads mActivity.
        mActivity = (HomeActivity) getActivity();
        initPageFactories();
        //第一次创建主页，统计是否安装在sdcard
        analyticAppInstallSdcard();
    }

    /**
     * 创建的时候填充ViewPage的页面工厂
     * 
     * @see {@link PageWithTabFactory}
     */
    private void initPageFactories() {
        // Guard so a repeated call on the same instance does not append the four factories and
        // labels a second time.
        if (pageFactories.isEmpty()) {
            pageFactories.add(HomeContentPage.getFactoryPortraitWp(PortraitWpBean.getMetaInfo()));
            pageFactories.add(PortraitCategoryPage.getFactory(PortraitWpBean.getMetaInfo()));
            pageFactories.add(WpContentPage.getFactoryForPortraitNewList(PortraitWpBean.getMetaInfo(), UrlUtil.getItemListUrl(PortraitWpBean.getMetaInfo().module), false, false, null));
            pageFactories.add(AlbumHomePage.getFactory(WpBean.getMetaInfo()));
            
            mTabNames.add("portrait_recommend");
            mTabNames.add("portrait_catagory");
            mTabNames.add("portrait_new");
            mTabNames.add("wpalbum");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_fragment, null, false);
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        mSearch = (ImageView) rootView.findViewById(R.id.search_ib);
        mSearch.setOnClickListener(this);
        // The skinned search icon replaces the layout's default only when a valid skin is active
        // and actually supplies a drawable.
        boolean valid = SkinManager.isValidSkin();
        
        if (valid) {
            Drawable drawable = SkinManager.getHomeSearchDrawable(rootView.getContext());
            if (drawable != null) {
                mSearch.setImageDrawable(drawable);
            }
        }

        mPager = (NavViewPager) rootView.findViewById(R.id.pager_vp);
        mActivity.setMainNavViewPager(mPager);
        // mPrimaryIndex survives view recreation, so a rebuilt view reopens the last tab; -1 means
        // no tab was ever chosen and falls back to the first page.
        int currentIndex = mPrimaryIndex;
        if(currentIndex == -1 ){
            mPrimaryIndex = currentIndex = 0;
        }
        mNavBar = (NavBarLayoutView) rootView.findViewById(R.id.home_nav_navbar);
        mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));
        // The tab bar is built from the same factory list as the adapter, which keeps the tab
        // count equal to the page count.
        mNavBar.initViewWrapWidth(pageFactories,false);
        mNavBar.setCurrentTab(currentIndex);
        mNavBar.setOnTabChangeListener(this);
        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // Keeps one neighbouring page on each side alive while the current one is shown.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(currentIndex);
        mAdapter.notifyDataSetChanged();
        mPrimaryIndex = currentIndex;
        // The starting page is told directly that scrolling is idle rather than waiting for a
        // scroll-state change from the pager.
        notifyCurrentPageScrollIDLE(currentIndex);
        // Left at -1 so the first real IDLE settle notifies again, even if it lands on the same
        // starting page.
        mOldIndex = -1;
        
        final View ivAd = rootView.findViewById(R.id.ad_iv);
        // The ad button keeps the visibility set in the layout unless the dialog config is
        // enabled; its click listener is attached either way.
        if(IxdetroApplication.getDialogConfig(getContext()).isEnable()){
            ivAd.setVisibility(View.VISIBLE);
        }
        ivAd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link is fetched from the config at click time, so each tap asks getNextLink
				// again.
				WebActivity.launch(getContext(), IxdetroApplication.getDialogConfig(getContext()).getNextLink(getContext()));
				MobclickAgent.onEvent(getContext(), "click_adbutton");
			}
		});


    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the notice reappears each time the fragment returns while no
        // sdcard is mounted.
        noticeSdcard();
        //当主页重新回来的时候，刷新首页内容页
        INavPage[] pages = mAdapter.getPages();
        if(pages != null && pages.length > 0){
            for(INavPage page : pages){
                if(page instanceof  HomeContentPage){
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
        // Drops the activity reference so the destroyed fragment does not keep it alive.
        mActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_ib:
                PageAnaUtil.handleCount(mActivity, "home_search");
                SearchActivity.launch(mActivity);
                break;
            
            default:
                break;
        }
    }

    /**
     * 这里处理在主页显示的sdcard弹出
     */
    private void noticeSdcard() {
        // The only button is labelled cancel and just dismisses the dialog.
        if (!DeviceUtil.isSDCardMounted()) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mActivity);
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.sdcard_no_mount_notce);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 哪一个Tab被选中，选中一级Tab的同时，
     * 处理二级标题的被选中回调{@link PrimaryPage#switchTo(int)}
     * 
     * @param primaryTabIndex
     */
    public void switchTo(int primaryTabIndex) {
        // Passes -1 as the secondary index and leaves its meaning to PrimaryPage.switchTo.
        switchTo(primaryTabIndex, -1);
    }

    /**
     * 哪一个Tab被选中，选中一级Tab的同时，
     * 处理二级标题的被选中回调{@link PrimaryPage#switchTo(int)}.<br>
     * 并指定第二个Tab
     * 
     * @param primaryTabIndex
     * @param secondaryTabIndex
     */
    public void switchTo(int primaryTabIndex, int secondaryTabIndex) {
        // Smooth-scrolls the pager; the resulting onPageSelected performs the switch-out and
        // switch-in calls.
        mPager.setCurrentItem(primaryTabIndex, true);
        INavPage page = mAdapter.getPage(primaryTabIndex);
        // If the adapter has not created the page yet, getPage yields null and the secondary index
        // is dropped.
        if (page != null && page instanceof PrimaryPage) {
            ((PrimaryPage) page).switchTo(secondaryTabIndex);;
        }
    }

    /**
     * 当任意页面滚动结束的时候会调用
     * 
     * @param current
     */
    private void notifyCurrentPageScrollIDLE(int current) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + current);
        // getPage can return null for a position not yet instantiated, hence the null check below.
        INavPage page = mAdapter.getPage(current);
        LogUtil.i(this, "ScrollIDLE page = " + page);
        if (page != null) {
            page.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " mOldIndex = " + mOldIndex + " mPager.getCurrentItem() = "+ mPager.getCurrentItem());
       
        // Acts only when a scroll fully settles and the index differs from the last one notified.
        // Example: a swipe 0→1 settles with current 1 and mOldIndex -1, so page 1 is notified and
        // mOldIndex becomes 1; a later drag that springs back settles on 1 again and nothing
        // fires.
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int current = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = " + current + " mOldIndex = " + mOldIndex);
            if(mOldIndex != current){                
                mOldIndex = current;
                LogUtil.d(this, "onPageScrollStateChanged moldindex = "+mOldIndex);
                notifyCurrentPageScrollIDLE(current);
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
        //切换前的Index
        int oldIndex = mPrimaryIndex;
        // After a tab tap, onTabSelected has already set mPrimaryIndex, so this branch is skipped.
        // Example: tapping tab 2 from 0 calls page 0's onSwitchOut(2) there, then setCurrentItem
        // lands here with oldIndex 2, and page 2 gets onSwitchIn(2).
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }

            mPrimaryIndex = index;
        }
        // Moves the tab highlight to follow swipes, which do not pass through onTabSelected.
        mNavBar.setCurrentTab(index);
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
        }

        AnalysisUtil.eventPage(mActivity, newPage.getURLs());
        
        // The bounds check keeps a page with no label from throwing; such a page simply records no
        // tab event.
        if(index < mTabNames.size()){
            AnalysisUtil.event("tab_op", "home", mTabNames.get(index));
        }
        
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        //切换前的Index
        int oldIndex = mPrimaryIndex;
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }

            mPrimaryIndex = index;
            // Changing the pager position here triggers onPageSelected, which delivers onSwitchIn
            // to the new page.
            mPager.setCurrentItem(index,true);
        }
        String AnalysisName = null;
        // Counts the tap only when the index has an entry in homeTopIds; any other index records
        // nothing.
        if (index >= 0 && index < PageAnaUtil.homeTopIds.length) {
            AnalysisName = PageAnaUtil.homeTopIds[index];
            PageAnaUtil.handleCount(mActivity, AnalysisName);
        }
       
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap on the tab bar scrolls the page of mPrimaryIndex back to its top.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    

    /**
     * 当前Fragment不统计
     */
    @Override
    public boolean eventPage() {
        // Page statistics come instead from the child pages, whose URLs onPageSelected passes to
        // AnalysisUtil.eventPage.
        return false;
    }

    /**
     * 获取当前展示的主页分Fragment对象
     * 
     * @return
     */
    public INavPage getCurrentPage() {
        // Returns null until onCreateView has created the adapter and pager.
        return mAdapter != null && mPager != null ? mAdapter.getPage(mPager.getCurrentItem()) : null;
    }

    /**
     * 统计App是否安装在SDCard
     */
    private void analyticAppInstallSdcard() {
        try {
            PackageManager pm = mActivity.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(mActivity.getPackageName(), 0);
            String appFilePath = appInfo.sourceDir;
            LogUtil.i(TAG, "app sdcard path = " + appFilePath);
            // An APK whose sourceDir is under /data is counted as internal; any other path is
            // counted as installed on the sdcard.
            if (appFilePath.startsWith("/data")) {
                AnalysisUtil.event("app_not_install_sdcard");
            } else {
                AnalysisUtil.event("app_install_sdcard");
            }
        } catch (Exception e) {
            // Any failure, such as the package lookup throwing, is only printed, so onCreate
            // carries on without the event.
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        INavPage current = getCurrentPage();
        // Pages that do not implement IRefreshPage are left alone.
        if(current != null && current instanceof IRefreshPage){
            ((IRefreshPage) current).refreshData();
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
        // Falls back to a one-element array holding an empty string when the view is not built or
        // the current page is missing.
        return mAdapter != null && mPager != null && mAdapter.getPage(mPager.getCurrentItem()) != null ? mAdapter.getPage(mPager.getCurrentItem()).getURLs() : new String[]{""};
    }
}
