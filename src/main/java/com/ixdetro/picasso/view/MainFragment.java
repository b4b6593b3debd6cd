/*
 * Hosts the home screen inside HomeActivity: a search bar, a tab strip (NavBarLayoutView) and a
 * NavViewPager whose pages come from the static pageFactories list, which onCreate may replace
 * before onCreateView builds both views from it. Tab taps, swipes and switchTo all end in
 * onPageSelected. It tells the outgoing and incoming INavPage and stores the selected index in the
 * activity through setPrimaryIndex; onBackPressed, onTabSelected and onTabDoubleTap read that
 * shared index back. Back first walks web history on an inner web page, then returns to tab 0,
 * then hands over to QuitAppUtil. The menu key toggles a full-screen popup whose single item
 * refreshes the visible page.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.download.DownloadService;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.AppWallBean;
import com.ixdetro.picasso.model.bean.HomeBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.observer.PushDataObserver;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.task.common.CheckLocalUnInstallAppTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.nav.NavBarLayoutView.OnTabChangeListener;
import com.ixdetro.picasso.view.aw.AWPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.PrimaryPage;
import com.ixdetro.picasso.view.common.SearchActivity;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.picasso.view.guide.GuideFragmentAdapter;
import com.ixdetro.picasso.view.user.UserHomeActivity;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.QuitAppUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements
OnClickListener, OnTabChangeListener, 
OnPageChangeListener, AnalysisNameInterface{
    
    private static final String TAG = MainFragment.class.getSimpleName();
    
    private HomeActivity mActivity;
    private NavBarLayoutView mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    
    /**
     * Last pager position that got onScrollIDLE; -1 makes the first idle state after creation
     * count as a new position.
     */
    private int mOldIndex = -1;
    
    private PopupWindow popupImageOpWindow;
    
    /**
     * Static, so it is shared by every instance and outlives the fragment. List order is the tab
     * and pager index (0 home through 5 app wall), and the refresh menu relies on those positions.
     */
    private static List<PageWithTabFactory> pageFactories = new ArrayList<PageWithTabFactory>();
    static {
        // Page首页：首页
        pageFactories.add(PrimaryPage.getFactory(HomeBean.getMetaInfo()));
        // Page壁纸：墙纸
        pageFactories.add(PrimaryPage.getFactory(WpBean.getMetaInfo()));
        // Page动态：Live Wallpaper
        pageFactories.add(PrimaryPage.getFactory(LwBean.getMetaInfo()));
        // Page锁屏：Screen Locker
        pageFactories.add(PrimaryPage.getFactory(SlBean.getMetaInfo()));
        // Page铃声：Ringtone
        pageFactories.add(PrimaryPage.getFactory(RtBean.getMetaInfo()));
        // Page精品：App Wall
        pageFactories.add(PrimaryPage.getFactory(AppWallBean.getMetaInfo()));
        
    }

    public static interface onBackHomePageListener {
        void onBack();
    }
    
    public static void launch(BaseActivity activity) {
        activity.addFirstFragment(new MainFragment());
    }
    
    /**
     * Finds the fragment whose tag is the simple class name; returns null when the activity holds
     * no fragment with that tag.
     */
    public static MainFragment getInstance(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        return (MainFragment) fm.findFragmentByTag(MainFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a HomeActivity, or this cast throws.
        mActivity = (HomeActivity) getActivity();
        mActivity.addMenuKeyListener(new HomeActivity.onMenuKeyListener() {
            
            @Override
            public void onMenuKeyDown() {
                // Only the visible fragment reacts, so a hidden instance never opens the popup.
                if (MainFragment.this.getUserVisibleHint()) {
                    ToggleRefreshMenu();
                }
            }
        });
        // Must run before onCreateView, because initView hands pageFactories to both the nav bar
        // and the adapter.
        initPageFactories();
        analyticAppInstallSdcard();
    }

    /**
     * Reads a comma-separated config value: the first item is a minimum version code, and the rest
     * are channel names. For example "120,a,b" on version 125 in channel "b" replaces the list
     * with five pages: a HomePage first, then four PrimaryPages, and no app wall. Any exception,
     * such as a null config string, leaves the list unchanged.
     */
    private void initPageFactories() {
        try {
            String configString = UmengOnlineUtil.getConfigParam(mActivity, "picasso_mark_app");
            String[] maskSplits = configString.split(",");
            if (maskSplits.length > 0) {
                int configVersion = CtxUtil.getVersionCode(mActivity);
                try {
                    // If the first item is not a number, configVersion stays at the installed
                    // version code, so the version test below still passes.
                    configVersion = Integer.parseInt(maskSplits[0]);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                String channel = CtxUtil.getUmengChannel(mActivity);
                boolean isExist = false;
                // Starts at 1 because item 0 holds the version.
                for (int i = 1; i < maskSplits.length; ++i) {
                    if (channel.equalsIgnoreCase(maskSplits[i])) {
                        isExist = true;
                        break;
                    }
                }
                if ((configVersion <= CtxUtil.getVersionCode(mActivity))&& isExist) {
                   // Assigns the static field, so the five-page list stays for later instances in
                   // the same process.
                   pageFactories = new ArrayList<PageWithTabFactory>();
                   pageFactories.add(HomePage.getFactory());
                   pageFactories.add(PrimaryPage.getFactory(WpBean.getMetaInfo()));
                   pageFactories.add(PrimaryPage.getFactory(LwBean.getMetaInfo()));
                   pageFactories.add(PrimaryPage.getFactory(SlBean.getMetaInfo()));
                   pageFactories.add(PrimaryPage.getFactory(RtBean.getMetaInfo()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_fragment, container, false);
        // Makes the root taller than the display by the search bar and status bar heights.
        // MainLayout can then scroll the search bar off the top while the pager still reaches the
        // bottom of the screen.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(view.getLayoutParams());
        params.height = DeviceUtil.getDisplayH(inflater.getContext())
                + getResources().getDimensionPixelSize(R.dimen.search_bar_height)+DeviceUtil.getStatusBarHeight(mActivity);
        params.width = DeviceUtil.getDisplayW(inflater.getContext());
        view.setLayoutParams(params);
        initView(view);
        
        // Built here because it needs mActivity, which onCreate has already set.
        initRefreshMenu();
        
        return view;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the unmounted-storage dialog comes back each time the user
        // returns while no SD card is mounted.
        noticeSdcard();

    }
   
    @Override
    public void onPause() {
        super.onPause();
    }
    

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops any ringtone preview when the fragment leaves the screen.
        if (!isVisibleToUser) {
            MPlayerManager.stopRingtone(null);
        }
    }

    @Override
    public void onDestroy() {
        // initRefreshMenu and showRefreshMenu check for null, so nothing touches the activity
        // after destruction.
        mActivity = null;
        super.onDestroy();
    }
    
    
    /**
     * URL the web view showed when the previous back step began. If a later back finds the view on
     * that same URL (the last goBack did not leave it), the page reloads its origin URL and clears
     * history.
     */
    private String mPreviousURL = "";
    /**
     * Returns true only when the key press was used for web history. This happens when the current
     * tab is a PrimaryPage showing an InnerWebPage that can go back. Every other case, including
     * exceptions such as a null adapter, returns false.
     */
    private boolean back() {
        boolean ret = true;
        try {
            INavPage page = mAdapter.getPage(mPager.getCurrentItem());
            if (page instanceof PrimaryPage) {
                PrimaryPage primaryPage = (PrimaryPage) page;
                INavPage p = primaryPage.getCurrentPage();
                if (p != null){
                    if (p instanceof InnerWebPage) {
                        InnerWebPage webPage = (InnerWebPage)p;
                        if (webPage.getWebView().canGoBack()) { // paging web history
                            LogUtil.i(TAG, "_mPreviousURL = "+mPreviousURL);
                            LogUtil.i(TAG, "webviewgetURL = "+webPage.getWebView().getUrl());
                            if (mPreviousURL.equalsIgnoreCase(webPage.getWebView().getUrl())) {
                                //点击两次跳到首页
                                webPage.getWebView().loadUrl(webPage.getOriginURL());
                                webPage.getWebView().clearHistory();
                            
                            }else{
                                mPreviousURL = webPage.getWebView().getUrl();
                                webPage.getWebView().goBack();
                            } 
                        }else {
                            ret = false;
                        }
                    } else {
                        ret = false;
                    }
                }
                else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onBackPressed() {
        // Order: web history first, then a jump to tab 0 from any other tab, and only on tab 0 the
        // quit flow. The method always returns true, so the activity never handles back itself.
        if (!back()) {
            if (mActivity.getPrimaryIndex() > 0){ // go to home tab first
                switchTo(0);
            }else{
                AnalysisUtil.onBackPressed(mActivity);
                QuitAppUtil.quitApp(mActivity, false, new QuitAppUtil.QuitAppListener() {
                    
                    @Override
                    public void quitApp(Context context) {
                        GuideFragmentAdapter.recycleBitmap();
                        WebViewUtil.removeAll();
                        String picid = null;
                        if (AdManager.getSplashAdBean() != null) {
                            picid = AdManager.getSplashAdBean().getId(); 
                        }
                        if (!TextUtils.isEmpty(picid)) {
                            DownloadCommonUtils.stopApk(context, picid);
                        }
                        DownloadCommonUtils.stopAll(context, DownloadReceiver.downingList);
                        DownloadService.pauseAll();
                        PushDataObserver.destory();
                        try {
                            CheckLocalUnInstallAppTask.onDestory(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.menu:
            // The menu button only records an analytics event; the popup opens from the hardware
            // menu key.
            AnalysisUtil.event("home_click_menu");
            break;

        case R.id.user:
            LogUtil.i(this,"start launch UserHomeFragment");
            UserHomeActivity.launch(mActivity);
            LogUtil.i(this,"end launch UserHomeFragment");
            break;
            
        case R.id.search:
            // goto search page
            SearchActivity.launch(mActivity);
            break;
        }
    }
    
    private void noticeSdcard() {
        if (!DeviceUtil.isSDCardMounted()) {
            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                    mActivity);
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.sdcard_no_mount_notce);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    private void initView(View view) {
        MainLayout mainLayout = (MainLayout)view.findViewById(R.id.main_layout);
        // Hands MainLayout to the activity, which keeps it for use outside this fragment.
        mActivity.setMainLayout(mainLayout);
        ImageButton menu = (ImageButton)view.findViewById(R.id.menu);
        menu.setOnClickListener(this);
        
        ImageButton userButton = (ImageButton)view.findViewById(R.id.user);
        userButton.setOnClickListener(this);
        
        EditText searchButton = (EditText)view.findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        Drawable leftDrawable  = mActivity.getResources().getDrawable(R.drawable.search);
        int drawableSize = DeviceUtil.dip2px(mActivity, 30);
        // setCompoundDrawables draws nothing without bounds, so the icon is sized to 30dp square
        // first.
        leftDrawable.setBounds(0, 0, drawableSize, drawableSize);
        searchButton.setCompoundDrawables(leftDrawable, null, null, null); // 设置左图标
    
        mPager = (NavViewPager)view.findViewById(R.id.pager);
        mActivity.setMainNavViewPager(mPager);
        int primaryIndex = mActivity.getPrimaryIndex();
        // -1 means no tab has been chosen yet; tab 0 is used and stored.
        if (primaryIndex == -1) {
            primaryIndex = 0;
            mActivity.setPrimaryIndex(primaryIndex);
        }
        
        mNavBar = (NavBarLayoutView) view.findViewById(R.id.nav_bar);
        mNavBar.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_head));
        mNavBar.initView(pageFactories);
        mNavBar.setCurrentTab(primaryIndex);
        mNavBar.setOnTabChangeListener(this);
        
        mAdapter = new NavPagerAdapter(mActivity, pageFactories);
        mPager.setAdapter(mAdapter);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        // Set after the listener so a change of position is reported to onPageSelected.
        mPager.setCurrentItem(primaryIndex);
        
        mAdapter.notifyDataSetChanged();
        
        // On a new pager, setCurrentItem(0) keeps the same item, so onPageSelected does not report
        // tab 0; its page event is logged here.
        if (primaryIndex == 0) {
            AnalysisUtil.eventPage(mActivity, HomePage.TAG);
        }
    }

    public void switchTo(int mainPrimaryPos) {
        // Passes -1 as the secondary position, unchanged, to PrimaryPage.switchTo.
        switchTo(mainPrimaryPos, -1);
    }
    
    public void switchTo(int mainPrimaryPos, int secPrimaryPos) {
        // The animated move reaches onPageSelected through the pager listener; the secondary tab
        // is switched only when the target is a PrimaryPage.
        mPager.setCurrentItem(mainPrimaryPos, true);
        INavPage newPage = mAdapter.getPage(mainPrimaryPos);
        if (newPage != null && newPage instanceof PrimaryPage) {
            PrimaryPage primaryPage = (PrimaryPage)newPage;
            primaryPage.switchTo(secPrimaryPos);
        }
    }
    
    /**
     * Despite the local name, the page notified is the one at index, which is the page now
     * showing.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE current Item index = "+index);
        INavPage oldPage = mAdapter.getPage(index);
        if (oldPage != null) {
            oldPage.onScrollIDLE();
        }
    }
    
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState="+state);
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int curItemPos = mPager.getCurrentItem();
            LogUtil.d(this, "onPageScrollStateChanged", "current Item = "+curItemPos);
            // Gives each settled position one onScrollIDLE call. A drag that snaps back to the
            // same page does not repeat it.
            if (mOldIndex != curItemPos) {
                mOldIndex = curItemPos;
                notifyCurrentPageScrollIDLE(curItemPos);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index="+position+", offset="+positionOffset+", offsetPixels="+positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index="+index);
        
        // The activity's stored index is the previous tab. It already equals index when
        // onTabSelected started the move.
        int oldIndex = mActivity.getPrimaryIndex();
        
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                // onSwitchOut runs only on a real change, so a tab-driven move (already switched
                // out in onTabSelected) is not reported twice.
                oldPage.onSwitchOut(index);
            }
            mActivity.setPrimaryIndex(index);
        }
        mNavBar.setCurrentTab(index);
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            // Always called, with oldIndex equal to index after a tab tap; the nav bar is synced
            // above in every case.
            newPage.onSwitchIn(oldIndex);
        }
        if (index == 0) {
            // Entering tab 0 also sends onScrollIDLE to its current sub-page, but only when that
            // sub-page is a HomePage.
            if (newPage instanceof PrimaryPage) {
                PrimaryPage primaryPage = (PrimaryPage)newPage;
                INavPage curPage = primaryPage.getCurrentPage();
                if (curPage  instanceof HomePage) {
                    curPage.onScrollIDLE();
                }
            }
        }
        AnalysisUtil.eventPage(mActivity, newPage.getURLs());
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index="+index);
        int oldIndex = mActivity.getPrimaryIndex();
        // Tapping the current tab does nothing. Otherwise the index is stored before the pager
        // moves, so onPageSelected sees no change and skips onSwitchOut.
        if (oldIndex != index) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mActivity.setPrimaryIndex(index);
            mPager.setCurrentItem(index, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap on the tab strip scrolls the current page to its top.
        INavPage page = mAdapter.getPage(mActivity.getPrimaryIndex());
        if (page != null) {
            page.onScrollTop();
        }
    }
    
    private void ToggleRefreshMenu() {
        if (popupImageOpWindow != null && popupImageOpWindow.isShowing()) {
            popupImageOpWindow.dismiss();
        } else {
            showRefreshMenu();
        }
    }
    
    /**
     * Builds a full-screen, focusable popup. A tap anywhere but the refresh item dismisses it, and
     * the background drawable lets PopupWindow handle touches outside it.
     */
    private void initRefreshMenu()  {
        if (mActivity != null) {
            View menuView = mActivity.getLayoutInflater().inflate(R.layout.refresh_menu, null, true);
            popupImageOpWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
            menuView.findViewById(R.id.refresh_item).setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    int curPagePos = mPager.getCurrentItem();
                    // Position 0 refreshes only when adapter page 0 is a HomePage. Any other type
                    // throws, the exception is caught, and nothing refreshes.
                    if (curPagePos == 0) {
                        try {
                            HomePage homePage = (HomePage)mAdapter.getPage(0);
                            homePage.refreshData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ((curPagePos >= 1) &&  
                            (curPagePos <= 4)) {
                        try {
                            PrimaryPage primaryPage = (PrimaryPage)mAdapter.getPage(curPagePos);
                            int pagePos = primaryPage.getCurrentItemPos();
                            IRefreshPage refreshPage = (IRefreshPage)primaryPage.getPagerAdaper().getPage(pagePos);
                            refreshPage.refreshData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (curPagePos ==  5) {
                        try {                       
                            AWPage page0 = (AWPage)mAdapter.getPage(curPagePos);
                            String urlString = "http://store.example/app/list";
                            page0.loadUrl(urlString);
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    
                    // The popup closes after every tap on the item, whether or not a refresh
                    // happened.
                    if(popupImageOpWindow != null && popupImageOpWindow.isShowing()) {
                        popupImageOpWindow.dismiss();
                    }
                }
            });
            
            menuView.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (popupImageOpWindow != null) {
                        if (popupImageOpWindow.isShowing()) {
                            popupImageOpWindow.dismiss();
                        }
                    }
                }
            });
            
            popupImageOpWindow.setFocusable(true);
            popupImageOpWindow.setOutsideTouchable(true);
            popupImageOpWindow.setBackgroundDrawable(new BitmapDrawable());
        }
    }
    
    private void showRefreshMenu() {
       // Rebuilds the popup if it was never created; it stays null when mActivity is null.
       if (popupImageOpWindow == null) {
           initRefreshMenu();
       } 
       
       if (popupImageOpWindow != null) {
           if (mActivity != null ) {
               // Anchored at the bottom of the activity content view; the window fills the parent
               // anyway.
               popupImageOpWindow.showAtLocation(mActivity.getWindow()
                       .getDecorView()
                       .<View>findViewById(android.R.id.content), Gravity.BOTTOM,
                       0, 0);
           }
       }
    }

    @Override
    public boolean eventPage() {
        return false;
    }

    public INavPage getCurrentPage() {
        // Null until onCreateView has created the adapter and pager.
        if (mAdapter != null && mPager != null) {
            return mAdapter.getPage(mPager.getCurrentItem());
        }
        return null;
    }
    
    private void analyticAppInstallSdcard() {
        try {
            String path = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), 0).sourceDir; 
            LogUtil.i(TAG, "app sdcard path = "+path);
            // A source directory under /data means the APK is on internal storage; any other path
            // is counted as SD card. Lookup failures are only printed.
            if (path.startsWith("/data")) {
                AnalysisUtil.event("app_not_install_sdcard");
            } else {
                AnalysisUtil.event("app_install_sdcard");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
