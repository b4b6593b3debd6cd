/*
 * Shows a module's categories as a tabbed page of CategoryBean items and opens a category screen
 * when one is tapped. The nested Factory holds the module's item meta info. It builds the
 * category-list URL from that module, takes the tab resources from it and hands it to each page it
 * makes. Each page then passes the meta info on to CategoryActivity.
 */
package com.ixdetro.picasso.view.wallpaper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.CategoryBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.CategoryActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

/**
 * <ul>
 * 壁纸分类
 * </ul>
 */
public class WpCategoryPage<T extends ItemBean> extends ItemListView<CategoryBean> {
	private static final String TAG = WpCategoryPage.class.getSimpleName();

	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> itemMetaInfo) {
		return new Factory<T>(itemMetaInfo);
	}
	
	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<CategoryBean> {
		protected ItemMetaInfo<T> mItemMetaInfo;
		
		protected Factory(ItemMetaInfo<T> itemMetaInfo) {
			// The URL comes from the module of the item meta info, while the listed items are
			// described by CategoryBean's meta info.
			super(CategoryBean.getMetaInfo(), UrlUtil.getCateListUrl(itemMetaInfo.module), 0, null);
			mItemMetaInfo = itemMetaInfo;
		}
		
		@Override
		protected int getTabBgResId() {
			return mItemMetaInfo.tabBgResId;
		}

		@Override
		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId;
		}
		
		@Override
		protected ItemListView<CategoryBean> makePage(Context context) {
			// A page must receive its item meta info here; a page built through a constructor
			// alone has none to pass on when an item is tapped.
			WpCategoryPage<T> page = new WpCategoryPage<T>(context);
			page.setItemMetaInfo(mItemMetaInfo);
			return page;
		}
		
		@Override
		public View createTab(Context context) {
			// Unlike the values from getTabBgResId and getTabColorResId, this tab uses fixed
			// drawable and color resources; only its name comes from getTabNameResId.
			View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View tabSelectedV = view.findViewById(R.id.tab_selected_v);
			tabSelectedV.setBackgroundResource(R.drawable.selector_tab_home);

			TextView tabNameT = (TextView) view.findViewById(R.id.tab_name);
			tabNameT.setText(getTabNameResId());
			tabNameT.setTextColor(context.getResources().getColorStateList(R.color.selector_tab_name_text));
			tabNameT.setBackgroundResource(R.color.bg_head);
			
			return view;
	
		}
	}
	
	protected ItemMetaInfo<T> mItemMetaInfo;
	
	public WpCategoryPage(Context context) {
		super(context);
	}

	public WpCategoryPage(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	protected void setItemMetaInfo(ItemMetaInfo<T> itemMetaInfo) {
		mItemMetaInfo = itemMetaInfo;
	}

	@Override
	public void onGridItemClicked(View view, int position, long id) {

		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Positions past the current item count are ignored, and a category opens only when the
		// tapped bean's meta info type equals this page's own type.
		if (position < mItems.size()) {
			ItemBean bean = mItems.get(position);
			LogUtil.i(TAG, "bean restype = " + bean.resType
					+ " type = " + bean.metaInfo().type+ " mMetaInfo.type = "+ mMetaInfo.type);
			if(bean.metaInfo().type == mMetaInfo.type){
				CategoryActivity.launch(getContext(), mItems.get(position), mItemMetaInfo);
			}
		}

	}

	@Override
	public String[] getURLs() {
		return new String[] { "wallpaper", "category" };
	}
}
