/*
 * Hosts a titled, swipeable set of pages built from an ItemMetaInfo passed in the launch intent,
 * with a tab bar kept in step with a ViewPager. onCreate reads the meta info, then initView builds
 * the page factories and tab names, picks the start page, wires the nav bar and pager, and sends
 * the first page event. Tab taps, pager swipes and the idle scroll state each notify the affected
 * INavPage through the adapter. mPageIndex is the shared record of the current page that these
 * paths read and update. The back key and back button also tear down any inner web pages before
 * leaving.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.adapter.common.NavPagerAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.web.InnerWebPage;
import com.ixdetro.picasso.view.common.web.WebViewUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class ContentActivity<T extends ItemBean> extends GeneralActivity implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener, ViewPager.OnPageChangeListener {
    /**
     * Intent extra holding the requested start page; -1 means fall back to the meta info's
     * defPageIndex.
     */
    private static final String KEY_PAGEINDEX = "key_pageindex";
    protected int mPageIndex = -1;
    /**
     * Last page index reported to the page from the idle scroll state, so repeated idle events on
     * the same page do not notify it again.
     */
    private int mOldIndex = -1;

    protected ItemMetaInfo<T> mMetaInfo;

    protected NavViewPager mPager;
    private NavPagerAdapter mAdapter;
    protected List<PageWithTabFactory> mPagesFactorys = new ArrayList<>();
    protected List<String> mTabNames = new ArrayList<>();
    /**
     * Filled by AdUtil inside getFactories and then appended by getTabNames, so getFactories must
     * run before getTabNames.
     */
    protected List<String> mAdTabNames = new ArrayList<>();
    private NavBarLayoutView mNavBar;

    private View mBackLayout;
    private TextView mTitle;

    private static final String TAG = ContentActivity.class.getSimpleName();

    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo<T> metaInfo) {
        // Passing -1 makes initView use mMetaInfo.defPageIndex as the start page.
        launch(context, metaInfo, -1);
    }

    public static <T extends ItemBean> void launch(Context context, ItemMetaInfo<T> metaInfo, int index) {
        Bundle extras = new Bundle();
        extras.putSerializable("MetaInfo", metaInfo);
        extras.putInt(KEY_PAGEINDEX, index);
        Intent intent = new Intent(context, ContentActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView dereferences mMetaInfo, so the activity must be started with the "MetaInfo"
        // extra, as launch does; the cast is unchecked.
        mMetaInfo = (ItemMetaInfo<T>) getIntent().getExtras().getSerializable("MetaInfo");
        setContentView(R.layout.content_activity);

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

    @Override
    public boolean autoAnalysisPage() {
        // Page events are sent by hand instead, through manualAnalysisPage in onCreate and
        // AnalysisUtil calls in initView and onPageSelected.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                // Web pages are torn down before finish so each InnerWebPage is passed to
                // WebViewUtil.removeInnerWebPage.
                destoryInnerWebView();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取 pagefactory 列表
     */
    protected List<PageWithTabFactory> getFactories() {
        // The list is built once and cached; if the meta info yields no factories, it is queried
        // again on every call.
        if (mPagesFactorys.isEmpty()) {
            mPagesFactorys.addAll(mMetaInfo.getPageFactories(this));
            if (Const.PARAMS.HAS_AD) {
                AdUtil.metaPageTabs(mAdTabNames, mPagesFactorys, mMetaInfo);
            }
        }
        return mPagesFactorys;
    }

    protected List<String> getTabNames() {
        if (mTabNames.isEmpty()) {
            // Tab order is the meta info's names followed by any ad tab names that getFactories
            // collected, so indexes line up with the factory list only when both sides are built
            // in the same order.
            mTabNames.addAll(mMetaInfo.getPageFactoriesIndexNames(this));
            mTabNames.addAll(mAdTabNames);
            if (Const.PARAMS.HAS_AD) {
                AdUtil.metaPageTabNames(mTabNames, getFactories(), mMetaInfo);
            }
        }
        return mTabNames;
    }

    private void initView() {
        mBackLayout = findViewById(R.id.back_layout);
        mBackLayout.setOnClickListener(this);

        // For example, launch(context, metaInfo) stores -1, so the page comes from defPageIndex;
        // launch(context, metaInfo, 2) opens page 2 directly.
        mPageIndex = getIntent().getExtras().getInt(KEY_PAGEINDEX, -1);
        if (mPageIndex == -1) {
            mPageIndex = mMetaInfo.defPageIndex;
        }

        //标题
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mMetaInfo.nameResId);

        List<PageWithTabFactory> factories = getFactories();

        mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
        // More than four factories use the overload that takes 4.5f; four or fewer use the default
        // overload.
        if (factories.size() > 4) {
            mNavBar.initSecondNavView(4.5f, factories);
        } else {
            mNavBar.initSecondNavView(factories);
        }
        mNavBar.setCurrentTab(mPageIndex);
        mNavBar.setOnTabChangeListener(this);

        //viewpager
        mPager = (NavViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive in the pager.
        mPager.setOffscreenPageLimit(1);
        mAdapter = new NavPagerAdapter(this, factories);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(this);

        mPager.setCurrentItem(mPageIndex);
        mAdapter.notifyDataSetChanged();
        // Setting the current item in code gives no idle scroll event, so the start page is told
        // directly that it is idle.
        notifyCurrentPageScrollIDLE(mPageIndex);

        // With type 1, indexes 0 to 4 map to the category, newest, chosen, hottest and album
        // strings; any other index leaves the title empty. Swiping is switched off so the page
        // cannot change.
        if (mMetaInfo.type == 1) {
            // single-page mode: title from the page index, nav bar hidden
            String pageTitle = "";
            switch (mPageIndex) {
                case 0://分类
                    pageTitle = getResources().getString(R.string.category);
                    break;
                case 1://最新
                    pageTitle = getResources().getString(R.string.newest);
                    break;
                case 2://精选
                    pageTitle = getResources().getString(R.string.chosen);
                    break;
                case 3://热门
                    pageTitle = getResources().getString(R.string.hotest);
                    break;
                case 4://专辑
                    pageTitle = getResources().getString(R.string.album);
                    break;
                default:
                    break;
            }
            mNavBar.setVisibility(View.GONE);
            mTitle.setText(pageTitle);
            mPager.setPageScrollEable(false);
        }

        // Other start pages get their event from onPageSelected when setCurrentItem reports the
        // selection.
        if (mPageIndex == 0) {
            AnalysisUtil.eventPage(this, getSubURLs(mPageIndex));
        }
    }

    /**
     * 当前的Page处于IDLE模式，通知其执行相关任务
     */
    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
        // Returns null for pages the adapter has not built, in which case nothing is notified.
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        LogUtil.d(this, "onPageScrollStateChanged", "newState=" + newState);
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int curIndex = mPager.getCurrentItem();
            // Fires once per settled page: after a swipe from 1 to 2, the first idle state
            // notifies page 2 and later idle states on page 2 are ignored.
            if (mOldIndex != curIndex) {
                mOldIndex = curIndex;
                notifyCurrentPageScrollIDLE(curIndex);
            }
        }
    }

    @Override
    public void onPageScrolled(int index, float offset, int offsetPixels) {
        LogUtil.d(this, "onPageScrolled", "index=" + index + ", offset=" + offset + ", offsetPixels=" + offsetPixels);
    }

    @Override
    public void onPageSelected(int newIndex) {
        LogUtil.i(this, "onPageSelected", "index=" + newIndex);
        int oldIndex = mPageIndex;

        // When the change came from onTabSelected, mPageIndex already equals newIndex, so
        // onSwitchOut is skipped here and onSwitchIn receives the new index itself as the old one.
        if (oldIndex != newIndex) {
            //刷新之前页面的纪录
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(newIndex);
            }
            mPageIndex = newIndex;
        }

        // Keeps the nav bar in step when the change comes from a swipe rather than a tab tap.
        mNavBar.setCurrentTab(newIndex);

        INavPage newPage = mAdapter.getPage(newIndex);
        if (newPage != null) {
            newPage.onSwitchIn(oldIndex);
        }

        AnalysisUtil.eventPage(this, getSubURLs(newIndex));
    }

    /**
     * 获取page的分割名称
     * @return String[]
     */
    private String[] getSubURLs(int index) {
        String[] subURLs;
        // Without meta info the event has a single empty part; otherwise it is the module plus the
        // tab name.
        if (mMetaInfo == null) {
            subURLs = new String[1];
            subURLs[0] = "";
        } else {
            String subURL = "";
            // Out-of-range indexes give an empty tab name: with five tabs, index 7 yields the
            // module and "".
            if (index >= 0 && index < getTabNames().size()) {
                subURL = getTabNames().get(index);
            }
            subURLs = new String[2];
            subURLs[0] = mMetaInfo.module;
            subURLs[1] = subURL;
        }
        return subURLs;
    }

    @Override
    public void onTabSelected(int newIndex) {
        LogUtil.i(this, "onTabSelected", "index=" + newIndex);
        int oldIndex = mPageIndex;

        // Tapping the tab that is already current changes nothing here; onTabDoubleTap handles the
        // repeat tap.
        if (oldIndex != newIndex) {
            //刷新之前页面的纪录
            INavPage oldPage = mAdapter.getPage(oldIndex);
            if (oldPage != null) {
                oldPage.onSwitchOut(newIndex);
            }
            mPageIndex = newIndex;
            // Moves the pager with animation; page events for the new page then come from the
            // pager listener methods.
            mPager.setCurrentItem(newIndex, true);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // Asks the current page to scroll back to its top.
        INavPage page = mAdapter.getPage(mPageIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public String[] getURLs() {
        return new String[]{mMetaInfo == null ? "" : mMetaInfo.module};
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Back first walks the web history of the current inner web page and consumes the
                // key if it could go back.
                INavPage page = mAdapter.getPage(mPager.getCurrentItem());
                if (page instanceof InnerWebPage) {
                    InnerWebPage webPage = (InnerWebPage) page;
                    if (webPage.getWebView().canGoBack()) {
                        webPage.getWebView().goBack();
                        return true;
                    }
                }
                // Only reached when there is no web history left, so the inner web pages are
                // removed before the default back handling runs.
                destoryInnerWebView();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            return super.onKeyDown(keyCode, event);// 绕过webview，直接执行返回键的操作
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 摧毁innerwebview
     */
    private void destoryInnerWebView() {
        // The null check guards the adapter's page list; each entry is also null-checked since
        // unbuilt pages may be absent.
        if (mAdapter.getPages() != null) {
            for (INavPage temp : mAdapter.getPages()) {
                if (temp != null && temp instanceof InnerWebPage) {
                    WebViewUtil.removeInnerWebPage((InnerWebPage) temp);
                }
            }
        }
    }
}
