/*
 * Shows a paged list of albums and opens an album's detail screen when it is tapped. An empty
 * result shows a no-result background. The factory builds these pages from album meta info and a
 * request URL. Touch handling caches state on the first touch and gives the enclosing scroll
 * parent the gesture back when the list is at its top.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.view.common.AlbumDetailActivity;
import com.ixdetro.picasso.view.common.ItemListView;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.UserScrollView;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

public class AnotherAlbumPage extends ItemListView<AlbumBean> {
	private static final String TAG = AnotherAlbumPage.class.getSimpleName();

	protected static class Factory extends
			ItemListView.Factory<AlbumBean> {
		protected Factory(String requestURL) {
			super(AlbumBean.getMetaInfo(), requestURL, 10,
					null);
		}

		@Override
		protected Bundle makeArguments(Bundle currentEnv) {
			return super.makeArguments(currentEnv);
		}

		@Override
		protected ItemListView<AlbumBean> makePage(Context ctx) {
			return new AnotherAlbumPage(ctx);
		}
	}

	public static PageWithTabFactory getFactory(String requestURL) {
		return new AnotherAlbumPage.Factory(requestURL);
	}

	public AnotherAlbumPage(Context context) {
		super(context);
	}

	public AnotherAlbumPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initParams(Bundle params) {
		super.initParams(params);
		// Set after the base call so the meta info is always album meta, whatever the params held.
		mMetaInfo = AlbumBean.getMetaInfo();
	}

	@Override
	public void onGridItemClicked(View v, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// position indexes mItems directly, so it must match the adapter's order.
		AlbumBean item = mItems.get(position);
		AlbumDetailActivity.launch(this.getContext(), item,
				item.contentMetaInfo);
	}

	/**
	 * -1 means not checked yet. On the first touch it becomes 1 if the last child sits near the
	 * bottom, otherwise 0, and it is never recomputed.
	 */
	private int isHandleAtTop = -1;
	private UserScrollView userScrollView = null;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isHandleAtTop == -1) {
			if (lastItemIsBottom()) {
				isHandleAtTop = 1;
			} else {
				isHandleAtTop = 0;
			}
		}

		if (userScrollView == null) {
			// Assumes this view sits exactly three levels inside a UserScrollView. Any other
			// nesting throws a ClassCastException on the first touch.
			userScrollView = (UserScrollView) this.getParent().getParent()
					.getParent();
		}

		if (atTop()) {
			// At the top, the parent may intercept again, so the outer scroll can take over the
			// drag.
			getParent().requestDisallowInterceptTouchEvent(false);
		}

		return super.onTouchEvent(ev);
	}

	protected void handleEmptyResult() {
		super.handleEmptyResult();

		setBackgroundResource(R.drawable.no_result);
	}

	@Override
	protected boolean parseJsonForHeaderView(String response) {
		// Returns false, so no header view is ever built from the response.
		return false;
	}

	public boolean lastItemIsBottom() {
		boolean result = false;
		// With no children, getChildAt(-1) returns null and the result stays false.
		View v = this.getChildAt(this.getChildCount() - 1);
		if (v != null) {
			int d = this.getHeight() - v.getBottom();
			// On a 1920 px tall display the threshold is 96 px. A last child ending within 96 px
			// of the list's bottom edge, or running past it, counts as at the bottom.
			if (d < (DeviceUtil.getDisplayH(getContext()) / 20)) {
				result = true;
			}
		}
		return result;
	}
}
