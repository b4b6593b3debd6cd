/*
 * Album list page that puts a banner carousel above the albums when a network connection exists.
 * Header JSON fills the carousel. refreshData empties and hides the carousel before reloading, and
 * the next parse shows it again. Its Factory builds these pages for a module's album list URL and
 * supplies its own tab view.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumHomePage extends AlbumPage<AlbumBean>{

	private static final String tag = "AlbumHomePage";
	
	public AlbumHomePage(Context context) {
		super(context);
	}

	public AlbumHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	protected ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
	protected BannerPagerAdapter mBannerAdapter;
	protected BannerViewPage mBannerPage;
	
	public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> itemMetaInfo) {
        // The raw cast lets any typed meta info reach a Factory constructor that expects
        // ItemMetaInfo<AlbumBean>.
        return new Factory((ItemMetaInfo) itemMetaInfo);
    }
	
	@Override
	protected int getPadding() {
		return DeviceUtil.dip2px(getContext(), 10);
	}
	
	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		// Without a connection no banner is built, so mBannerPage and mBannerAdapter stay null.
		// refreshData checks for that.
		if (!NetUtil.hasConnection(getContext())) {
			return;
		}
		mBannerPage= (BannerViewPage) LayoutInflater.from(getContext()).inflate(R.layout.banner_viewpage, null);
		mBannerAdapter = new BannerPagerAdapter(getContext(), mBanners);
		// Passes the adapter's item count to the pager whenever the banner data changes.
		mBannerAdapter.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {
			
			@Override
			public void dataChanged(int count) {
				mBannerPage.setCount(count);
			}
		});
		mBannerPage.setAdapter(mBannerAdapter);
		mBannerPage.setBanners(mBanners);
		// Tags the banner with the wallpaper module name, whatever this page's own module is.
		mBannerPage.setTag(WpBean.getMetaInfo().module);
		addHeaderView(mBannerPage);

		// Padding and margin are adjusted after the banner is added, so they take it into account.
		resetTopPadding();
		addHeaderViewBottomMargin();
	}

	@Override
	protected boolean parseJsonForHeaderView(String json) {
		// The base result is ignored and this always returns true. It makes the banner layout
		// visible again after refreshData hid it.
		super.parseJsonForHeaderView(json);
		mBannerPage.findViewById(R.id.banner_viewpage_layout).setVisibility(View.VISIBLE);
		
		List<BannerBean> banners = BannerBean.getMetaInfo()
				.getItemListFromJson(json);
		// Clearing before adding replaces the banners rather than appending to them.
		mBannerAdapter.clearItems();
		mBannerAdapter.addItems(banners);
		return true;
	}

	@Override
	public void refreshData() {
		// Clears the banners and hides the banner layout before the base reload, so stale banners
		// are not shown while new data loads.
		if (mBannerAdapter != null) {
			mBannerAdapter.clearItems();
			mBannerAdapter.notifyDataSetChanged();
		}
		
		if (mBannerPage != null) {
			mBannerPage.findViewById(R.id.banner_viewpage_layout)
					.setVisibility(View.GONE);
		}

		super.refreshData();
	}
	
	/**
	 * Both constructors pass false for search, so pages made here keep the default request type.
	 */
	protected static class Factory
    extends
        AlbumPage.Factory<AlbumBean> {

		protected Factory(ItemMetaInfo<AlbumBean> itemMetaInfo) {
            super(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module), false);
        }
		
		protected Factory(ItemMetaInfo<AlbumBean> itemMetaInfo, int tabNameResId) {
            super(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module), false, tabNameResId);
        }

		@Override
		protected ItemListView<AlbumBean> makePage(Context context) {
			AlbumHomePage page = new AlbumHomePage(context);
            if (mUseSearch) {
                page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
            }
            return page;
		}

		@Override
		public View createTab(Context context) {
			// Builds a tab from nav_tab with the home selector background. The label comes from
			// getTabNameResId, which falls back to the meta info's name when no tab id was given.
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null); 
	    	View tabSelectedV = view.findViewById(R.id.tab_selected_v);
	    	tabSelectedV.setBackgroundResource(R.drawable.selector_tab_home);
	    	TextView tabName = (TextView) view.findViewById(R.id.tab_name);
	    	
	    	
	    	tabName.setText(this.getTabNameResId());
	    	tabName.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
	    	tabName.setBackgroundResource(R.color.bg_head);
	    	return view;
		}
		
	}
}
