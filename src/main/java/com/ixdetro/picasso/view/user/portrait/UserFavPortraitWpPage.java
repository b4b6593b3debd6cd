/*
 * Wraps a list of a user's favourite portrait wallpapers and adds a switch that turns background
 * syncing of those favourites on or off. The nested Factory inflates the layout and sets the user.
 * It then builds the inner content page through ContentPage's favourite-list factory and hands it
 * to init, which places it above the sync-setting row and restores the switch from preferences.
 * Turning sync on needs Wi-Fi, toggles sync tags in the list adapter, and starts or reattaches to
 * a download task held in a static field. The task's callbacks mark the syncing item and clear the
 * stored flag when done, while navigation and refresh calls pass straight to the inner page.
 */
package com.ixdetro.picasso.view.user.portrait;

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
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.task.wallpaper.portrait.UserFavPortraitWpDownloadTask;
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

public class UserFavPortraitWpPage<T extends ItemBean> extends RelativeLayout implements INavPage, IRefreshPage, BaseGridListViewAdapter.GridItemClickListener{
	
	/**
	 * The cast runs during construction, so inflating this view with a context that is not an
	 * Activity throws ClassCastException.
	 */
	public IxdetroApplication application = (IxdetroApplication) ((Activity) getContext()).getApplication();
    
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo,
            String requestURL, UserBean u, boolean hasFilter) {
        // Favourite lists always request 30 items in "new" order, with no banner and no tags, and
        // take the tab label from the meta info's name resource.
        return new Factory<T>(metaInfo, requestURL, 30, "new", u, false, hasFilter, null, metaInfo.nameResId);
    }

    /**
     * Set by Factory.makePage before init, because init may call startSyncWp, which reads
     * mUserBean.id.
     */
    public UserBean mUserBean;	
	private ContentPage contentPage;
	
	public UserFavPortraitWpPage(Context context) {
		super(context);
	}
	public UserFavPortraitWpPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must be called once after the layout is inflated, since the switch is looked up among the
	 * inflated children; the argument must be a ContentPage.
	 */
	public void init(View contentPage) {
		this.contentPage = (ContentPage) contentPage;
		
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // -1 is the value RelativeLayout uses for a true rule.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        // Keeps the list above the sync-setting row so the switch stays visible.
        params.addRule(RelativeLayout.ABOVE, R.id.fav_wp_sync_setting_layout);
        addView(contentPage, params);
        mSyncWpSwitcher = (ImageView) findViewById(R.id.fav_wp_sync_switcher);
        // The same preference key is read by Factory.makePage and cleared in syncAllFinish.
        isSyncFavWp = PrefUtil.getBoolean(getContext(), "key_sync_fav_portrait_open", false);
        mSyncWpSwitcher.setImageResource(isSyncFavWp ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
        mSyncWpSwitcher.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PrefUtil.putBoolean(getContext(), "key_sync_fav_portrait_open", !isSyncFavWp);
				if (isSyncFavWp) { // 取消同步
                    if (UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK != null
                            && UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.getStatus() == AsyncTaskNew.Status.RUNNING) {
                    	UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK.cancel(true);
                    }
                    changeSyncTagShow(!isSyncFavWp);
                    ToastUtil.showToast(getContext(), R.string.sync_wallpaper_closed);
                } else { // 开始同步
                    // When Wi-Fi is missing, startSyncWp returns false and the handler returns
                    // before flipping the in-memory flag and icon.
                    if (!startSyncWp(false))
                        return;
                }
                isSyncFavWp = !isSyncFavWp;
                mSyncWpSwitcher.setImageResource(isSyncFavWp ? R.drawable.sm_sl_checked : R.drawable.sm_sl_unchecked);
			}
		});
        // Resumes syncing when the page opens with the preference on; passing true lets an already
        // running task report to this page's listener.
        if (isSyncFavWp) {
        	startSyncWp(true);
        }
    }
	
	private boolean isSyncFavWp;
    private ImageView mSyncWpSwitcher;
	
	/**
	 * Does nothing while the content page or its adapter is null.
	 */
	private void changeSyncTagShow(boolean isShow) {
        if (contentPage != null && contentPage.getItemListAdapter() != null) {
            contentPage.getItemListAdapter().isShowSyncTag = isShow;
            contentPage.getItemListAdapter().notifyDataSetChanged();
        }
    }
    
    /**
     * Returns false only when Wi-Fi is not connected; every other path returns true, including
     * when no new task is started.
     */
    private boolean startSyncWp(boolean isResetListener) {
        if (!NetUtil.isWifiConnected(getContext())) {
            ToastUtil.showToast(getContext(), R.string.sync_wallpaper_only_wifi);
            return false;
        }

        // Runs before the flag is flipped, so from the click handler (flag still false) this
        // passes true and shows the tags.
        changeSyncTagShow(!isSyncFavWp);
        ToastUtil.showToast(getContext(), R.string.sync_wallpaper_start);
        UserFavPortraitWpDownloadTask wpTask =
                UserFavPortraitWpDownloadTask.getUserFavWpDownloadTask(getContext(),
                		UrlUtil.getFavBeanUrl(PortraitWpBean.getMetaInfo().module, mUserBean.id),
                        30, "new");
        // A non-null task gets this page's listener and is executed; on null, init's call rebinds
        // the existing static task's listener, and a click shows the sync_wallpaper_exist message
        // instead.
        if (wpTask != null) {
            wpTask.setNotifySyncWpListener(mNotifySyncWpListener);
            wpTask.execute();
        } else if (isResetListener && UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK != null) {
        	UserFavPortraitWpDownloadTask.USER_FAV_WP_DOWNLOAD_TASK
                    .setNotifySyncWpListener(mNotifySyncWpListener);
        } else
            ToastUtil.showToast(getContext(), R.string.sync_wallpaper_exist);
        return true;
    }
    /**
     * Receives callbacks from the download task, which may outlive this view.
     */
    private UserFavPortraitWpDownloadTask.NotifySyncWpListener mNotifySyncWpListener = new UserFavPortraitWpDownloadTask.NotifySyncWpListener() {
		@Override
		public void syncOneWpFinish(String beanId) {
			// Any exception, such as a null content page or an adapter that is not an
			// ItemListAdapter, is printed and dropped so it does not escape the task callback.
			try {
	            ItemListAdapter adapterTmp = (ItemListAdapter) contentPage.getItemListAdapter();
	            // The adapter highlights the bean with this id and redraws.
	            adapterTmp.isSyncingBeanId = beanId;
	            adapterTmp.notifyDataSetChanged();
	            LogUtil.e(this, "ItemListAdapter", "notifyDataSetChanged");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
		}
        /** 收藏壁纸全部同步完成 */
        @Override
        public void syncAllFinish() {
        	// Clearing both the flag and the preference stops sync from restarting the next time
        	// the page opens.
        	isSyncFavWp = false;
        	PrefUtil.putBoolean(getContext(), "key_sync_fav_portrait_open", isSyncFavWp);
        }
    };
    
	@Override
	public String[] getURLs() {
		return contentPage.getURLs();
	}

	@Override
	public void onAttachPager(ViewPager viewPager) {
		contentPage.onAttachPager(viewPager);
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
		// Scrolls the inner list smoothly to its first position.
		contentPage.smoothScrollToPosition(0);
	}

	@Override
	public void refreshData() {
    	contentPage.refreshData();
    }
	@Override
	public void onGridItemClicked(View view, int position, long id) {
		contentPage.onGridItemClicked(view, position, id);
	}
	
	protected static class Factory<T extends ItemBean> extends PageWithTabFactory {
        /**
         * Sets the request fields; the public constructor passes a null response here.
         */
        protected Factory(ItemMetaInfo<T> metaInfo, String response, String requestURL,
                int requestCount, String requestOrder) {
            mMetaInfo = metaInfo;
            mResponse = response;
            mRequestURL = requestURL;
            mRequestCount = requestCount;
            mRequestOrder = requestOrder;
        }

        public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount,
                String requestOrder, UserBean user, boolean hasBanner, boolean hasFilter,
                ArrayList<String> tags, int tabNameResId) {
            this(metaInfo, null, requestURL, requestCount, requestOrder);
            mHasBanner = hasBanner;
            mHasFilter = hasFilter;
            mTags = tags;
            mTabNameResId = tabNameResId;
            mUserBean = user;
        }
        
        protected UserBean mUserBean;
        protected ItemMetaInfo<T> mMetaInfo;
        protected String mRequestURL;
        protected int mRequestCount;
        protected String mRequestOrder;
        protected String mResponse;
        protected boolean mHasBanner;
        protected boolean mHasFilter;
        protected ArrayList<String> mTags;
        protected int mTabNameResId;

        protected int getTabNameResId() {
            return mTabNameResId;
        }

        protected int getTabBgResId() {
            // Zero means no tab background was configured, so the home tab selector is used.
            return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home : mMetaInfo.tabBgResId;
        }

        protected int getTabColorResId() {
            // Zero falls back to the home tab text colour selector in the same way.
            return mMetaInfo.tabColorResId == 0 ? R.color.selector_home_tab_text
                    : mMetaInfo.tabColorResId;
        }

        /**
         * Order matters: the user is set before init because init may start a sync that reads the
         * user id. The inner page is built with the sync preference as it is now, and the cast
         * requires the layout's root to be this class.
         */
        protected UserFavPortraitWpPage<T> makePage(Context context, Bundle bundle) {
        	UserFavPortraitWpPage<T> view = (UserFavPortraitWpPage<T>) LayoutInflater.from(
        			context).inflate(R.layout.user_fav_portrait_pager, null);
            view.mUserBean = mUserBean;
            PageWithTabFactory factory = ContentPage.getFactoryForUserFavList(mMetaInfo,
                    mRequestURL, mHasFilter, PrefUtil.getBoolean(context, "key_sync_fav_portrait_open", false));
            View contentPage = factory.createPage(context, bundle);
            view.init(contentPage);
            return view;
        }

        @Override
        public View createPage(Context context, Bundle bundle) {
            return makePage(context, bundle);
        }

        @Override
        public View createTab(Context context) {
            // The tab is a nav_tab view whose selection bar and label take this factory's
            // background, name and colour resources.
            View tabView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
            View selected = tabView.findViewById(R.id.tab_selected_v);
            selected.setBackgroundResource(getTabBgResId());
            TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
            tabName.setText(getTabNameResId());
            tabName.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
            return tabView;
        }
    }
}
