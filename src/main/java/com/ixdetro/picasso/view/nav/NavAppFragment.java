/*
 * Hosts the home screen's top-level page pager and keeps it in step with a bar of tabs. onCreate
 * gets the page factories from AppWallBean metadata, and initView builds both the NavBarLayoutView
 * and the NavPagerAdapter from that same list, so each tab index matches a pager position. Tab
 * taps arrive through onTabSelected and swipes through onPageSelected. Both use the inherited
 * mPrimaryIndex to send onSwitchOut to the page being left and onSwitchIn to the new one. The
 * activity's menu key toggles a popup refresh menu that reaches into the current page, or its
 * current sub-page, to reload it.
 */
package com.ixdetro.picasso.view.nav;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseActivity;
import com.ixdetro.picasso.view.HomeActivity;
import com.ixdetro.picasso.view.HomePage;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.NestedViewPager;
import com.ixdetro.picasso.view.aw.AWPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home Page
 *
 */
public class NavAppFragment extends NavBaseFragment implements NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener, AnalysisNameInterface {

    private static final String TAG = NavAppFragment.class.getSimpleName();
    protected NavBarLayoutView mNavBar;
    private NestedViewPager mPager;
    /**
     * Replaced in onCreate; the empty list only covers the time before that.
     */
    private List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    private NavPagerAdapter mAdapter;
    /**
     * Last page index reported as settled by onPageScrollStateChanged; it starts at -1 so the
     * first settled page differs from it.
     */
    private int mOldIndex = -1;
    /**
     * Set in onCreate and cleared in onDestroy; the popup menu code checks it for null before
     * using it.
     */
    private HomeActivity mActivity;

    /**
     * launch nav view
     *
     * @param act
     */
    public static void launch(BaseActivity act) {
        NavAppFragment frag = new NavAppFragment();
        act.addFirstFragment(frag);
    }

    /**
     * Looks the fragment up with its simple class name as the tag, so it returns null when no
     * fragment was added under that tag.
     */
    public static NavAppFragment getInstance(FragmentActivity act) {
        FragmentManager fm = act.getSupportFragmentManager();
        return (NavAppFragment) fm.findFragmentByTag(NavAppFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (HomeActivity) getActivity();
        // The callback acts only while this fragment is visible to the user, so a hidden instance
        // does not toggle the menu.
        mActivity.addMenuKeyListener(new HomeActivity.onMenuKeyListener() {
            @Override
            public void onMenuKeyDown() {
                if (getUserVisibleHint()) {
                    ToggleRefreshMenu();
                }
            }
        });
        pageFactories = AppWallBean.getMetaInfo().getPageFactories(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nav_app_fragment, null, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mPager = (NestedViewPager) view.findViewById(R.id.pager);
        mActivity.setMainNavViewPager(mPager);

        int defaultIndex = AppWallBean.getMetaInfo().defPageIndex;
        mNavBar = (NavBarLayoutView) view.findViewById(R.id.nav_bar);
        mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.WHITE));
        // With more than four pages, each tab gets a fixed width: the row width minus padding,
        // divided by 3.5. For example, 1080px with no padding gives 308px tabs, so three and a
        // half show at once. Otherwise tabs wrap their content.
        if (pageFactories.size() > 4) {
            mNavBar.initSecondNavView(3.5f,pageFactories);
        }else{
            mNavBar.initSecondNavView(pageFactories);
        }
        // A single page needs no switching, so the bar is hidden; with zero pages the bar stays
        // visible but empty.
        if(pageFactories.size() == 1){
            mNavBar.setVisibility(View.GONE);
        }
        // Called before the listener is attached, so selecting the default tab here does not call
        // back into onTabSelected.
        mNavBar.setCurrentTab(defaultIndex);
        mNavBar.setOnTabChangeListener(this);
        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(defaultIndex);
        mAdapter.notifyDataSetChanged();
        // The default page is told it has settled, since no swipe has happened yet. mOldIndex is
        // not updated here, so the first idle state on that same page notifies it again.
        notifyCurrentPageScrollIDLE(defaultIndex);
        // Records the starting page so the first switch can send onSwitchOut to it.
        mPrimaryIndex = defaultIndex;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the warning each time the fragment resumes while no SD card is mounted.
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

    /**
     * NoticeSdcard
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

    /**
     * 重新设置下标并刷新一级和二级导航栏
     *
     * @param primaryIndex
     */
    public void switchTo(int primaryIndex) {
        // -1 is passed as the secondary index, which leaves the choice to PrimaryPage.switchTo.
        switchTo(primaryIndex, -1);
    }

    public void switchTo(int primaryIndex, int SecondaryIndex) {
        // The pager moves first, with animation. The sub-page switch applies only when the target
        // is a PrimaryPage; other page types ignore the secondary index.
        mPager.setCurrentItem(primaryIndex, true);
        INavPage page = mAdapter.getPage(primaryIndex);
        if (page != null && page instanceof PrimaryPage) {
            PrimaryPage primaryPage = (PrimaryPage) page;
            primaryPage.switchTo(SecondaryIndex);
        }
    }

    /**
     * 当前主页面SCROLL_STATE_IDLE
     *
     * @param current
     */
    private void notifyCurrentPageScrollIDLE(int current) {
        LogUtil.i(NavAppFragment.this, "notifyCurrentPageScrollIDLE current Item index = " + current);
        // A null page from the adapter is skipped.
        INavPage newPage = mAdapter.getPage(current);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        LogUtil.d(NavAppFragment.this, "onPageScrollStateChanged", "newState=" + arg0);
        // Only settled states count, and only when the settled page differs from the last one
        // reported, so a drag that springs back to the same page sends nothing.
        if (arg0 == ViewPager.SCROLL_STATE_IDLE) {
            int current = mPager.getCurrentItem();
            LogUtil.d(NavAppFragment.this, "onPageScrollStateChanged", "current Item = " + current);
            if (mOldIndex != current) {
                mOldIndex = current;
                notifyCurrentPageScrollIDLE(current);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        LogUtil.d(NavAppFragment.this, "onPageScrolled", "index=" + arg0 + ", offset=" + arg1 + ", offsetPixels=" + arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        LogUtil.i(NavAppFragment.this, "onPageSelected", "index=" + arg0);
        // switch primary index
        int lastIndex = mPrimaryIndex;
        if (lastIndex != arg0) {
            INavPage lastPage = mAdapter.getPage(lastIndex);
            if (lastPage != null) {
                lastPage.onSwitchOut(arg0);
            }
            // Updated before setCurrentTab below. That call reports back through onTabSelected,
            // which then finds no change and does not move the pager again.
            mPrimaryIndex = arg0;
        }
        mNavBar.setCurrentTab(arg0);
        INavPage newPage = mAdapter.getPage(arg0);
        if (newPage != null) {
            newPage.onSwitchIn(lastIndex);
            // Each selected page is reported to analytics with its URLs.
            AnalysisUtil.eventPage(mActivity,newPage.getURLs());
        }
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(NavAppFragment.this, "onTabSelected", "index=" + index);
        // switch primary index
        int lastIndex = mPrimaryIndex;
        // Tapping the tab already shown does nothing. Changing tab sends onSwitchOut first, and
        // the pager move then leads to onPageSelected, which sends onSwitchIn.
        if (lastIndex != index) {
            INavPage lastPage = mAdapter.getPage(lastIndex);
            if (lastPage != null) {
                lastPage.onSwitchOut(index);
            }
            mPrimaryIndex = index;
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(NavAppFragment.this, "onTabDoubleTap");
        // A double tap on the bar scrolls the current primary page back to its top.
        INavPage currentPage = mAdapter.getPage(mPrimaryIndex);
        if (currentPage != null) {
            currentPage.onScrollTop();
        }
    }

    /**
     * Created on the first menu key press and reused after that.
     */
    private PopupWindow popupImageOpWindow;

    /**
     * 菜单栏，目前只有刷新一个选项
     */
    private void ToggleRefreshMenu() {
        if (popupImageOpWindow != null && popupImageOpWindow.isShowing()) {
            popupImageOpWindow.dismiss();
        } else {
            showRefreshMenu();
        }
    }

    private void initRefreshMenu() {
        if (mActivity != null) {
            View mRefreshContentview = mActivity.getLayoutInflater().inflate(R.layout.refresh_menu, null, true);
            // Full-screen in both directions and focusable, so the popup takes input until it is
            // dismissed.
            popupImageOpWindow = new PopupWindow(mRefreshContentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            mRefreshContentview.findViewById(R.id.refresh_item).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curPagePos = mPager.getCurrentItem();
                    // Refresh targets depend on fixed positions: 0 must be a HomePage, 1 to 4
                    // PrimaryPages whose current sub-page is an IRefreshPage, and 5 an AWPage;
                    // other positions do nothing. Each try block catches any exception, including
                    // a failed cast when a position holds another type, and only prints the stack
                    // trace.
                    if (curPagePos == 0) {// 直接调用当前页面的刷新
                        try {
                            HomePage homePage = (HomePage) mAdapter.getPage(0);
                            homePage.refreshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if ((curPagePos >= 1) && (curPagePos <= 4)) {// 调用当前页中子列表页面的刷新数据接口
                        try {
                            PrimaryPage primaryPage = (PrimaryPage) mAdapter.getPage(curPagePos);
                            int pagePos = primaryPage.getCurrentItemPos();
                            IRefreshPage refreshPage = (IRefreshPage) primaryPage.getPagerAdaper().getPage(pagePos);
                            refreshPage.refreshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else if(curPagePos == 5){
                        try {
                            AWPage awPage = (AWPage) mAdapter.getPage(curPagePos);
                            // Reloads the web page at a fixed address instead of calling a refresh
                            // method.
                            awPage.loadUrl("http://app.wallpaper.example/app/list");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The popup is dismissed after the item is tapped, whether or not the refresh
                    // succeeded.
                    if(popupImageOpWindow != null && popupImageOpWindow.isShowing()){
                        popupImageOpWindow.dismiss();
                    }
                }

            });
            // The content view fills the screen, so a tap anywhere outside the refresh item closes
            // the popup.
            mRefreshContentview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(popupImageOpWindow != null && popupImageOpWindow.isShowing()){
                        popupImageOpWindow.dismiss();
                    }
                }
            });
            popupImageOpWindow.setFocusable(true);
            popupImageOpWindow.setOutsideTouchable(true);
            // A background drawable is set alongside outside-touchable so that outside touches and
            // the back key can dismiss the popup on older platform versions.
            popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }

    private void showRefreshMenu() {
        // initRefreshMenu leaves the field null when the activity is gone, so the second check
        // stops the show.
        if (popupImageOpWindow == null) {
            initRefreshMenu();
        }
        if (popupImageOpWindow != null && mActivity != null){
            // Anchored to the activity's content view and aligned to the bottom.
            popupImageOpWindow.showAtLocation(mActivity.getWindow().getDecorView().<View>findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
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
     * Returns null before onCreateView has built the adapter and pager.
     */
    public INavPage getCurrentPage() {
        if (mAdapter != null && mPager != null) {
            return mAdapter.getPage(mPager.getCurrentItem());
        }
        return null;
    }

    @Override
    public void refreshData() {
        INavPage page = getCurrentPage();
        // Only pages that implement IRefreshPage are refreshed; others are left as they are.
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

}
