/*
 * Shows a paged grid of albums for one item type, created through the nested Factory, which
 * supplies the list URL, the tab view and the page's argument Bundle. The Factory puts the item
 * meta info into the Bundle under "ItemMetaInfo", and initParams reads it back under the same key.
 * Tapping an album opens AlbumDetailActivity with that meta info and reports a click event. A
 * favourite change in the detail screen redraws the grid. Each time the page is switched in, its
 * data reloads.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

/**
 * 专辑列表页面
 */
public class AllAlbumPage<T extends ItemBean> extends ItemListView<AlbumBean> {

	/**日志标识**/
	private static final String TAG = AllAlbumPage.class.getSimpleName();
	
	/**
	 * Meta info for the item type inside the albums, as opposed to mMetaInfo, which describes
	 * albums themselves; it is passed on to the detail screen and to analytics.
	 */
	protected ItemMetaInfo<T> mItemMetaInfo;
	
	/**
	 * Lists albums from the URL that UrlUtil builds from the item module, with search off and the
	 * tab name taken from the album meta info.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> itemMetaInfo) {
		return new AllAlbumPage.Factory<T>(itemMetaInfo);
	}
	
	/**
	 * Same as the one-argument form, but the tab shows the given string resource instead of the
	 * album meta name.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> itemMetaInfo, int tabNameResId) {
		return new AllAlbumPage.Factory<T>(itemMetaInfo, tabNameResId);
	}

	/**
	 * Uses a caller-supplied URL; when useSearch is true, the created page sends its request as
	 * GET.
	 */
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> itemMetaInfo, String url, boolean useSearch) {
		return new AllAlbumPage.Factory<T>(itemMetaInfo, url, useSearch);
	}

	public AllAlbumPage(Context context) {
		super(context);
	}
	
	public AllAlbumPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initParams(Bundle args) {
		super.initParams(args);
		mMetaInfo = AlbumBean.getMetaInfo();
		// Unchecked cast; Bundle returns null when the key is absent, so this depends on
		// Factory.makeArguments having written the same key.
		mItemMetaInfo = (ItemMetaInfo<T>) args.getSerializable("ItemMetaInfo");
		// When a favourite toggles in the detail screen, this redraws the existing rows without
		// reloading them.
		AlbumDetailActivity.setAlbumChangeListener(new AlbumDetailActivity.AlbumFavChangeListener() {

			@Override
			public void onChange() {
				if (mItemAdapter != null) {
					mItemAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void onGridItemClicked(View view, int index, long rowId) {
		LogUtil.i(this, "onGridItemClicked", "position=" + index);
		// Guards the cast before launching the detail screen for this row.
		if(mItems.get(index) instanceof AlbumBean) {
			AlbumBean albumBean = mItems.get(index);
			AlbumDetailActivity.launch(getContext(), albumBean, mItemMetaInfo);
			analysis(index);
		}
	}

	/**
	 * 上报列表点击统计
	 */
	private void analysis(int position) {
		try {
			String idpar = "";
			// An index outside the list reports an empty id rather than throwing.
			if(position>= 0 && position < mItems.size()){
				idpar = ((AlbumBean)mItems.get(position)).id;
			}
			String notepar = mItemMetaInfo == null ? "" : mItemMetaInfo.module;
			String module = mMetaInfo == null ? "" : mMetaInfo.module;
			// The list's "order" request parameter is reported as the method, and empty when it is
			// unset.
			String method = mRequestParams == null ? "" : mRequestParams.get("order");
			if(method == null){ method = ""; }
			String from = mRequestURL == null ? "" : mRequestURL;
			AnalysisUtil.eventHasXd("item_list_click", ""+position, from, notepar, module, method, idpar);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSwitchIn(int lastPage) {
		super.onSwitchIn(lastPage);
		refreshData();
	}

	@Override
	public String[] getURLs() {
		// Returns the album module, or empty without meta info, plus the class-name tag.
		return new String[]{mMetaInfo == null?"":mMetaInfo.module, TAG};
	}

	protected static class Factory<T extends ItemBean>
		extends ItemListView.Factory<AlbumBean> {
		
		protected ItemMetaInfo<T> mItemMetaInfo;
		protected boolean mUseSearch = false;
		/**
		 * Sentinel meaning no explicit tab name was given, so getTabNameResId falls back to the
		 * album meta name.
		 */
		private static final int NONE_TAB_RESID = -2;
		protected int mTabNameResId = NONE_TAB_RESID;

		protected Factory(ItemMetaInfo<T> itemMetaInfo, String url, boolean useSearch) {
			super(AlbumBean.getMetaInfo(), url, 10, "new");
			mItemMetaInfo = itemMetaInfo;
			mUseSearch = useSearch;
		}

		protected Factory(ItemMetaInfo<T> itemMetaInfo, String url, boolean useSearch, int tabNameResId) {
			super(AlbumBean.getMetaInfo(), url, 10, "new");
			mItemMetaInfo = itemMetaInfo;
			mUseSearch = useSearch;
			mTabNameResId = tabNameResId;
		}

		@Override
		protected int getTabNameResId() {
			// For example, the one-argument factory leaves -2 here and gets mMetaInfo.nameResId,
			// while a factory built with 42 returns 42.
			if(mTabNameResId == NONE_TAB_RESID){
				return mMetaInfo.nameResId;
			}else {
				return mTabNameResId;
			}
		}

		protected Factory(ItemMetaInfo<T> itemMetaInfo) {
			// itemMetaInfo must be non-null, because its module is read to build the album list
			// URL.
			this(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module),false);
		}
		protected Factory(ItemMetaInfo<T> itemMetaInfo, int tabNameResId) {
			this(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module),false, tabNameResId);
		}

		@Override
		protected int getTabBgResId() {
			// The tab background and color come from the item meta info, not from the album meta
			// info.
			return mItemMetaInfo.tabBgResId;
		}
		
		@Override
		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId;
		}

		@Override
		protected Bundle makeArguments(Bundle args) {
			args = super.makeArguments(args);
			// The key must match the one initParams reads.
			args.putSerializable("ItemMetaInfo", mItemMetaInfo);
			return args;
		}

		@Override
		public View createTab(final Context context) {
			View itemView = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			final View tabSelectedV = itemView.findViewById(R.id.tab_selected_v);
			// Fixed selector resources make the indicator and text follow the tab's selected
			// state.
			tabSelectedV.setBackgroundResource(R.drawable.selector_tab_home);
			TextView tabNameTv = (TextView) itemView.findViewById(R.id.tab_name);
			tabNameTv.setText(getTabNameResId());
			final ColorStateList tabColorSl = context.getResources().getColorStateList(R.color.selector_tab_name_text);
			tabNameTv.setTextColor(tabColorSl);
			return itemView;
		}

		@Override
		protected ItemListView<AlbumBean> makePage(Context context) {
			AllAlbumPage<T> itemListView = new AllAlbumPage<T>(context);
			if(mUseSearch){
				// Only search pages change the request type; other pages keep whatever the base
				// class sets.
				itemListView.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
			}
			return itemListView;
		}
	}
}
