/*
 * Shows a user's favourite wallpapers as a list, with a switch below it that turns downloading
 * (syncing) those wallpapers on or off. Factory inflates the page from R.layout.user_fav_pager and
 * builds the inner ContentPage list. It then passes that list to init, which lays it out above the
 * sync bar and wires the switch. The sync state is kept in the shared application.isSyncFavWp, and
 * each click also writes it to the "key_sync_fav_open" preference. startSyncWp starts or
 * reattaches to a UserFavWpDownloadTask, and that task's listener redraws the list as items
 * finish. Every INavPage and IRefreshPage call is forwarded to the inner ContentPage, so init must
 * run before any of them.
 */
package com.ixdetro.picasso.view.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetro.picasso.IxdetroApplication;
import com.ixdetro.picasso.model.adapter.common.BaseGridListViewAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.task.wallpaper.UserFavWpDownloadTask;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.IRefreshPage;
import com.ixdetro.picasso.view.common.ContentPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;

public class UserFavWpPage<T extends ItemBean> extends RelativeLayout implements INavPage, IRefreshPage, BaseGridListViewAdapter.GridItemClickListener {

    /**
     * Holds the request settings for one favourites tab and builds both its tab view and its page
     * from them.
     */
    protected static class Factory<T extends ItemBean> extends PageWithTabFactory {
        protected ItemMetaInfo<T>   mMetaInfo;              // 声明item元信息
        protected boolean           mHasBanner;             // 列表页是否有 滚动Banner
        protected boolean           mHasFilter;             // 是否支持筛选
        protected ArrayList<String> mTags;
        protected int               mTabNameResId;          // tabName
        protected String            mResponse;              // request内容
        protected String            mRequestURL;            // 请求地址
        protected int               mRequestCount;          // 请求数量
        protected String            mRequestOrder;          // 排序方式
        protected UserBean mUserBean;

        public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder, UserBean userBean, boolean hasBanner, boolean hasFilter, ArrayList<String> tags, int tabNameResId) {
            // Chains to the protected constructor with a null response, then fills in the display
            // options and the owning user.
            this(metaInfo, null, requestURL, requestCount, requestOrder);
            this.mHasBanner = hasBanner;
            this.mHasFilter = hasFilter;
            this.mTags = tags;
            this.mTabNameResId = tabNameResId;
            this.mUserBean = userBean;
        }

        protected Factory(ItemMetaInfo<T> metaInfo, String response, String requestURL, int requestCount, String requestOrder) {
            this.mMetaInfo = metaInfo;
            this.mResponse = response;
            this.mRequestURL = requestURL;
            this.mRequestCount = requestCount;
            this.mRequestOrder = requestOrder;
        }

        protected int getTabBgResId() {
            // A tabBgResId of 0 means the meta info sets none, so the home tab selector is used
            // instead; getTabColorResId below falls back the same way.
            return mMetaInfo.tabBgResId != 0 ? mMetaInfo.tabBgResId : R.drawable.selector_tab_home;
        }

        protected int getTabColorResId() {
            return mMetaInfo.tabColorResId != 0 ? mMetaInfo.tabColorResId : R.color.selector_home_tab_text;
        }

        protected int getTabNameResId() {
            return mTabNameResId;
        }

        protected UserFavWpPage<T> makePage(Context context, Bundle args) {
            // The layout root must be a UserFavWpPage or this cast throws. mUserBean is assigned
            // before init because init may call startSyncWp, which reads mUserBean.id.
            UserFavWpPage<T> userFavWpPage = (UserFavWpPage<T>) LayoutInflater.from(context).inflate(R.layout.user_fav_pager, null);
            userFavWpPage.mUserBean = mUserBean;

            // Reads the sync flag through the page just inflated, so the list is built knowing
            // whether sync tags should start out visible.
            PageWithTabFactory pageWithTabFactory = ContentPage.getFactoryForUserFavList(mMetaInfo, mRequestURL, mHasFilter, userFavWpPage.application.isSyncFavWp);
            View contentPageView = (View) pageWithTabFactory.createPage(context, args);
            userFavWpPage.init(contentPageView);
            return userFavWpPage;

        }

        @Override
        public View createPage(Context context, Bundle args) {
            UserFavWpPage<T> page = makePage(context, args);
            return page;
        }

        @Override
        public View createTab(Context context) {
            View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            View vert = tab.findViewById(R.id.tab_selected_v);
            vert.setBackgroundResource(getTabBgResId());
            TextView text = (TextView) tab.findViewById(R.id.tab_name);
            text.setText(getTabNameResId());
            text.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
            return tab;
        }
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String requestURL, UserBean userBean, boolean hasFilter) {
        // Fixed settings for the favourites list: 30 items per request, "new" order, no banner, no
        // tags, and the tab name taken from the meta info.
        return new Factory<T>(metaInfo, requestURL, 30, "new", userBean, false, hasFilter, null, metaInfo.nameResId);
    }

    public UserFavWpPage(Context context) {
        super(context);
    }

    public UserFavWpPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set only by init; every forwarding method below dereferences it, so calling any of them
     * before init throws a NullPointerException.
     */
    private ContentPage contentPage;
    public void init(View listView){
        contentPage = (ContentPage) listView;
        LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the ALIGN_PARENT_TOP rule on.
        listViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        // Keeps the list above the sync setting bar so the two do not overlap.
        listViewParams.addRule(RelativeLayout.ABOVE, R.id.fav_wp_sync_setting_layout);
        addView(listView,listViewParams);

        mSyncWpSwitcher = (ImageView) findViewById(R.id.fav_wp_sync_switcher);
        // Copies the application-wide flag, so a page built while a sync is running shows the
        // switch as on.
        isSyncFavWp = application.isSyncFavWp;

        mSyncWpSwitcher.setImageResource(isSyncFavWp ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
        mSyncWpSwitcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the value the switch is about to take, written before either branch runs.
                PrefUtil.putBoolean(getContext(), "key_sync_fav_open", !isSyncFavWp);
                // Turning off: a running shared download task is cancelled, then the sync tags are
                // hidden, since !isSyncFavWp is false here.
                if (isSyncFavWp) {
                    if (UserFavWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK != null && UserFavWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.getStatus() == AsyncTaskNew.Status.RUNNING) {
                        UserFavWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.cancel(true);
                    }

                    changeSyncTagShow(!isSyncFavWp);
                    ToastUtil.showToast(getContext(), R.string.sync_wallpaper_closed);
                } else if (!startSyncWp(false)) {
                    return;
                }
                isSyncFavWp = isSyncFavWp ? false : true;
                // Written back to the application so other pages built later read the new state.
                application.isSyncFavWp = isSyncFavWp;

                mSyncWpSwitcher.setImageResource(isSyncFavWp ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
            }
        });
        // Sync was already on when this page was built, so it resumes with isResetListener true;
        // an existing task then reports to this page's listener.
        if (isSyncFavWp) {
            startSyncWp(true);
        }
    }

    public UserBean mUserBean;
    private ImageView mSyncWpSwitcher;
    private boolean isSyncFavWp;
    /**
     * Field initializer that runs during construction and casts the context to Activity; inflating
     * this view with any other kind of context throws a ClassCastException.
     */
    public IxdetroApplication application = (IxdetroApplication)((Activity)(getContext())).getApplication();

    /**
     * Does nothing when the list or its adapter is not ready; otherwise it sets the adapter flag
     * and redraws every row.
     */
    private void changeSyncTagShow(boolean isShow) {
        if (contentPage == null || contentPage.getItemListAdapter() == null) {
            return;
        }

        contentPage.getItemListAdapter().isShowSyncTag = isShow;
        contentPage.getItemListAdapter().notifyDataSetChanged();
    }

    /**
     * @param isResetListener 是否重置监听器
     */
    private boolean startSyncWp(boolean isResetListener) {
        // Sync runs only on Wi-Fi. Without it the method returns false and changes nothing; after
        // this check, each branch returns true.
        if (!NetUtil.isWifiConnected(getContext())) {
            ToastUtil.showToast(getContext(), R.string.sync_wallpaper_only_wifi);
            return false;
        }

        PageAnaUtil.handleCount(getContext(), "mine_like_wifidownload");

        // Passes the opposite of the current flag. From a switch click the flag is still false, so
        // tags are shown; when resuming from init the flag is true, so false is passed.
        changeSyncTagShow(!isSyncFavWp);

        ToastUtil.showToast(getContext(), R.string.sync_wallpaper_start);

        // The favourites URL is built from the wallpaper module and this user's id, with the same
        // 30 items and "new" order as the factory. A null result falls through to the existing
        // shared task.
        UserFavWpDownloadTask userFavWpDownloadTask = UserFavWpDownloadTask.getUserFavWpDownloadTask(getContext(), UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module, mUserBean.id), 30, "new");
        if (userFavWpDownloadTask != null) {
            userFavWpDownloadTask.setNotifySyncWpListener(mNotifySyncWpListener);
            userFavWpDownloadTask.execute();
        } else if (isResetListener && UserFavWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK != null) {
            UserFavWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.setNotifySyncWpListener(mNotifySyncWpListener);
        } else {
            ToastUtil.showToast(getContext(), R.string.sync_wallpaper_exist);
        }

        return true;
    }

    /**
     * Receives progress from the download task and mirrors it into the list adapter.
     */
    private UserFavWpDownloadTask.NotifySyncWpListener mNotifySyncWpListener = new UserFavWpDownloadTask.NotifySyncWpListener() {
        @Override
        public void syncOneWpFinish(String beanId) {
            // contentPage or its adapter may be null here; the resulting exception is caught and
            // printed instead of being thrown.
            try {
                ItemListAdapter itemListAdapter = contentPage.getItemListAdapter();

                // The adapter uses isSyncingBeanId to mark the item that just finished syncing.
                itemListAdapter.isSyncingBeanId = beanId;
                itemListAdapter.notifyDataSetChanged();

                LogUtil.e(this, "ItemListAdapter", "notifyDataSetChanged");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void syncAllFinish() {
            // Clears both the page copy and the application copy of the flag, so a page built
            // later does not try to resume the sync.
            isSyncFavWp = false;
            application.isSyncFavWp = isSyncFavWp;
        }
    };

    /**
     * This method and the INavPage and IRefreshPage methods below all delegate to the wrapped
     * ContentPage.
     */
    @Override
    public String[] getURLs() {
        return contentPage.getURLs();
    }

    @Override
    public void onAttachPager(ViewPager pager) {
        contentPage.onAttachPager(pager);
    }

    @Override
    public void onSwitchIn(int oldIndex) {
        contentPage.onSwitchIn(oldIndex);
    }

    @Override
    public void onSwitchOut(int newIndex) {
        contentPage.onSwitchOut(newIndex);
    }

    @Override
    public void onScrollIDLE() {
        contentPage.onScrollIDLE();
    }

    @Override
    public void onScrollTop() {
        // Scrolling to the top is done as a smooth scroll to position 0 of the inner list.
        contentPage.smoothScrollToPosition(0);
    }

    @Override
    public void refreshData() {
        contentPage.refreshData();
    }

    @Override
    public void onGridItemClicked(View view, int position, long itemId) {
        contentPage.onGridItemClicked(view, position, itemId);
    }
}
