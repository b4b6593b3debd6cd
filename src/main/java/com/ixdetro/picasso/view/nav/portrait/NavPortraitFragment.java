/*
 * Shows the portrait wallpaper section as three swipeable pages (hot, new, category) in a
 * NavViewPager kept in step with a NavBarLayoutView tab bar. onCreate builds the page factory list
 * and a parallel list of analytics tab names once, and initView hands the same factory list to
 * both the tab bar and NavPagerAdapter so tab index and page index match. A page change can start
 * from a swipe (onPageSelected), a tab tap (onTabSelected) or switchTo, and each path sends
 * onSwitchOut to the page at mPrimaryIndex before moving mPrimaryIndex. It also warns on resume
 * when no SD card is mounted and logs whether the APK is installed under /data.
 */
package com.ixdetro.picasso.view.nav.portrait;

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
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.SkinManager;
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
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.nav.NavBaseFragment;
import com.ixdetro.picasso.view.wallpaper.WpContentPage;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitCategoryPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class NavPortraitFragment extends NavBaseFragment implements View.OnClickListener,
        NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {

    private static final String TAG = NavPortraitFragment.class.getSimpleName();
    
    //主视图容器
    private NavViewPager mPager;
    /**
     * Built in initView from pageFactories and read by every page lookup, so it is null until the
     * view has been created.
     */
    private NavPagerAdapter mAdapter;
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    
    //顶部标签栏
    private NavBarLayoutView mNavBar;
    
    private HomeActivity mActivity;
    
    //头部搜索
    private ImageView mSearch;
    
    /**
     * Last item for which onScrollIDLE was sent from onPageScrollStateChanged; -1 means none, so
     * the next settled state always notifies.
     */
    private int mOldIndex = -1;
    
    /**
     * 设置当前Activity的主页主fragment
     */
    public static void launch(BaseActivity activity) {
        NavPortraitFragment fragment = new NavPortraitFragment();
        // getInstance finds the fragment by its simple class name, so this relies on
        // addFirstFragment adding it under that tag.
        activity.addFirstFragment(fragment);
    }
    
    /**
     * 从当前Activity中获取NavPortraitFragment对象
     */
    public static NavPortraitFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // findFragmentByTag returns null when no fragment has that tag, and the cast passes the
        // null through.
        return (NavPortraitFragment) fm.findFragmentByTag(NavPortraitFragment.class.getSimpleName());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails unless the host is a HomeActivity, and initView and the analytics call
        // depend on this field.
        mActivity = (HomeActivity) getActivity();
        
        initPageFactories();
        
        analyticAppInstallSdcard();
    }
    
    private List<String> mTabNames = new ArrayList<String>();

    /**
     * The isEmpty guard keeps the factories from being added twice if onCreate runs again on the
     * same instance. Both lists are filled in the same block, so index 0 is hot, 1 is new and 2 is
     * category in both the pager and the analytics names.
     */
    private void initPageFactories() {
        if(pageFactories.isEmpty()) {
            pageFactories.add(HomeContentPage.getFactoryPortraitWp(PortraitWpBean.getMetaInfo()));
            pageFactories.add(WpContentPage.getFactoryForPortraitNewList(PortraitWpBean.getMetaInfo(), UrlUtil.getItemListUrl(PortraitWpBean.getMetaInfo().module), false, false, null) );
            pageFactories.add(PortraitCategoryPage.getFactory(PortraitWpBean.getMetaInfo()));
            mTabNames.add("portrait_hot");
            mTabNames.add("portrait_new");
            mTabNames.add("portrait_category");
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, null, false);
        initView(view);
        return view;
    }
    

    private void initView( View view ) {
        mSearch = (ImageView)view.findViewById(R.id.search_ib);
        mSearch.setOnClickListener(this);
        if( SkinManager.isValidSkin() ) {
            Drawable drawable = SkinManager.getHomeSearchDrawable(view.getContext());
            if( null != drawable ) {
                mSearch.setImageDrawable(drawable);
            }
        }
        
        mPager = (NavViewPager) view.findViewById(R.id.pager_vp);
        mActivity.setMainNavViewPager(mPager);
        
        // A primary index of -1 is treated as no selection and falls back to the first page.
        int primaryIndex = mPrimaryIndex;
        if( primaryIndex == -1 ) {
            primaryIndex = 0;
            mPrimaryIndex = primaryIndex;
        }
        mNavBar = (NavBarLayoutView) view.findViewById(R.id.home_nav_navbar);
        mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));
        
        // The tab bar gets the same factory list as the adapter, so tab i always stands for page
        // i.
        mNavBar.initViewWrapWidth(pageFactories, true);
        mNavBar.setCurrentTab(primaryIndex);
        mNavBar.setOnTabChangeListener(this);
        
        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current page alive while it is off screen.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        
        mPager.setCurrentItem(primaryIndex);
        mAdapter.notifyDataSetChanged();
        mPrimaryIndex = primaryIndex;
        // Tells the first page it is settled, because no scroll-state change fires for the initial
        // item.
        notifyCurrentPageScrollIDLE(primaryIndex);
        // With mOldIndex back at -1, the first settled scroll state after a rebuild notifies the
        // current page again, even the one just notified above.
        mOldIndex = -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the warning dialog reappears each time the fragment comes back
        // while the card is unmounted.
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
    
    /**
     * The single button, labelled with the cancel string, only dismisses the dialog.
     */
    private void noticeSdcard() {
        if( !DeviceUtil.isSDCardMounted() ) {
         // 报错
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
        switchTo(primaryIndex, -1 );
    }
    
    /**
     * setCurrentItem leads to onPageSelected, which handles onSwitchOut and updates mPrimaryIndex.
     * The secondary index then goes only to pages that are PrimaryPage; the one-argument form
     * passes -1.
     */
    public void switchTo(int primaryIndex, int secondaryIndex) {
        mPager.setCurrentItem(primaryIndex, true);
        INavPage page = mAdapter.getPage(primaryIndex);
        if( null != page && page instanceof PrimaryPage ) {
            ((PrimaryPage) page).switchTo(secondaryIndex);
        }
    }
    
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = " + index );
        INavPage newPage = mAdapter.getPage(index);
        LogUtil.i(this, "ScrollIDLE page = " + newPage);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }
    
    /**
     * Only the settled state counts, and the mOldIndex comparison sends onScrollIDLE once per new
     * item, not on every drag that returns to the same page.
     */
    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState + " mOldIndex = " + mOldIndex + " mPager.getCurrentItem() = " + mPager.getCurrentItem());
        if( newState == ViewPager.SCROLL_STATE_IDLE ){
            int currentItem = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = " + currentItem + " mOldIndex = " + mOldIndex);
            if( mOldIndex != currentItem ) {
                mOldIndex = currentItem;
                LogUtil.d(this, "onPageScrollStateChanged moldindex = " + mOldIndex );
                notifyCurrentPageScrollIDLE( currentItem );
            }
        }
    }
    
    @Override
    public void onPageScrolled(int index, float offset,
            int offsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset="
                + offset + ", offsetPixels=" + offsetPixels);
    }
    
    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // oldIndex is read before mPrimaryIndex changes, so the outgoing page gets onSwitchOut
        // with the new index and the incoming page gets onSwitchIn with the old one.
        int oldIndex = mPrimaryIndex;
        if( oldIndex != index ) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if( null != oldPage ) {
                oldPage.onSwitchOut(index);
            }
            mPrimaryIndex = index;
           
        }
        mNavBar.setCurrentTab(index);
        INavPage newPage = mAdapter.getPage(index);
        if( null != newPage ) {
            newPage.onSwitchIn(oldIndex);
            AnalysisUtil.eventPage(mActivity, newPage.getURLs());
        }
        
        // The bounds check keeps the analytics lookup safe if the adapter ever has more pages than
        // tab names.
        if( index < mTabNames.size() ) {
            AnalysisUtil.event("tab_op", "portrait", mTabNames.get(index));
        }
    }
    
    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        // mPrimaryIndex is updated before setCurrentItem. For example, tapping tab 2 while on 0
        // sends onSwitchOut(2) to page 0, sets mPrimaryIndex to 2, and when onPageSelected(2)
        // follows it finds the indices equal and skips a second onSwitchOut.
        int oldIndex = mPrimaryIndex;
        if( oldIndex != index ) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if( null != oldPage ) {
                oldPage.onSwitchOut(index);
            }
            mPrimaryIndex = index;
            mPager.setCurrentItem(index, true);
        }
    }
    
    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // Uses mPrimaryIndex rather than the pager's current item, so it targets the page last
        // chosen by a tab or swipe.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if( null != page ) {
            page.onScrollTop();
        }
    }
    
    @Override
    public boolean eventPage() {
        return false;
    }

    /**
     * Returns null until both the adapter and the pager exist, that is, until initView has run.
     */
    public INavPage getCurrentPage() {
        if( mAdapter != null && mPager != null ) {
            return mAdapter.getPage(mPager.getCurrentItem());
        } else {
            return null;
        }
    }
    
    /**
     * An APK whose sourceDir starts with /data is recorded as not installed on the SD card, and
     * any other path as installed there. Any exception, such as the package lookup failing, is
     * only printed and no event is sent.
     */
    private void analyticAppInstallSdcard() {
        try {
            String path = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).sourceDir;
            LogUtil.i(TAG, "app sdcard path = " + path );
            if(path.startsWith("/data")) {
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
        // Only pages that implement IRefreshPage are refreshed; the call does nothing for other
        // pages.
        if (null != page && page instanceof IRefreshPage) {
            ((IRefreshPage) page).refreshData();
        }
    }
    
    public static interface onBackHomePageListener {
        public void onBack();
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
        // When the adapter, the pager or the current page is missing, a one-element array is
        // returned instead of null.
        if( null != mAdapter && null != mPager 
                && null != mAdapter.getPage(mPager.getCurrentItem()) ) {
            return mAdapter.getPage(mPager.getCurrentItem()).getURLs();
        }
        return new String[] { "" };
    }
}
