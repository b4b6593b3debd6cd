/*
 * ContentPage is a list page built on ItemListView that can add up to three header views above its
 * items: a banner carousel, a tag flow layout and a filter spinner. The static factory methods
 * fill in a Factory. The Factory writes the banner, filter and tag settings into a Bundle in
 * makeArguments, and the page reads them back in initParams before it builds the headers in
 * initHeaderView. Banner content arrives as JSON through parseJsonForHeaderView. refreshData
 * empties and hides the banner before the superclass reloads. Item clicks are reported first, then
 * sent to an ad handler, a transfer dialog, the video wallpaper activity or DetailActivity,
 * depending on the item's resource type.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.LwTransferUtil;
import com.ixdetro.picasso.util.avatar.AvatarTransferUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带轮播、标签和筛选头部的列表页
 */
public class ContentPage<T extends ItemBean> extends ItemListView<T> {
    /**
     * Log tag, used only when onGridItemClicked logs an item's types.
     */
    private static final String tag = ContentPage.class.getSimpleName();

    /**
     * General entry point where the caller chooses every setting, including the page size, the
     * order and the tab label resource.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount,
                                                                     String requestOrder, boolean hasBanner, boolean hasFilter, ArrayList<String> tags,int tabNameResId) {
        return new Factory<T>(metaInfo, requestURL, requestCount, requestOrder, hasBanner, hasFilter, tags,tabNameResId);
    }

    //最新列表
    public static <T extends ItemBean> PageWithTabFactory getFactoryForNewList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner, boolean hasFilter, ArrayList<String> tags) {
        // Every shortcut below fixes the page size at 30. This one sorts by "new" and labels the
        // tab with the newest string.
        return new Factory<T>(metaInfo, requestURL, 30, "new", hasBanner, hasFilter, tags,R.string.newest);
    }

    /**
     * Differs from getFactoryForNewList only in the tab label resource.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForNewListHorizontal(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner, boolean hasFilter, ArrayList<String> tags) {
        return new Factory<T>(metaInfo, requestURL, 30, "new", hasBanner, hasFilter, tags,R.string.newest_horizontal);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryForNewListPortrait(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner, boolean hasFilter, ArrayList<String> tags) {
        return new Factory<T>(metaInfo, requestURL, 30, "new", hasBanner, hasFilter, tags,R.string.newest_portrait);
    }

    /**
     * The name argument becomes the tab label, because getTabNameResString prefers a non-empty
     * name over the newest_portrait resource id that is also passed in.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner, boolean hasFilter, ArrayList<String> tags,String name) {
        return new Factory<T>(metaInfo, requestURL, 30, "new", hasBanner, hasFilter, tags,R.string.newest_portrait,name);
    }

    /**
     * Same as the overload above, but the caller supplies the request order in place of "new".
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner, boolean hasFilter, ArrayList<String> tags,String name,String order) {
        return new Factory<T>(metaInfo, requestURL, 30, order, hasBanner, hasFilter, tags,R.string.newest_portrait,name);
    }
    //首页排版
    public static <T extends ItemBean> PageWithTabFactory getFactoryForListHome(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasBanner, boolean hasFilter, ArrayList<String> tags,String name,String order) {
        // An anonymous Factory subclass replaces createTab so home tabs get their own
        // selected-state selector, text colours and header background. The label still goes
        // through getTabNameResString, so a non-empty name wins here too.
        return new Factory<T>(metaInfo, requestURL, 30, order, hasBanner, hasFilter, tags,R.string.newest_portrait,name){
            @Override
            public View createTab(Context context){
                // Inflated with no parent, so the caller that receives the view must attach it to
                // the tab bar itself.
                View v = LayoutInflater.from(context).inflate(R.layout.nav_tab,null);
                v.findViewById(R.id.tab_selected_v).setBackgroundResource(R.drawable.selector_tab_home);
                TextView textView = (TextView)v.findViewById(R.id.tab_name);
                textView.setText(getTabNameResString(context));
                textView.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
                textView.setBackgroundResource(R.color.bg_head);
                return v;
            }
        };
    }
    /**
     * Hot lists never show a banner, and passing null tags means initHeaderView adds no
     * TagsFlowLayout.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForHotList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
        return new Factory<T>(metaInfo, requestURL, 30, "hot", false, hasFilter, null,R.string.hotest);
    }

    //用户收藏列表
    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter) {
        // The tab label comes from the item type's own nameResId, not from a fixed string.
        return new Factory<T>(metaInfo, requestURL, 30, "new", false, hasFilter, null,metaInfo.nameResId);
    }

    //用户收藏列表
    public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(ItemMetaInfo<T> metaInfo, String requestURL, boolean hasFilter, boolean isShowSyncTag) {
        // isShowSyncTag cannot be passed to the constructor, so it is set afterwards. makePage
        // copies it onto each page it creates.
        Factory<T> factory = new Factory<T>(metaInfo, requestURL, 30, "new", false, hasFilter, null,metaInfo.nameResId);
        factory.isShowSyncTag = isShowSyncTag;
        return factory;
    }

    //动态锁屏静态列表
    public static <T extends ItemBean> PageWithTabFactory getFactoryForSlStaticList(ItemMetaInfo<T> metaInfo, String requestURL) {
        // The screen-locker and avatar factories below have neither banner, filter nor tags. They
        // differ only in the order ("new" or "hot") and the tab label.
        return new Factory<T>(metaInfo, requestURL, 30, "new", false, false, null,R.string.sl_static );
    }

    //动态锁屏最新列表
    public static <T extends ItemBean> PageWithTabFactory getFactoryForSlDynamicNewList(ItemMetaInfo<T> metaInfo, String requestURL) {
        return new Factory<T>(metaInfo, requestURL, 30, "new", false, false, null, R.string.newest);
    }

    //动态锁屏最热列表
    public static <T extends ItemBean> PageWithTabFactory getFactoryForSlDynamicHotList(ItemMetaInfo<T> metaInfo, String requestURL) {
        return new Factory<T>(metaInfo, requestURL, 30, "hot", false, false, null, R.string.hotest);
    }

    /**
     * Uses the "hot" order like getFactoryForAvatarAllList, but with the recommend label.
     */
    public static <T extends ItemBean> PageWithTabFactory getFactoryForAvatarRecommendList(ItemMetaInfo<T> metaInfo, String requestURL) {
        return new Factory<T>(metaInfo, requestURL, 30, "hot", false, false, null, R.string.recommend);
    }

    public static <T extends ItemBean> PageWithTabFactory getFactoryForAvatarAllList(ItemMetaInfo<T> metaInfo, String requestURL) {
        return new Factory<T>(metaInfo, requestURL, 30, "hot", false, false, null, R.string.newest);
    }
    /**
     * These three fields come from the Bundle in initParams and decide which headers
     * initHeaderView adds.
     */
    protected boolean mHasFilter;
    protected boolean mHasBanner;
    protected ArrayList<String> mTags;
    /**
     * This single list instance is handed to both BannerPagerAdapter and BannerViewPage, so both
     * work on the same banners.
     */
    protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
    protected BannerPagerAdapter mBannerAdapter;
    protected BannerViewPage mBannerViewPage;

    protected FilterSpinnerView mSpinner;

    /**
     * Set only by Factory.makePage, then pushed to the adapter in initAdapter.
     */
    private  boolean  isShowSyncTag = false;

    public ContentPage(Context context) {
        this(context, null);
    }

    public ContentPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initAdapter(List<T> items) {
        super.initAdapter(items);
        // The flag is pushed only when it is true; otherwise the adapter keeps its own default.
        if (mItemAdapter != null && isShowSyncTag) {
            mItemAdapter.isShowSyncTag = isShowSyncTag;
        }
    }

    @Override
    protected void initParams(Bundle bundle) {
        super.initParams(bundle);
        // getBoolean yields false for a missing key and getSerializable yields null, so a Bundle
        // without these keys gives a plain list with no headers.
        mHasBanner = bundle.getBoolean("HasBanner");
        mHasFilter = bundle.getBoolean("HasFilter");
        mTags = (ArrayList<String>) bundle.getSerializable("Tags");
    }

    @Override
    protected void initHeaderView() {
        super.initHeaderView();

        // The banner header is built only here. mBannerViewPage therefore stays null when the page
        // was created without a banner.
        if (mHasBanner) {
            mBannerViewPage = (BannerViewPage) LayoutInflater.from(getContext()).inflate(R.layout.banner_viewpage, null);
            //轮播适配器
            mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
            // Each time the adapter's data changes, the new count is passed to the view page so it
            // can update its display of the count.
            mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {

                @Override
                public void dataChanged(int count) {
                    LogUtil.i(this, "BannerAdapter DataChanged = " + count);
                    mBannerViewPage.setCount(count);
                }
            });
            mBannerViewPage.setAdapter(mBannerAdapter);
            mBannerViewPage.setBanners(mBanners);
            mBannerViewPage.setTag(mMetaInfo.module);
            //设置padding
            resetTopPadding();
            addHeaderView(mBannerViewPage);
            addHeaderViewBottomMargin();
        }

        // Only a null list skips the tag header; an empty list still adds a TagsFlowLayout.
        if (mTags != null) {
            addHeaderView(new TagsFlowLayout(getContext(), mMetaInfo, mTags));
        }
        if (mHasFilter) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.custom_filter_spinner, null);
            mSpinner = (FilterSpinnerView) view.findViewById(R.id.filterView);
            String[] filters = new String[]{"全部", "动态锁屏", "美图锁屏", "趣味解锁"};
            mSpinner.setTitle(filters[0]);
            mSpinner.setFilterData(filters);
            mSpinner.setFlagFilterData(new int[]{0, 1, 2, 4});
            // initView runs after the title and both arrays are set.
            mSpinner.initView(getContext());
            mSpinner.setOnItemSelectedlistener(new FilterSpinnerView.ItemSelectedListener() {
                // A new filter clears the shown items and sets "first" back to "0", so paging
                // starts over. Flag 0 removes the "flag" parameter altogether. Any other flag, for
                // example 2, is sent as the string "2". The list is then requested again with
                // these parameters.
                @Override
                public void selected(int flag) {
                    // 刷新adapter
                    mItemAdapter.clearItems();
                    // 重置参数
                    mRequestParams.put("first", "0");
                    if (flag == 0) {
                        mRequestParams.remove("flag");
                    } else {
                        mRequestParams.put("flag", flag + "");
                    }
                    mItemAdapter.requestItems();
                }
            });
            Drawable img_down = getResources().getDrawable(R.drawable.icon_pull_down);
            // The width is the icon's intrinsic width, and the height is 16dp converted to pixels,
            // for example 32 px at a density of 2.
            img_down.setBounds(0, 0, img_down.getIntrinsicWidth(), DeviceUtil.dip2px(getContext(), 16));
            mSpinner.setCompoundDrawables(null, null, img_down, null);
            addHeaderView(view);
        }
    }

    @Override
    protected boolean parseJsonForHeaderView(String json) {
        // The superclass result is ignored; this override computes its own return value.
        super.parseJsonForHeaderView(json);
        if (mBannerViewPage != null) {
            // Shows the banner layout again, since refreshData hides it. The method returns true
            // only when the banners were parsed and replaced the adapter contents; otherwise it
            // returns false.
            mBannerViewPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.VISIBLE);
            if (mHasBanner) {
                List<BannerBean> list = BannerBean.getMetaInfo().getItemListFromJson(json);
                mBannerAdapter.clearItems();
                mBannerAdapter.addItems(list);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onGridItemClicked(View v, final int position, long id) {
        LogUtil.i(this, "onGridItemClicked", "position=" + position);


        // Reported before the bounds check; analysis checks the position itself.
        analysis(position);

        // Positions at or past mItems.size() do nothing beyond the report.
        if (position < mItems.size()) {
            final ItemBean bean = mItems.get(position);
            // Ad entries are handed to their own click handler and never reach the type checks
            // below.
            if (bean.isAdBean && bean.adParseBean != null) {
                bean.adParseBean.onClicked(v);
            } else {
                LogUtil.i(tag, "bean restype = " + bean.resType + " type = " + bean.metaInfo().type + " mMetaInfo.type = " + mMetaInfo.type);
                //只处理与当前列表类型一致的条目
                if (bean.resType == mMetaInfo.type) {
                    // Live wallpaper and screen locker items first show a transfer dialog. The
                    // detail page opens only through the dialog's continue callback, using the
                    // position the dialog passes back.
                    if (bean.resType == LwBean.getMetaInfo().type || bean.resType == SlBean.getMetaInfo().type) {
                        LwTransferUtil.showTransferDetailDialog(getContext(), bean, position, new LwTransferUtil.OnContinueListener() {
                            @Override
                            public void onContinue(int position) {
                                launchDetailActivity(position);
                            }
                        });
                    } else if (bean.resType==AvatarBean.getMetaInfo().type){
                        AvatarTransferUtil.showTransferDialog(getContext(), position, new AvatarTransferUtil.OnContinueListener() {
                            @Override
                            public void onContinue(int position) {
                                launchDetailActivity(position);
                            }
                        });
                    } else if (bean.resType == VwBean.getMetaInfo().type) {
                        // Video wallpapers open their own detail activity with just this bean,
                        // skipping the list copy that launchDetailActivity makes.
                        DetailVideoWpActivity.launch(getContext(), ((VwBean) bean));
                    } else {
                        launchDetailActivity(position);
                    }
                }
            }
        }
    }

    /**
     * The detail list holds only entries of this page's type, so the clicked position must be
     * shifted. With two ads ahead of position 5, the offset is 2 and the detail page opens at
     * index 3.
     */
    private void launchDetailActivity(int position) {
        // Works on a copy, so removing the other entries does not change the list this page shows.
        ArrayList<ItemBean> lists = new ArrayList<ItemBean>(mItems);
        //清除掉广告和其它的item
        DatasUtil.cleanOtherDatas(lists, mMetaInfo);

        //计算出除去广告和其它的item 后 当前item的索引
        int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);
        DetailActivity.launch(getContext(), mRequestURL, mRequestParams, lists, position - offset);
    }

    /**
     * 上报列表点击统计
     */
    private void analysis(int position) {
        // Errors while reporting are caught and printed so they cannot break the click handling.
        try {
            // Every field defaults to an empty string when its source is null or out of range, so
            // the event always gets non-null values.
            String id = "";
            if (position >= 0 && position < mItems.size()) {
                id = mItems.get(position).id;
            }
            String module = mMetaInfo == null ? "" : mMetaInfo.module;
            String order = mRequestParams == null ? "" : mRequestParams.get("order");
            if (order == null) {
                order = "";
            }

            String xdStr = mRequestURL == null ? "" : mRequestURL;

            AnalysisUtil.eventHasXd("item_list_click", position + "", xdStr, module, order, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleEmptyResult() {
        super.handleEmptyResult();
        // After the superclass handles the empty result, the page background becomes the no-result
        // drawable.
        setBackgroundResource(R.drawable.no_result);
    }

    @Override
    public void refreshData() {
        // Empties the banner and hides its layout before the superclass reloads.
        // parseJsonForHeaderView makes it visible again when new header data arrives.
        if (mBannerAdapter != null) {
            mBannerAdapter.clearItems();
            mBannerAdapter.notifyDataSetChanged();
        }
        if (mBannerViewPage != null)
            mBannerViewPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.GONE);
        super.refreshData();
    }

    /**
     * Carries one page's settings from a factory method to the page: the header flags, the tags
     * and the tab label, together with the superclass's request settings.
     */
    public static class Factory<T extends ItemBean> extends ItemListView.Factory<T> {
        protected boolean mHasFilter;
        protected boolean mHasBanner;
        protected ArrayList<String> mTags;
        protected int mTabNameResId;
        /**
         * An optional literal label. When it is non-empty it overrides mTabNameResId.
         */
        protected String mTabNameResName;

        public boolean isShowSyncTag = false;

        public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder,
                       boolean hasBanner, boolean hasFilter, ArrayList<String> tags,int tab) {
            super(metaInfo, requestURL, requestCount, requestOrder);
            this.mHasBanner = hasBanner;
            this.mHasFilter = hasFilter;
            this.mTags = tags;
            this.mTabNameResId = tab;
        }

        public Factory(ItemMetaInfo<T> metaInfo, String requestURL, int requestCount, String requestOrder,
                       boolean hasBanner, boolean hasFilter, ArrayList<String> tags,int tab,String name) {
            super(metaInfo, requestURL, requestCount, requestOrder);
            this.mHasBanner = hasBanner;
            this.mHasFilter = hasFilter;
            this.mTags = tags;
            this.mTabNameResId = tab;
            this.mTabNameResName = name;
        }

        @Override
        protected int getTabNameResId() {
            return mTabNameResId;
        }

        @Override
        protected String getTabNameResString(Context context){
            if (!TextUtils.isEmpty(mTabNameResName)){
                return mTabNameResName;
            }
            return super.getTabNameResString(context);
        }

        @Override
        protected Bundle makeArguments(Bundle bundle) {
            // The keys written here must match the ones initParams reads, or the page falls back
            // to no banner, no filter and no tags.
            bundle = super.makeArguments(bundle);
            bundle.putBoolean("HasBanner", mHasBanner);
            bundle.putBoolean("HasFilter", mHasFilter);
            bundle.putSerializable("Tags", mTags);
            return bundle;
        }

        @Override
        protected ItemListView<T> makePage(Context context) {
            // isShowSyncTag is set directly on the new page, outside the Bundle, so initAdapter
            // can see it when it runs.
            ContentPage<T> page = new ContentPage<T>(context);
            page.isShowSyncTag = this.isShowSyncTag;
            return page;
        }

    }

    /**
     * Gives outside callers the page's item adapter.
     */
    public ItemListAdapter getItemListAdapter() {
        return mItemAdapter;
    }
}
