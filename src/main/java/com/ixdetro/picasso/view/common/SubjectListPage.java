/*
 * Shows a paged list of subjects; tapping an entry opens the subject's detail URL in a WebActivity
 * and reports the tap to AnalysisUtil. Pages are made through Factory, which carries the request
 * URL and the item meta info. makeArguments stores that meta info in the argument Bundle under
 * "ItemMetaInfo", and initParams reads it back into the page. The type parameter T only types that
 * meta info; the listed items are SubjectBean.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.util.LogUtil;

public class SubjectListPage<T extends ItemBean> extends ItemListView<SubjectBean> {
	private static final String TAG = SubjectListPage.class.getSimpleName();
	public static <T extends ItemBean> PageWithTabFactory getFactory(ItemMetaInfo<T> itemMetaInfo, String url, boolean useSearch) {
		return new Factory<T>(itemMetaInfo, url, useSearch);
	}
	protected ItemMetaInfo<T> mItemMetaInfo;
	
	public SubjectListPage(Context context) {
		super(context);
	}
	
	public SubjectListPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initParams(Bundle args) {
		super.initParams(args);
		// mMetaInfo always describes subjects. mItemMetaInfo comes from Factory.makeArguments and
		// is null if the Bundle lacks the key.
		mMetaInfo = SubjectBean.getMetaInfo();
		mItemMetaInfo = (ItemMetaInfo<T>) args.getSerializable("ItemMetaInfo");
	}
	
	@Override
	public void onGridItemClicked(View v, int position, long id) {
		LogUtil.i(this, "onGridItemClicked", "position=" + position);
		// Elements are typed as SubjectBean, so this check only filters out null entries.
		if(mItems.get(position) instanceof SubjectBean) {
			SubjectBean subjectBean = mItems.get(position);
			WebActivity.launch(v.getContext(), subjectBean.detailURL());
			analysis(position);
		}
	
	}
	
	private void analysis(int position) {
		try {
                        String id = "";
                        // An out-of-range position reports an empty id instead of throwing.
                        if (position >= 0 && position < mItems.size()) {
                                id = ((SubjectBean)mItems.get(position)).id;
                        }
                        String detailModule = mItemMetaInfo == null ? "" : mItemMetaInfo.module;
                        String bannerModule = mMetaInfo == null ? "": mMetaInfo.module;
                        // Missing params and a missing "order" key both become an empty string, so
                        // no null reaches AnalysisUtil from here.
                        String order = mRequestParams == null? "" : mRequestParams.get("order");
                        if (order == null) {
                                order = "";
                        }
                        String url = mRequestURL == null ? "" : mRequestURL;
                        // The whole report sits in a try block, so a failure here cannot break the
                        // click, which has already launched WebActivity.
                        AnalysisUtil.eventHasXd("item_list_click", position + "", url, detailModule, bannerModule, order, id);
                } catch (Exception e) {
                        e.printStackTrace();
                }
	}
	
	@Override
	public String[] getURLs() {
		return new String[]{mMetaInfo == null ? "" : mMetaInfo.module, TAG};
	}
	
	protected static class Factory<T extends ItemBean> extends ItemListView.Factory<SubjectBean> {
		protected ItemMetaInfo<T> mItemMetaInfo;
		protected boolean mUseSearch = false;
		
		protected Factory(ItemMetaInfo<T> itemMetaInfo, String requestURL, boolean useSearch) {
			super(SubjectBean.getMetaInfo(), requestURL, 30, "new");
			mItemMetaInfo = itemMetaInfo;
			mUseSearch = useSearch;
		}
		@Override
		protected int getTabBgResId() {
			// Unlike analysis, these two methods require a non-null itemMetaInfo.
			return mItemMetaInfo.tabBgResId;
		}
		@Override
		protected int getTabColorResId() {
			return mItemMetaInfo.tabColorResId;
		}
		
		@Override
		protected Bundle makeArguments(Bundle args) {
			args = super.makeArguments(args);
			args.putSerializable("ItemMetaInfo", mItemMetaInfo);
			return args;
		}
		
		@Override
		protected ItemListView<SubjectBean> makePage(Context ctx) {
			SubjectListPage<T> page = new SubjectListPage<T>(ctx);
			if(mUseSearch) {
				// With search enabled the page requests with GET; otherwise it keeps
				// ItemListView's request type.
				page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
			}
			return page;
		}
	}
}
