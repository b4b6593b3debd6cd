/*
 * A list page that shows one user's uploaded wallpapers, with its own tab view and an empty-state
 * background. Grid clicks open the detail screen on a list that holds only items of this page's
 * type, with the clicked position adjusted to that list. Touch handling checks whether the list is
 * at its top and changes how this view and its parent share touch events.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.view.common.DetailActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.DeviceUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

public class AnotherUploadPage extends ItemListView<WpBean> {
	
	public AnotherUploadPage(Context context) {
		super(context);
	}	

	/**
	 * Tri-state set on the first touch only: -1 means not checked yet, 1 means the last item ended
	 * near the bottom at that moment, 0 means it did not.
	 */
	private int isHandleAtTop = -1;
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (isHandleAtTop == -1) {
			if (lastItemIsBottom()) {
				isHandleAtTop = 1;
			}else {
				isHandleAtTop = 0;
			}
		}
		// At the top of the list the parent is told it may intercept again, and then this view's
		// own disallow-intercept request is set.
		if (atTop()) {
			this.getParent().requestDisallowInterceptTouchEvent(false);
			requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(e);
	}

	@Override
	public void onGridItemClicked(View view, int position, long gridViewId) {
		// Clicks past the loaded items, and items whose resType is not this page's type, do
		// nothing.
		if (position < this.mItems.size()) {
			ItemBean bean = this.mItems.get(position);
			if (bean.resType == this.mMetaInfo.type) {
				// The detail screen gets a copy with other types removed. The clicked position is
				// reduced by the offset countOffsetOther returns so it points into that filtered
				// copy; for example position 2 with an offset of 1 opens detail index 1.
				ArrayList<ItemBean> resultList = new ArrayList<ItemBean>(mItems);
				DatasUtil.cleanOtherDatas(resultList, mMetaInfo);
	            int indexOffset = DatasUtil.countOffsetOther((List<ItemBean>) (List) mItems, mMetaInfo, position);
	            position = position - indexOffset;
	            DetailActivity.launch(getContext(), this.mRequestURL, this.mRequestParams, resultList, position);
			}
		}
	}

	@Override
	protected void handleEmptyResult() {
		super.handleEmptyResult();
		setBackgroundResource(R.drawable.no_result);
	}

	public static PageWithTabFactory getFactory(ItemMetaInfo<WpBean> metaInfo, String url, int requestCount, String requestOrderType) {
		return new AnotherUploadPage.Factory(metaInfo, url, requestCount, requestOrderType);
	}

	public static class Factory extends ItemListView.Factory<WpBean> {
		protected Factory(ItemMetaInfo<WpBean> metaInfo, String url, int requestCount, String divideTtype) {
			super(metaInfo, url, requestCount, divideTtype);
		}

		@Override
		protected ItemListView<WpBean> makePage(Context context) {
			return new AnotherUploadPage(context);
		}

		@Override
		protected int getTabNameResId() {
			return R.string.another_opus;
		}

		@Override
		protected int getTabBgResId() {
			return R.drawable.selector_tab_home;
		}

		@Override
		protected int getTabColorResId() {
			return mMetaInfo.tabColorResId;
		}

		@Override
		public View createTab(Context context) {
			View tab = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);
			View tabSelectedView = tab.findViewById(R.id.tab_selected_v);
			tabSelectedView.setBackgroundResource(getTabBgResId());
			TextView nameView = (TextView) tab.findViewById(R.id.tab_name);
			nameView.setBackgroundResource(R.color.WHITE);

			nameView.setText(getTabNameResId());
			nameView.setTextColor(context.getResources().getColorStateList(getTabColorResId()));
			return tab;
		}

	}

	@Override
	protected boolean parseJsonForHeaderView(String result) {
		return false;
	}

	/**
	 * True when the gap below the last visible child is less than one twentieth of the display
	 * height, using integer division; with a 1920 px display the limit is 1920 / 2 / 10 = 96 px.
	 * With no children it returns false.
	 */
	public boolean lastItemIsBottom() {
		View lastChild = getChildAt(getChildCount() - 1);
		if (lastChild != null) {
			int bottom = getHeight() - lastChild.getBottom();
			if (bottom < ((DeviceUtil.getDisplayH(getContext()) / 2) / 10)) {
				return true;
			}
		}
		return false;
	}

}
