/*
 * Shows one user's favourites as a swipeable pager with a matching tab bar, one page per content
 * kind. onCreate reads the UserBean and a module type from the bundle built by launch and maps the
 * module type to a starting index. It then builds an ordered list of page factories, each with a
 * favourites URL for that user id. Own favourites get UserFav page factories for the first two
 * kinds; anyone else's get ContentPage factories. The same list feeds NavBarLayoutView and
 * UserFavPagerAdapter, so tab index equals page index, and mPrimaryIndex keeps the two in step.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.UserFavPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.nav.NavBarLayoutView;
import com.ixdetro.picasso.view.NavViewPager;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.FavAlbumContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.user.portrait.UserFavPortraitWpPage;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class UserFavHomeActivity extends GeneralActivity implements View.OnClickListener, NavBarLayoutView.OnTabChangeListener,
        ViewPager.OnPageChangeListener {
    public static final String TAG = UserFavHomeActivity.class.getSimpleName();
    private static final String NAV_TYPE_KEY = "nav_type_key";
    private static final String KEY_USER = "user";
    private View mBackView;
    private TextView mTitleView;
    private NavViewPager mPager;
    private NavBarLayoutView mNavBar;
    /**
     * Index of the current tab and page, shared by the tab and pager callbacks; it stays -1 until
     * initIndex runs.
     */
    private int mPrimaryIndex = -1;
    private List<PageWithTabFactory> pageFactories = null;
    private UserFavPagerAdapter mAdapter;
    /**
     * Last page index reported as settled. It starts at -1, so the first settled scroll always
     * notifies, even on the start page that initView already notified.
     */
    private int mOldIndex = -1;
    private UserBean mUserBean = null;

    /**
     * Module type 1 maps to index 0, the first tab.
     */
    public static void launch(Context context, UserBean userBean) {
        launch(context, userBean, 1);
    }

    public static void launch(Context context, UserBean userBean, int moduleType) {
        Intent intent = new Intent(context, UserFavHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_USER, userBean);
        bundle.putInt(NAV_TYPE_KEY, moduleType);
        // The bundle is nested under the "key" extra, and onCreate reads it back from there, so
        // activities started any other way have no bundle to read.
        intent.putExtra("key", bundle);
        context.startActivity(intent);

    }

    @Override
    public boolean autoAnalysisPage() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so mUserBean is already set while the base
        // class creates the activity.
        Bundle bundle = getIntent().getBundleExtra("key");
        mUserBean = (UserBean) bundle.get(KEY_USER);
        int firstIndex = bundle.getInt(NAV_TYPE_KEY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_fav_home);
        initIndex(firstIndex);
        pageFactories = new ArrayList<PageWithTabFactory>();
        // A user is viewing their own favourites when the ids match ignoring case; this needs
        // mUserBean to be non-null.
        if (UserUtil.getInstance() != null && mUserBean.id.equalsIgnoreCase(UserUtil.getInstance().getUid())) {
            // The add order fixes the tab order: WpBean, PortraitWpBean, LwBean, RtBean,
            // AlbumBean, SlBean, at indices 0 to 5.
            pageFactories.add(UserFavWpPage.getFactoryForUserFavList(WpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module,
                    mUserBean.id), mUserBean, false));
            pageFactories.add(UserFavPortraitWpPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module,
                    mUserBean.id), mUserBean, false));
        } else {
            pageFactories.add(ContentPage.getFactoryForUserFavList(WpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module,
                    mUserBean.id), false,false));
            pageFactories.add(ContentPage.getFactoryForUserFavList(PortraitWpBean.getMetaInfo(), UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module,
                    mUserBean.id), false,false));

        }
        pageFactories.add(ContentPage.getFactoryForUserFavList(LwBean.getMetaInfo(), UrlUtil.getFavBeanUrl(LwBean.getMetaInfo().module,
                mUserBean.id), false));
        pageFactories.add(ContentPage.getFactoryForUserFavList(RtBean.getMetaInfo(), UrlUtil.getFavBeanUrl(RtBean.getMetaInfo().module,
                mUserBean.id), false));
        pageFactories.add(FavAlbumContentPage.getFactoryForUserFavList(AlbumBean.getMetaInfo(), UrlUtil.getFavBeanUrl(AlbumBean.getMetaInfo().module,
                mUserBean.id), false));
        pageFactories.add(ContentPage.getFactoryForUserFavList(SlBean.getMetaInfo(), UrlUtil.getFavBeanUrl(SlBean.getMetaInfo().module,
                mUserBean.id), false));
        initView();
        manualAnalysisPage();
    }

    /**
     * Maps module type to start index: 1→0, 2→1, 3→2, 4→3, 7→4, and anything else, such as 5, to
     * 0. For example, type 7 opens index 4, the AlbumBean page.
     */
    private void initIndex(int nav_type) {
        switch (nav_type) {
            case 1:
                mPrimaryIndex = 0;
                break;
            case 2:
                mPrimaryIndex = 1;
                break;
            case 3:
                mPrimaryIndex = 2;
                break;
            case 4:
                mPrimaryIndex = 3;
                break;
            case 7:
                mPrimaryIndex = 4;
                break;
            default:
                mPrimaryIndex = 0;
                break;
        }
    }

    private void initView() {
        mBackView = findViewById(R.id.back_layout);
        mBackView.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(R.string.another_store);
        mNavBar = (NavBarLayoutView) findViewById(R.id.nav_bar);
        // The tabs are built from the same factory list as the adapter, so tab and page indices
        // match.
        mNavBar.initSecondNavView(4.5f, pageFactories);
        mNavBar.setCurrentTab(mPrimaryIndex);
        mNavBar.setOnTabChangeListener(this);
        mPager = (NavViewPager) findViewById(R.id.pager);
        // Keeps one page on each side of the current one alive.
        mPager.setOffscreenPageLimit(1);
        mPager.setOnPageChangeListener(this);
        mAdapter = new UserFavPagerAdapter(this, pageFactories);
        mPager.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        // The starting page is notified directly because it was not reached by a swipe, so no idle
        // scroll state reports it.
        mPager.setCurrentItem(mPrimaryIndex);
        notifyCurrentPageScrollIDLE(mPrimaryIndex);
    }

    private void notifyCurrentPageScrollIDLE(int index) {
        LogUtil.i(this, "notifyCurrentPageScrollIDLE index = " + index);
        // getPage can return null for a page the adapter has not created yet, hence the check.
        INavPage newPage = mAdapter.getPage(index);
        if (newPage != null) {
            newPage.onScrollIDLE();
        }
    }

    @Override
    public void onPageScrollStateChanged(int newState) {
        // Notifies only when scrolling settles, and only once for each distinct page it lands on.
        if (newState == ViewPager.SCROLL_STATE_IDLE) {
            int currentItem = mPager.getCurrentItem();
            if (mOldIndex != currentItem) {
                mOldIndex = currentItem;
                notifyCurrentPageScrollIDLE(currentItem);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        LogUtil.i(this, "onPageSelected", "index=" + index);
        // The old index is captured before mPrimaryIndex changes so the new page learns where it
        // came from. After onTabSelected, mPrimaryIndex already equals index, so onSwitchOut is
        // skipped and onSwitchIn gets the new index.
        int oldIndex = mPrimaryIndex;
        if (mPrimaryIndex != index) {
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
        }
        eventPage(newPage);
    }

    /**
     * Reports a page event with TAG placed before the page's URLs; for example, URLs {"a","b"}
     * become {TAG,"a","b"}.
     */
    private void eventPage(INavPage page) {
        int length = page.getURLs().length;
        String[] pageURLs = new String[length + 1];
        for (int i = 0; i < length; i++) {
            pageURLs[i + 1] = page.getURLs()[i];
        }
        pageURLs[0] = TAG;
        AnalysisUtil.eventPage(this, pageURLs);
    }

    @Override
    public void onTabSelected(int index) {
        LogUtil.i(this, "onTabSelected", "index=" + index);
        // Moves the pager only on a real change; the pager then calls onPageSelected, which
        // updates the tab and notifies the pages.
        if (mPrimaryIndex != index) {
            mPrimaryIndex = index;
            mPager.setCurrentItem(mPrimaryIndex);
        }
    }

    @Override
    public void onTabDoubleTap() {
        LogUtil.i(this, "onTabDoubleTap");
        // A double tap on the tab bar scrolls the current page to its top, if that page exists.
        INavPage page = mAdapter.getPage(mPrimaryIndex);
        if (page != null) {
            page.onScrollTop();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    public String[] getURLs() {
        // Identifies this screen for analysis by class name and viewed user id; it needs mUserBean
        // to be set.
        return new String[]{getClass().getSimpleName(), mUserBean.id};
    }

}
