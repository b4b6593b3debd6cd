/*
 * Hosts one category's browsing screen: a title bar, a tab bar and a swipeable pager whose pages
 * are built from a list of page factories. The category and item meta info arrive as serializable
 * extras (see launch), and together they decide which tabs getFactories assembles: new and hot
 * always, then album or recommend, a cartoon tab and optional ad tabs. The nav bar and the
 * NavViewPager are driven from the same factory list, and mPageIndex is the shared record of the
 * current page. Tab taps, swipes and idle scroll states are forwarded to the pages as switch-out,
 * switch-in, scroll-idle and scroll-top calls.
 */
package com.ixdetro.picasso.view.common;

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
import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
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
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener,
    NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener {

    private static final String TAG = CategoryActivity.class.getSimpleName();
    private static final String CATEGORY_ARGUMENT = "Category";

    /**
     * Both extras must be Serializable and read back under the same keys in onCreate; the caller's
     * context must be able to start an activity.
     */
    public static <T extends ItemBean> void launch(Context context, CategoryBean category, ItemMetaInfo<T> metaInfo) {
        Bundle args = new Bundle();
        args.putSerializable(CATEGORY_ARGUMENT, category);
        args.putSerializable("MetaInfo", metaInfo);

        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * The category from the launching intent; onCreate empties its tags list, so pages built here
     * always start with no tags.
     */
    protected CategoryBean mCategory;
    protected ItemMetaInfo<T> mMetaInfo;
    /**
     * Index of the page the activity treats as current; both onPageSelected and onTabSelected
     * update it, and analytics and double-tap handling read it.
     */
    protected int mPageIndex;

    private View mBackLayout;
    private TextView mTitle;
    private ImageView mOpView;
    private NavBarLayoutView mNavBar;
    private NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    protected List<PageWithTabFactory> mFactories;
    /**
     * Last page index reported as scroll-idle; starting at -1 means the first idle state at any
     * page counts as a change.
     */
    private int mOldIndex = -1;

    /**
     * Analytics names for the tabs, appended in step with mFactories so that index n usually names
     * tab n; getSubURLs falls back to an empty name when an index has no entry.
     */
    protected List<String> mTabNames = new ArrayList<String>();

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so an intent without them fails here with a
        // null or missing extra.
        mCategory = (CategoryBean) getIntent().getExtras().getSerializable(CATEGORY_ARGUMENT);
        mCategory.tags.removeAll(mCategory.tags);
        mMetaInfo = (ItemMetaInfo<T>) getIntent().getExtras().getSerializable("MetaInfo");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.category_activity);
        initView();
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
     * Returning false turns off automatic page reporting; onCreate reports the page itself through
     * manualAnalysisPage once the views exist.
     */
    @Override
    public boolean autoAnalysisPage() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The op icon only has this listener when initView's ad conditions held, so the
        // right_op_iv case runs only then.
        switch (v.getId()) {
            case R.id.back_layout:
                destoryInnerWebView();
                finish();
                break;
            case R.id.right_op_iv:
                UserActionManager.sendClickAdAction(this);
                AnalysisUtil.event("tab_op", "category_ad");
                String adurl = UmengOnlineUtil.getConfigParam(CategoryActivity.this, "cate_ad_url");
                if (!TextUtils.isEmpty(adurl)) {
                    // The ad URL is read from online config again at click time, so a missing
                    // value simply opens nothing.
                    WebActivity.launch(CategoryActivity.this, adurl, false, true);
                }
                break;
        }
    }

    /**
     * Builds the tab factory list once and caches it in mFactories; later calls return the same
     * list, so tab names are never added twice.
     */
    protected List<PageWithTabFactory> getFactories() {
        if (mFactories == null) {
            String requestURL = UrlUtil.getCateDetailUrl(mMetaInfo.module, mCategory.id);
            String albumURL = UrlUtil.getCateAlbumlUrl(mMetaInfo.module, mCategory.id);
            // Only meta type 3 enables filtering on the new and hot lists; both lists share the
            // category detail URL.
            boolean hasFilter = (mMetaInfo.type == 3);
            mCategory.tags.removeAll(mCategory.tags);
            mFactories = new ArrayList<PageWithTabFactory>();
            mFactories.add(ContentPage.getFactoryForNewList(mMetaInfo, requestURL, false, hasFilter, mCategory.tags));
            mTabNames.add("new");

            mFactories.add(ContentPage.getFactoryForHotList(mMetaInfo, requestURL, hasFilter));
            mTabNames.add("hot");
            // Type 1 adds an album tab, type 2 a recommend web tab, and any other type keeps just
            // new and hot; for example type 1 gives new, hot, album before initDiyTab adds more.
            if (mMetaInfo.type == 1) {
                mFactories.add(AlbumPage.getFactory(mMetaInfo, albumURL, false));
                mTabNames.add("album");
            } else if (mMetaInfo.type == 2) {
                mFactories.add(InnerWebPage.getFactory(mMetaInfo, "http://live.picasso.ixdetro.com/lives/list", R.string.recommend));
                mTabNames.add("recommend");
            }

            // Runs after the built-in tabs so that any cartoon and ad tabs always follow them.
            initDiyTab();
        }
        return mFactories;
    }

    /**
     * Appends optional tabs; an exception in any step is printed and swallowed, leaving whatever
     * tabs were already added.
     */
    protected void initDiyTab() {
        try {
            // The cartoon tab appears only when the category id matches the configured cartoon id
            // ignoring case, and a null factory from the util adds nothing.
            if (mCategory.id != null && mCategory.id.equalsIgnoreCase(UmengTabUtil.getCartoonCid(this))) {
                PageWithTabFactory tabFactory = UmengTabUtil.cartoonPageWithTabFactory(this, mMetaInfo);
                if (tabFactory != null) {
                    mFactories.add(tabFactory);
                    mTabNames.add("cartoon");
                }
            }

            // Names placed in adTabNames by metaPageTabs are appended to mTabNames after
            // metaPageTabNames has run; without HAS_AD this list stays empty.
            List<String> adTabNames = new ArrayList<>();
            if (Const.PARAMS.HAS_AD) {
                AdUtil.metaPageTabs(adTabNames, mFactories, mCategory.metaInfo(), mMetaInfo);
                AdUtil.metaPageTabNames(mTabNames, mFactories, mCategory.metaInfo());
            }
            mTabNames.addAll(adTabNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        this.mBackLayout = findViewById(R.id.back_layout);
        this.mBackLayout.setOnClickListener(this);
        this.mTitle = (TextView) findViewById(R.id.title);
        this.mTitle.setText(mCategory.name);

        this.mOpView = (ImageView) findViewById(R.id.right_op_iv);
        ArrayList<String> paramList = UmengOnlineUtil.getConfigParams(this, "cate_ad_cate");
        String adSwitch = UmengOnlineUtil.getConfigParam(this, "cate_switch");
        String adName = UmengOnlineUtil.getConfigParam(this, "cate_ad_tabname");
        String targetURL = UmengOnlineUtil.getConfigParam(this, "cate_ad_url");
        String iconURL = UmengOnlineUtil.getConfigParam(this, "cate_ad_icon_url");

        LogUtil.i(TAG, "initView paramList = " + paramList + " adSwitch = " + adSwitch + " adname = " + adName +
            " targetURL = " + targetURL + " iconURL = " + iconURL);

        // The op icon shows only when the switch is "true" in any case, both icon and target URLs
        // are non-empty, and this category's name is in the configured list.
        if ("true".equalsIgnoreCase(adSwitch) && (!TextUtils.isEmpty(iconURL) && !TextUtils.isEmpty(targetURL)) &&
                paramList.contains(mCategory.name)) {
            mOpView.setVisibility(View.VISIBLE);
            mOpView.setOnClickListener(this);
            GlideUtil.loadImage(mOpView.getContext(), iconURL, mOpView);
        }

        List<PageWithTabFactory> factories=getFactories();
        mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
        // More than four tabs selects the initSecondNavView overload taking 4.5f; for example new,
        // hot, album, cartoon and one ad tab make five, so that overload is used.
        if (factories.size() > 4) {
            mNavBar.initSecondNavView(4.5f,factories);
        } else {
            mNavBar.initSecondNavView(factories);
        }
        mNavBar.setCurrentTab(0);
        mNavBar.setOnTabChangeListener(this);

        mPager = (NavViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive in the pager.
        mPager.setOffscreenPageLimit(1);

        mAdapter = new NavPagerAdapter(this,factories);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);
        mPager.setCurrentItem(0);
        mAdapter.notifyDataSetChanged();
        // Notifies page 0 directly because no idle scroll state arrives on first display;
        // mOldIndex stays -1, so the first idle state at page 0 notifies it again.
        notifyCurrentPageScrollIDLE(0);
    }

    /**
     * Tells the page at index that scrolling has stopped; a page the adapter has not created yet
     * returns null and is skipped.
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this,
                "notifyCurrentPageScrollIDLE index = "+index);
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this,
                "onPageScrollStateChanged", "newState=" + newState);
        // Only the idle state matters, and only when the resting page differs from the last one
        // reported, so small drags that snap back send nothing.
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = mPager.getCurrentItem();
            if (mOldIndex != currentItem) {
                mOldIndex = currentItem;
                notifyCurrentPageScrollIDLE(currentItem);
            }
        }
    }
    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
        LogUtil.d(this,
            "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
    }

    /**
     * Runs for swipes and for setCurrentItem calls from onTabSelected, keeping the tab bar, the
     * pages and analytics in step with the pager.
     */
    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this,
            "onPageSelected", "index=" + index);
        INavPage oldPage;
        INavPage newPage;
        final int oldIndex = mPageIndex;
        // When onTabSelected has already switched out the old page and set mPageIndex, oldIndex
        // equals index here, so no second switch-out is sent and the new page receives its own
        // index as the previous one.
        if (oldIndex != index) {
            oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }
            mPageIndex = index;
        }

        mNavBar.setCurrentTab(index);

        newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
        }
        // Reports the page as module, category module, category id and tab name; for example index
        // 1 with the default tabs reports the name "hot".
        AnalysisUtil.eventPage(this,getSubURLs(index));
    }

    /**
     * Returns a single empty string when either the meta info or the category is missing; a tab
     * index outside mTabNames yields an empty tab name.
     */
    private String[] getSubURLs(int index) {
        String[] ss;
        if(mMetaInfo!=null&&mCategory!=null) {
            String type="";
            if(index>=0&&index<mTabNames.size()){
                type=mTabNames.get(index);
            }
            ss=new String[]{mMetaInfo.module,mCategory.metaInfo().module,mCategory.id,type};
        }else{
            ss=new String[]{""};
        }
        return ss;
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        // A tap on the current tab does nothing here; double taps go through onTabDoubleTap
        // instead.
        if (mPageIndex != index) {

            INavPage oldPage = mAdapter.getPage(mPageIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(index);
            }

            mPageIndex = index;
            // setCurrentItem with smooth scrolling triggers onPageSelected, which switches the new
            // page in and moves the tab bar.
            mPager.setCurrentItem(index, true);
        }
    }

    /**
     * A double tap on the tab bar scrolls the current page back to its top.
     */
    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        INavPage page = mAdapter.getPage(mPageIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public String[] getURLs() {
        return new String[]{mMetaInfo==null? "" :mMetaInfo.module,mCategory.metaInfo().module,mCategory.id};
    }

    /**
     * Back first steps back through the current web tab's history and consumes the key; otherwise
     * it releases the web pages and lets the superclass handle back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                INavPage page = mAdapter.getPage(mPager.getCurrentItem());
                if(page instanceof InnerWebPage) {
                    final InnerWebPage webPage = ((InnerWebPage) page);
                    if(webPage.getWebView().canGoBack()) {
                        webPage.getWebView().goBack();
                        return true;
                    }
                }
                // Exceptions and errors from the page lookup or web view are printed and ignored,
                // so back still reaches super.onKeyDown.
                destoryInnerWebView();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            flag= super.onKeyDown(keyCode, event);
        }else{
            flag= super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Hands every InnerWebPage the adapter holds to WebViewUtil.removeInnerWebPage; null entries
     * and other page types are skipped.
     */
    private void destoryInnerWebView() {
        if(mAdapter.getPages() != null) {
            for(INavPage temp : mAdapter.getPages()) {
                if(temp != null && temp instanceof InnerWebPage) {
                    final InnerWebPage webPage = ((InnerWebPage) temp);
                    WebViewUtil.removeInnerWebPage(webPage);
                }
            }
        }
    }
}
