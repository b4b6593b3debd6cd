/*
 * Shows one portrait category as a tabbed pager: a nav bar of tabs over a ViewPager of pages built
 * from factories. The pages are "new" and "hot", an optional cartoon tab, and ad tabs when ads are
 * enabled. Tab taps and swipes both route through mPageIndex, so the page left gets onSwitchOut
 * and the page entered gets onSwitchIn. Each page also gets onScrollIDLE once the pager settles on
 * a new index. Automatic page analytics are turned off and replaced by manual events carrying
 * module, category id and tab name. Back first lets an embedded web page go back in its history,
 * then releases all inner web pages.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.portrait.PortraitCategoryBean;
import com.ixdetro.picasso.model.manager.UserActionManager;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UmengTabUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class PortraitCategoryActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener,
        NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener {
    private static final String CATEGORY_ARGUMENT = "Category";
    private static final String TAG = PortraitCategoryActivity.class.getSimpleName();
    /**
     * Starts at -1, which never matches a real index, so the first settled position is always
     * reported.
     */
    private int mOldIndex = -1;
    /** 页面管理器 */
    private NavPagerAdapter mAdapter;

    private NavViewPager mPager;
    protected PortraitCategoryBean mCategory;
    protected ItemMetaInfo<T> mMetaInfo;
    /** fragment列表 */
    protected List<PageWithTabFactory> mFactories;
    protected int mPageIndex;
    /** 子页面的名称集合 */
    private List<String> mTabNames = new ArrayList<String>();

    private View mBackLayout;
    private ImageView mOpView;
    private TextView mTitle;
    private NavBarLayoutView mNavBar;
    /**
     * Passes the category under "Category" and the meta info under "MetaInfo", the two keys
     * onCreate reads back.
     */
    public static <T extends ItemBean> void launch(Context context,PortraitCategoryBean category, ItemMetaInfo<T> info) {
        Bundle args = new Bundle();
        args.putSerializable(CATEGORY_ARGUMENT, category);
        args.putSerializable("MetaInfo", info);
        Intent intent = new Intent(context, PortraitCategoryActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so the fields already hold their values
        // while the base class creates itself.
        mCategory = (PortraitCategoryBean) getIntent().getExtras().getSerializable(CATEGORY_ARGUMENT);
        
        // Calling removeAll with the list itself empties the category's tag list.
        mCategory.tags.removeAll(mCategory.tags);
        mMetaInfo = (ItemMetaInfo<T>) getIntent().getExtras().getSerializable("MetaInfo");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_activity);
        initView();
        // Goes with autoAnalysisPage returning false, which leaves page reporting to this call.
        manualAnalysisPage();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * 禁用 Activity 的自动统计
     */
    @Override
    public boolean autoAnalysisPage() {
        return false;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_layout:
            // Inner web pages are released before the activity finishes.
            destoryInnerWebView();
            finish();
            break;
        case R.id.right_op_iv:
            UserActionManager.sendClickAdAction(this);
            AnalysisUtil.event("tab_op", "category_ad");
            // The ad URL comes from online config; when it is empty no page opens, but the click
            // action and event are still sent.
            String adurl = UmengOnlineUtil.getConfigParam(this, "cate_ad_url");
            if (!TextUtils.isEmpty(adurl)) {
                WebActivity.launch(this, adurl, false, true);
            }
            break;
        default:
            break;
        }
    }
    protected List<PageWithTabFactory> getFactories() {
        // Built only once. Factories and tab names are added in the same order: new, hot, optional
        // cartoon, then ad tabs. Both list pages share one category detail URL.
        if (mFactories == null) {
            String requestURL = UrlUtil.getCateDetailUrl(mMetaInfo.module, mCategory.id);
            mCategory.tags.removeAll(mCategory.tags);
            mFactories = new ArrayList<PageWithTabFactory>();
            mFactories.add(ContentPage.getFactoryForNewList(mMetaInfo, requestURL, false, false,mCategory.tags));
            mTabNames.add("new");
            mFactories.add(ContentPage.getFactoryForHotList(mMetaInfo, requestURL, false));
            mTabNames.add("hot");
            initDiyTab();
        }
        return mFactories;
    }
    private void initDiyTab() {
        try {
            // The cartoon tab is added only when the category id matches the configured cartoon
            // id, ignoring case, and a factory is returned.
            if (mCategory.id != null && mCategory.id.equalsIgnoreCase(UmengTabUtil.getCartoonCid(this))) {
                PageWithTabFactory factory = UmengTabUtil.cartoonPageWithTabFactory(this, mMetaInfo);
                if (factory != null) {
                    mFactories.add(factory);
                    mTabNames.add("cartoon");
                }
            }
            // Any exception here is logged and leaves whatever factories were already added, so
            // the new and hot pages still show.
            List<String> tabs = new ArrayList<String>();
            if (Const.PARAMS.HAS_AD) {
                AdUtil.metaPageTabs(tabs, mFactories, mCategory.metaInfo(), mMetaInfo);
                AdUtil.metaPageTabNames(mTabNames,mFactories,mCategory.metaInfo());
            }
            mTabNames.addAll(tabs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void initView() {
        mBackLayout = (View) findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mCategory.name);

        mOpView = (ImageView) findViewById(R.id.right_op_iv);
        ArrayList<String> paramList = UmengOnlineUtil.getConfigParams(this, "cate_ad_cate");
        String adSwitch = UmengOnlineUtil.getConfigParam(this, "cate_switch");
        String adName = UmengOnlineUtil.getConfigParam(this, "cate_ad_tabname");
        String targetURL = UmengOnlineUtil.getConfigParam(this, "cate_ad_url");
        String iconURL = UmengOnlineUtil.getConfigParam(this, "cate_ad_icon_url");
        LogUtil.i(TAG, "initView paramList = " + paramList + " adSwitch = " + adSwitch + " adname = " + adName + " targetURL = " + targetURL + " iconURL = " + iconURL);
        // The ad icon appears only when the switch is "true" (any case), both icon and target URLs
        // are set, and this category's name is in the configured list.
        if ("true".equalsIgnoreCase(adSwitch) && !TextUtils.isEmpty(iconURL) && !TextUtils.isEmpty(targetURL)
                && paramList.contains(mCategory.name)) {
            mOpView.setVisibility(View.VISIBLE);
            mOpView.setOnClickListener(this);
            GlideUtil.loadImage(mOpView.getContext(), iconURL, mOpView);
        }

        List<PageWithTabFactory> fragmentList = getFactories();
        mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
        // More than four pages use the overload taking 4.5f; four or fewer use the plain one.
        if (fragmentList.size() > 4) {
            mNavBar.initSecondNavView(4.5f,fragmentList);
        }else{
            mNavBar.initSecondNavView(fragmentList);
        }
        mNavBar.setCurrentTab(0);
        mNavBar.setOnTabChangeListener(this);
        mPager = (NavViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);

        mAdapter = new NavPagerAdapter(this, fragmentList);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(0);
        mAdapter.notifyDataSetChanged();
        // Page 0 is told it is idle directly, so the first page gets onScrollIDLE without any
        // swipe.
        notifyCurrentPageScrollIDLE(0);
        
        
    }
    private void notifyCurrentPageScrollIDLE(int pos) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + pos);
        INavPage currentPage = mAdapter.getPage(pos);
        if (currentPage != null) {
            currentPage.onScrollIDLE();
        }
    }
    /***
     * ViewPager.OnPageChangeListener
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + state);
        // Reports idle only when the settled index differs from the last one reported, so
        // scrolling back to the same page sends nothing.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            int index = mPager.getCurrentItem();
            if (mOldIndex != index) {
                mOldIndex = index;
                notifyCurrentPageScrollIDLE(index);
            }
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + position + ", offset=" + positionOffset + ", offsetPixels=" + positionOffsetPixels);
    }
    @Override
    public void onPageSelected(int position) {
        LogUtil.i(this, "onPageSelected", "index=" + position);

        // A tab tap from 0 to 2 runs onTabSelected first: it switches out page 0 and sets
        // mPageIndex to 2. Here oldIndex is then 2, so switch-out is not repeated and onSwitchIn
        // gets 2. A swipe from 0 to 1 finds oldIndex 0, switches out page 0 and passes 0 to
        // onSwitchIn.
        int oldIndex = mPageIndex;
        if (oldIndex != position) {
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(position);
            }
            mPageIndex = position;
        }

        mNavBar.setCurrentTab(position);

        INavPage newPage = mAdapter.getPage(position);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
        }
        AnalysisUtil.eventPage(this,getSubURLs(position));
    }
    /**
     * Returns the app module, the category module, the category id and the tab name, with an empty
     * name for an out-of-range position. When meta info or category is missing, it returns a
     * single empty string.
     */
    private String[] getSubURLs(int pos){
        String[] strings;
        if(mMetaInfo == null || mCategory == null){
            strings = new String[]{""};
        }else{
            String tab="";
            if (pos >= 0 && pos < mTabNames.size()) {
                tab = mTabNames.get(pos);
            }
            strings = new String[]{mMetaInfo.module,mCategory.metaInfo().module, mCategory.id,tab};
        }

        return strings;
    }

    @Override
    public void onTabSelected(int position) {
        LogUtil.i(this, "onTabSelected", "index=" + position);

        // Only the switch-out and index update happen here; onPageSelected, triggered by
        // setCurrentItem, does the switch-in.
        if (mPageIndex != position) {
            INavPage oldPage = mAdapter.getPage(mPageIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(position);
            }
            mPageIndex = position;
            mPager.setCurrentItem(position, true);
        }
    }
    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap on the nav bar scrolls the current page back to its top.
        INavPage page = mAdapter.getPage(mPageIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }
    @Override
    public String[] getURLs() {
        // A missing meta info gives an empty module, but mCategory is read without a check.
        return new String[] { (null == mMetaInfo) ? "" : mMetaInfo.module,mCategory.metaInfo().module,mCategory.id};
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            try {

                // If the current page is an inner web page with history, back goes back one page
                // and the key is consumed. Otherwise all inner web pages are released and super
                // handles the key. Any exception or error is logged and back still proceeds.
                INavPage testpage = mAdapter.getPage(mPager.getCurrentItem());
                if(testpage instanceof InnerWebPage){
                    InnerWebPage inner = (InnerWebPage) testpage;
                    if(inner.getWebView().canGoBack()){
                        inner.getWebView().goBack();
                        return true;
                    }
                }
                destoryInnerWebView();
            }  catch(Exception e) {
                e.printStackTrace();
            }
            catch(Error e) {
                e.printStackTrace();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void destoryInnerWebView(){
        // Each inner web page held by the adapter is removed through WebViewUtil; null entries and
        // other page types are skipped.
        if(mAdapter.getPages()!=null){
            for(INavPage temp : mAdapter.getPages()){
                if(null != temp && temp instanceof InnerWebPage){
                    InnerWebPage page = (InnerWebPage) temp;
                    WebViewUtil.removeInnerWebPage(page);
                }
            }
        }
    }
}
