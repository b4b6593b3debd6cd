/*
 * Wallpaper recommendation page built on ItemListView of UnitBean that adds a banner carousel as a
 * list header. The Factory builds pages carrying an ItemMetaInfo and an optional background
 * colour, and takes its request URL from the meta info's module. initHeaderView adds the banner
 * only when a network connection exists. parseJsonForHeaderView fills and shows the banner, and
 * refreshData empties and hides it before the superclass reloads.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;

import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸的推荐页面
 * **/
public class WPRecommendPage<T extends ItemBean> extends ItemListView<UnitBean> {
    private static final String TAG = WPRecommendPage.class.getSimpleName();

    /**
     * The same list object is handed to both the banner adapter and the banner page.
     */
    protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
    protected BannerViewPage mBannerPage;
    protected BannerPagerAdapter mBannerAdapter;
    protected ItemMetaInfo<T> mItemMetaInfo;

    public WPRecommendPage(Context context) {
        super(context);
    }

    public WPRecommendPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> mi, int bg) {
        return new Factory<T>(mi, bg);
    }

    protected void setItemMetaInfo(ItemMetaInfo<T> metaInfo) {
        mItemMetaInfo = metaInfo;
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();
        // Without a connection no banner is created, so mBannerPage and mBannerAdapter stay null;
        // refreshData checks for this.
        if (NetUtil.hasConnection(getContext())) {
            mBannerPage = (BannerViewPage) LayoutInflater.from(getContext()).inflate(R.layout.banner_viewpage, null);
            mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
            // Keeps the page's count equal to the adapter's item count whenever the data changes.
            mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {
                @Override
                public void dataChanged(int count) {
                    mBannerPage.setCount(count);
                }
            });
            mBannerPage.setAdapter(mBannerAdapter);
            mBannerPage.setBanners(mBanners);
            // The page is tagged with the wallpaper meta info's module.
            mBannerPage.setTag(WpBean.getMetaInfo().module);
            addHeaderView(mBannerPage);
            resetTopPadding();
            addHeaderViewBottomMargin();
        }
    }

    @Override
    protected boolean parseJsonForHeaderView(String json) {
        super.parseJsonForHeaderView(json);

        // Expects the banner page and adapter to exist, which is the case only when initHeaderView
        // found a connection.
        mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.VISIBLE);

        List<BannerBean> beans = BannerBean.getMetaInfo().getItemListFromJson(json);
        // Clearing first makes each response replace the banners instead of appending to them. The
        // method returns true whatever the superclass returned.
        mBannerAdapter.clearItems();
        mBannerAdapter.addItems(beans);
        return true;
    }

    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<UnitBean> {
        protected int mBgResId;
        protected ItemMetaInfo<T> mItemMetaInfo;

        protected Factory(
                ItemMetaInfo<T> mi, int bg) {
            // The wallpaper module chooses the recommendation list URL, while the items themselves
            // are parsed as UnitBean.
            super(UnitBean.getMetaInfo(), UrlUtil.getRecommendListUrl(mi.module), 6, null);
            mItemMetaInfo = mi;
            mBgResId = bg;
        }

        @Override
        protected int getTabBgResId() {
            // Tab styling comes from the wallpaper meta info, not from UnitBean's.
            return mItemMetaInfo.tabBgResId;
        }

        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        @Override
        protected ItemListView<UnitBean> makePage(Context context) {
            WPRecommendPage<T> recommendPage = new WPRecommendPage<T>(context);
            recommendPage.setItemMetaInfo(mItemMetaInfo);
            // A background colour is applied only for a positive resource id; 0 keeps the default.
            if (mBgResId > 0) {
                recommendPage.setBackgroundColor(context.getResources().getColor(mBgResId));
            }
            return recommendPage;
        }
    }

    @Override
    public String[] getURLs() {
        // Falls back to an empty module when no meta info has been set, and TAG is always the
        // second entry.
        return new String[]{mItemMetaInfo == null ? "" : mItemMetaInfo.module, TAG};
    }

    @Override
    public void refreshData() {
        // Banners are emptied and hidden before the list reloads, so stale banners do not show
        // during the refresh.
        if (mBannerAdapter != null)  {
            mBannerAdapter.clearItems();
            mBannerAdapter.notifyDataSetChanged();
        }

        if (mBannerPage != null) {
            mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.GONE);
        }

        super.refreshData();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Replaces the superclass handling with logging only; super is not called.
        LogUtil.i(TAG, "onScrollStateChanged", "scrollState = " + scrollState);
    }
}
