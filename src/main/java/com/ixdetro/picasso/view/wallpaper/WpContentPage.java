/*
 * Builds a list page that can stack a banner pager, a tag flow layout and a filter spinner as
 * header views above the item grid inherited from ItemListView. Each static getFactory method
 * returns a Factory holding the request URL, count, order, the banner, filter and tag options, and
 * the tab title. The Factory writes the options into a Bundle in makeArguments and creates the
 * page in makePage. The page reads them back in initParams, and initHeaderView builds the headers
 * from those fields. Banner items arrive through parseJsonForHeaderView, and refreshData empties
 * and hides the banner before the inherited reload.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.adapter.common.ItemListAdapter;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.FilterSpinnerView;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.TagsFlowLayout;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸和彩铃的顶级页面，一般有顶部banner，gridview等内容，在headerview的位置，可以放一些tags等
 */
public class WpContentPage<T extends ItemBean> extends ItemListView<T> {	
	// banner
    protected BannerViewPage mBannerViewPage;
	/**
	 * The same list is given to both the banner adapter and setBanners in initHeaderView.
	 */
	protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
	protected BannerPagerAdapter mBannerAdapter;
	
	// unlock spinner
	protected FilterSpinnerView mSpinner;
	
	/**
	 * These three fields are read from the Bundle in initParams, using the keys written by
	 * Factory.makeArguments.
	 */
	protected boolean mHasBanner;
	protected boolean mHasFilter;
	/**
	 * A null value skips the tag header entirely.
	 */
	protected ArrayList<String> mTags;
	/**
	 * Set by Factory.makePage before the page is used, and passed to the item adapter in
	 * initAdapter.
	 */
	private boolean isShowSyncTag = false;
	
	private static final String tag = WpContentPage.class.getSimpleName();
	
	/**
     * 通用的对外接口方法
     * @param metaInfo 元信息
     * @param requestURL 请求url
     * @param requestCount 请求数量
     * @param hasBanner 是否有banner
     * @param hasFilter 是否有筛选
     * @param tags 标签列表
     * @param tabNameResId 标签名
     * @return factory
     */
	public static <T extends ItemBean> PageWithTabFactory getFactory(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			int requestCount,
			String requestOrder,
			boolean hasBanner,
			boolean hasFilter,
			ArrayList<String> tags,
			int tabNameResId){
		return new Factory<T>(metaInfo, requestURL, requestCount, requestOrder, hasBanner, hasFilter, tags, tabNameResId);
	}
	
	/**
	 * 壁纸和彩铃的最新列表接口，一般有banner,tags信息
	 * @param metaInfo 元信息
	 * @param requestURL 请求url
	 * @param hasBanner 是否有banner
	 * @param hasFilter 是否有筛选
	 * @param tags 是否有tags
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForNewList(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			boolean hasBanner,
			boolean hasFilter,
			ArrayList<String> tags){
		// The request count is fixed at 30 with order "new", and the tab is titled with the newest
		// string; a banner and tags appear only if the caller asks for them.
		return new Factory<T>(metaInfo, requestURL, 30, "new", 
				hasBanner, hasFilter, tags, R.string.newest);
	}
	
	/**
	 * 竖版壁纸最新
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForPortraitNewList(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			boolean hasBanner,
			boolean hasFilter,
			ArrayList<String> tags){
		return new Factory<T>(metaInfo, requestURL, 30, "new", 
				hasBanner, hasFilter, tags, R.string.newest);
	}
	
	/**
	 * 彩铃和壁纸的最热列表
	 * @param requestURL 请求url
	 * @param hasFilter 是否有筛选
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForHotList(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			boolean hasFilter){
		// Hot lists ignore any banner or tags: hasBanner is forced to false and tags to null.
		return new Factory<T>(metaInfo, requestURL, 30, "hot", 
				false, hasFilter, null, R.string.hotest);
	}
	
	/**
	 * 竖版壁纸最热
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForPortraitHotList(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			boolean hasFilter){
		return new Factory<T>(metaInfo, requestURL, 30, "hot", 
				false, hasFilter, null, R.string.hotest);
	}
	
	/**
	 * 个人中心的壁纸和彩铃的我的最爱列表
	 * @param requestURL 请求url
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			boolean hasfilter){
		// The tab title comes from the meta info's own name resource, not from a fixed string.
		return new Factory<T>(metaInfo, requestURL, 30, "new", 
				false, hasfilter, null, metaInfo.nameResId);
	}
	
	public static <T extends ItemBean> PageWithTabFactory getFactoryForUserFavList(
			ItemMetaInfo<T> metaInfo,
			String requestURL,
			boolean hasfilter,
			boolean isShowSyncTag){
		// Same setup as the three-argument overload, then the sync-tag flag is set on the factory
		// so makePage can copy it onto the page.
		Factory<T> factory = new Factory<T>(metaInfo, requestURL, 30, "new", 
				false, hasfilter, null, metaInfo.nameResId);
		factory.isShowSyncTag = isShowSyncTag;
		return factory;
	}
	
	/**
	 * 锁屏静态壁纸最新列表
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForSlStaticList(
			ItemMetaInfo<T> metaInfo,
			String requestURL){
		// Static lock-screen lists have no banner, no filter and no tags.
		return new Factory<T>(metaInfo, requestURL, 30, "new", 
				false, false, null, R.string.sl_static);
	}
	/**
	 * 锁屏动态壁纸最新列表
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForSlDynamicNewList(
			ItemMetaInfo<T> metaInfo,
			String requestURL){
		return new Factory<T>(metaInfo, requestURL, 30, "new", 
				false, false, null, R.string.newest);
	}
	
	/**
	 * 锁屏动态壁纸最热列表
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactoryForSlDynamicHotList(
			ItemMetaInfo<T> metaInfo,
			String requestURL){
		return new Factory<T>(metaInfo, requestURL, 30, "hot", 
				false, false, null, R.string.hotest);
	}

    public WpContentPage(Context context) {
        this(context, null);
    }
    
    public WpContentPage(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	protected void initAdapter(List<T> items) {
		super.initAdapter(items);
		if(mItemAdapter!=null){
			// The flag is only ever switched on here, so a false value leaves the adapter's own
			// setting as it was.
			if(isShowSyncTag)
			    mItemAdapter.isShowSyncTag = isShowSyncTag;
		}
	}

    @Override
    protected void initParams(Bundle bundle) {
    	super.initParams(bundle);
        // A missing boolean key reads as false, and a missing Tags entry reads as null, which
        // means no tag header.
        mHasBanner = bundle.getBoolean("HasBanner");
        mHasFilter = bundle.getBoolean("HasFilter");
        mTags = (ArrayList<String>) bundle.getSerializable("Tags");
       
    }
    
    @Override
	protected void initHeaderView() {
		super.initHeaderView();
		 // banner view
        if (mHasBanner) { 
        	// The banner is inflated with no parent and attached to the list only through
        	// addHeaderView below.
        	mBannerViewPage = (BannerViewPage)LayoutInflater.from(getContext())
        			.inflate(R.layout.banner_viewpage, null);
        	
        	mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
        	// Keeps the pager's page count in step with the adapter each time the banner data
        	// changes.
        	mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {
				
				@Override
				public void dataChanged(int dataCount) {
					LogUtil.i(this, "BannerAdapter DataChanged = "+dataCount);
					mBannerViewPage.setCount(dataCount);
				}
			});
        	mBannerViewPage.setAdapter(mBannerAdapter);
        	mBannerViewPage.setBanners(mBanners);
        	mBannerViewPage.setTag(mMetaInfo.module);
        	resetTopPadding();
        	addHeaderView(mBannerViewPage);
        	addHeaderViewBottomMargin();
        }
        // tags 
        if(mTags!=null){
        	addHeaderView(new TagsFlowLayout(getContext(), mMetaInfo, mTags));
        }
        // spinner 筛选
        if(mHasFilter){
            // pull down 属于header view
            View headerView = LayoutInflater.from(getContext()).inflate(R.layout.custom_filter_spinner, null);
            mSpinner = (FilterSpinnerView) headerView.findViewById(R.id.filterView);
            
            // The four labels pair up by position with the four flag values set below, and the
            // first label also serves as the starting title.
            String[] filters = new String[]{"全部", "动态锁屏", "美图锁屏", "趣味解锁"};
            mSpinner.setTitle(filters[0]);
            mSpinner.setFilterData(filters);
            mSpinner.setFlagFilterData(new int[]{0,1,2,4});
            
            mSpinner.initView(getContext());
            
            // Restarts paging from first=0 on an emptied list before requesting again. Flag 0
            // removes the flag parameter, so no flag is sent at all. Any other value is sent as a
            // string, so 4 becomes "4".
            mSpinner.setOnItemSelectedlistener(new FilterSpinnerView.ItemSelectedListener() {				
				@Override
				public void selected(int flag) {
					// 清空列表后按新的flag重新请求
					mItemAdapter.clearItems();
					mRequestParams.put("first", "0");
					 if (flag == 0) {
						 mRequestParams.remove("flag");
					 } else {
						 mRequestParams.put("flag", "" + flag);
					 }
		             mItemAdapter.requestItems();
				}
			});
            
            // The icon keeps its natural width but is forced to 16dp tall, converted to this
            // device's pixels. setCompoundDrawables needs these bounds set, and it places the icon
            // right of the text.
            Drawable d = getResources().getDrawable(R.drawable.icon_pull_down);
            d.setBounds(0,0,d.getIntrinsicWidth(),DeviceUtil.dip2px(getContext(), 16));
            mSpinner.setCompoundDrawables(null, null, d, null);
            
            addHeaderView(headerView);
        }
	}
    
    @Override
    protected boolean parseJsonForHeaderView(String json) {
    	// Returns true only when a banner exists and its items were replaced from this JSON. It
    	// also makes the banner layout visible again after refreshData hid it.
    	boolean hasLoad = false;
    	super.parseJsonForHeaderView(json);
    	if(mBannerViewPage!=null){
			mBannerViewPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.VISIBLE);
    		if(mHasBanner){
	    		// Clearing before addItems makes each parse replace the banner items instead of
	    		// appending to them.
	    		mBannerAdapter.clearItems();
	    		List<BannerBean> beans = (List<BannerBean>) BannerBean.getMetaInfo().getItemListFromJson(json);
	    		mBannerAdapter.addItems(beans); 
	    		hasLoad = true;
			}
    	}
    	return hasLoad;
    }
    
	@Override
	public void onGridItemClicked(View view, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// The click is logged before the bounds check, so an out-of-range position is still
		// reported, with an empty id.
		analysis(position);
		if (position < mItems.size()) {
			ItemBean bean = mItems.get(position);
			// Ad entries handle their own click. Other entries open the detail screen only when
			// their resType equals the page's type; otherwise the click does nothing further.
			if (bean.isAdBean && bean.adParseBean!=null) {
				bean.adParseBean.onClicked(view);
			} else {
				LogUtil.i(tag, "bean restype = "+bean.resType+" type = "+bean.metaInfo().type+" mMetaInfo.type = "+mMetaInfo.type);
				if (bean.resType == mMetaInfo.type) {
					// The detail screen gets a filtered copy of the items, so the position is
					// shifted by the offset from countOffsetOther. For example, an offset of 2
					// turns position 5 into index 3 in the copy.
					ArrayList<ItemBean> beans = new ArrayList<ItemBean>(mItems);
					DatasUtil.cleanOtherDatas(beans, mMetaInfo);
					int offset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);
					DetailActivity.launch(getContext(), mRequestURL, mRequestParams, beans, position - offset);
				}
			}
		}
	}
	
	/**
	 * Reports a list-click event with the position, URL, module, sort order and item id, using an
	 * empty string for any missing value. Exceptions are caught and printed so that reporting
	 * never stops the click handling.
	 */
	private void analysis(int position) {
		try {
			String id = "";
			if (position >= 0 && position < mItems.size())
				id = mItems.get(position).id;
			String module = mMetaInfo == null ? "" : mMetaInfo.module;
			String sort = mRequestParams == null ? "" : mRequestParams.get("order");
			if (sort == null)
				sort = "";
			String url = mRequestURL == null ? "" : mRequestURL;
			AnalysisUtil.eventHasXd("item_list_click", "" + position, url, module, sort, id);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void handleEmptyResult() {
		// 无最新
		super.handleEmptyResult();
		// After the inherited empty handling, the no-result drawable becomes the page background.
		this.setBackgroundResource(R.drawable.no_result);
    }
	
	@Override
	public void refreshData() {
		// The banner is emptied and hidden before the reload, and parseJsonForHeaderView shows it
		// again when new header JSON is parsed.
		if(mBannerAdapter!=null){
			mBannerAdapter.clearItems();
			mBannerAdapter.notifyDataSetChanged();
		}
		if(mBannerViewPage!=null){
			mBannerViewPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.GONE);
		}
		super.refreshData();
	}
    
    public ItemListAdapter getItemListAdapter(){
    	return (ItemListAdapter)mItemAdapter;
    }
	
	@Override
	public String[] getURLs() {
		// Returns the wallpaper module name and "new", whatever this page's own request URL or
		// order is.
		return new String[] { WpBean.getMetaInfo().module, "new"};
	}
	
	// ======================================================
	 // Factory class
	 // ======================================================
    protected static class Factory<T extends ItemBean> extends ItemListView.Factory<T>{
    	protected boolean mHasBanner;
        protected boolean mHasFilter;
        protected ArrayList<String> mTags;
    	protected int mTabNameResId;
    	public boolean isShowSyncTag = false;
    	
    	public Factory(ItemMetaInfo<T> metaInfo,
    			String requestURL,
    			int requestCount,
    			String requestOrder,
    			boolean hasBanner,
    			boolean hasFilter,
    			ArrayList<String> tags,
    			int tabNameResId) {
			super(metaInfo, requestURL,requestCount, requestOrder);
			mHasBanner = hasBanner;
			mHasFilter = hasFilter;
			mTags = tags;
			mTabNameResId = tabNameResId;
		}
    	
    	@Override
    	protected int getTabNameResId() {
    		return mTabNameResId;
    	}
    	
    	@Override
    	protected Bundle makeArguments(Bundle args) {
    		// These keys must match the ones initParams reads back; renaming one side breaks the
    		// other.
    		Bundle bundle = super.makeArguments(args);
    		bundle.putBoolean("HasBanner", mHasBanner);
            bundle.putBoolean("HasFilter", mHasFilter);
            bundle.putSerializable("Tags", mTags);
            
    		return bundle;
    	}
    	
    	@Override
		protected ItemListView<T> makePage(Context context) {
			WpContentPage<T> page = new WpContentPage<T>(context);
			// Only the sync-tag flag is copied straight onto the page; the other options reach it
			// through the Bundle.
			page.isShowSyncTag = isShowSyncTag;
			return page;
		}

		@Override
		public View createTab(Context context) {
			// The tab name comes from getTabNameResId. The selection line and text colour use
			// selector resources, so they follow the tab's state.
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View tab_line = view.findViewById(R.id.tab_selected_v);
			tab_line.setBackgroundResource(R.drawable.selector_tab_home);
			TextView nameTxt = (TextView) view.findViewById(R.id.tab_name);
			nameTxt.setText(getTabNameResId());
			nameTxt.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			nameTxt.setBackgroundResource(R.color.bg_head);
			return view;
		}
    }
}
