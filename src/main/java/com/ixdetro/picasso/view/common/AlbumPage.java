/*
 * List page that always shows AlbumBean items. T only types the meta info handed on to the album
 * detail screen through the "ItemMetaInfo" argument. The nested Factory builds the request URL,
 * the arguments and the page. initParams reads those arguments back and registers a listener so
 * favourite changes redraw the list. A click on an album opens AlbumDetailActivity and sends an
 * analytics event.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;

public class AlbumPage<T extends ItemBean> extends ItemListView<AlbumBean> {
	
	public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> itemMetaInfo) {
        return new Factory<T>(itemMetaInfo);
    }
	public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> itemMetaInfo, int tabNameId) {
        return new Factory<T>(itemMetaInfo,tabNameId);
    }
    
    public static <T extends ItemBean> PageWithTabFactory getFactory(
            ItemMetaInfo<T> itemMetaInfo, String requestURL, boolean isSearch) {
        return new Factory<T>(itemMetaInfo, requestURL, isSearch);
    }

    private static final String TAG = AlbumPage.class.getSimpleName();

    public AlbumPage(Context context) {
        super(context);
    }
    
    public AlbumPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected ItemMetaInfo<T> mItemMetaInfo;

    @Override
    protected void initParams(Bundle arguments) {
        super.initParams(arguments);
        // Replaces whatever meta info the base class set with the album meta info, so the list
        // always parses albums.
        mMetaInfo = AlbumBean.getMetaInfo();
        
        mItemMetaInfo = (ItemMetaInfo<T>) arguments
                .getSerializable("ItemMetaInfo");
        // When an album's favourite state changes on the detail screen, the adapter redraws so the
        // list shows the current state.
        AlbumDetailActivity.setAlbumChangeListener(new AlbumDetailActivity.AlbumFavChangeListener() {
			
			@Override
			public void onChange() {
				if(mItemAdapter!=null){
					mItemAdapter.notifyDataSetChanged();
				}
			}
		});
    }
    
    
    @Override
    public void onGridItemClicked(View view, int position, long id) {
    	LogUtil.i(this,"onGridItemClicked", "position="+position);
        // Items that are not albums are ignored.
        if (mItems.get(position) instanceof AlbumBean) {
        	AlbumBean item = (AlbumBean)mItems.get(position);
        	AlbumDetailActivity.launch(getContext(), item, mItemMetaInfo);
        	analysis(position);
        }
       
    }
    
    private void analysis(int position){
    	
    	try {
			String item_id="";
			if(position>=0&&position<mItems.size()){
				item_id=((AlbumBean)mItems.get(position)).id;
			}
			String page_name=mItemMetaInfo==null?"":mItemMetaInfo.module;
			String page_url=mMetaInfo==null?"":mMetaInfo.module;
			String filter=mRequestParams==null?"":mRequestParams.get("order");
			filter=filter==null?"":filter;
			String button_url=mRequestURL==null?"":mRequestURL;
			AnalysisUtil.eventHasXd("item_list_click", position+"", button_url, page_name, page_url, filter, item_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    protected static class Factory<T extends ItemBean>
            extends
                ItemListView.Factory<AlbumBean> {

    	/**
    	 * Marks that no tab name was given, so getTabNameResId falls back to the meta info's
    	 * nameResId.
    	 */
    	private static final int NONE_TAB_RESID = -2;
        protected Factory(ItemMetaInfo<T> itemMetaInfo, String requestURL,
                boolean isSearch, int tabNameResId) {
            // The page always lists albums, whatever the meta info passed in. That passed meta
            // info is kept separately for the tab colours and the detail screen.
            super(AlbumBean.getMetaInfo(), requestURL, 10, "new");
            mItemMetaInfo = itemMetaInfo;
            mUseSearch = isSearch;
            mTabNameResId = tabNameResId;
        }
        @Override
        protected int getTabNameResId() {
        	return mTabNameResId==NONE_TAB_RESID?mMetaInfo.nameResId:mTabNameResId;
        }
        protected Factory(ItemMetaInfo<T> itemMetaInfo) {
            // Not a search: lists albums from the module's album list URL.
            this(itemMetaInfo, UrlUtil.getAlbumListUrl(itemMetaInfo.module),
                    false);
        }
        
        protected Factory(ItemMetaInfo<T> itemMetaInfo,int tabNameRes) {
        	this(itemMetaInfo,UrlUtil.getAlbumListUrl(itemMetaInfo.module), false,tabNameRes);
        }
        protected int mTabNameResId = NONE_TAB_RESID;
        protected Factory(ItemMetaInfo<T> itemMetaInfo, String requestURL,
                boolean isSearch) {
            super(AlbumBean.getMetaInfo(), requestURL, 10, "new");
            mItemMetaInfo = itemMetaInfo;
            mUseSearch = isSearch;
        }

        protected boolean mUseSearch = false;
        protected ItemMetaInfo<T> mItemMetaInfo;
        

        @Override
        protected int getTabBgResId() {
            return mItemMetaInfo.tabBgResId;
        }
        
        @Override
        protected int getTabColorResId() {
            return mItemMetaInfo.tabColorResId;
        }

        @Override
        protected Bundle makeArguments(Bundle arguments) {
            Bundle result = super.makeArguments(arguments);
            result.putSerializable("ItemMetaInfo", mItemMetaInfo);
            return result;
        }

        @Override
        protected ItemListView<AlbumBean> makePage(Context context) {
            AlbumPage<T> page = new AlbumPage<T>(context);
            // Search pages send their request as GET. Otherwise the base default request type
            // stays in place.
            if (mUseSearch) {
                page.mRequestType = AsyncHttpClient.HTTP_TYPE.GET;
            }
            return page;
        }

    }
    


    @Override
    public String[] getURLs() {
         return new String[] {mMetaInfo == null?"":mMetaInfo.module, TAG};
    }
    
    
}
