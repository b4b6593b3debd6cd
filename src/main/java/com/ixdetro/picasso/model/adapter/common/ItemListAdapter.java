/*
 * Loads pages of items from a server with an AsyncHttpClient and shows them through
 * BaseGridListViewAdapter as grid cells or list rows, asking for the next page when the last row
 * or cell is drawn. requestItems computes a skip offset from the current item count and sends the
 * request with the stored HTTP verb. The handler from getJsonHttpHandler then parses the body, may
 * insert ad beans, drops beans whose package is already installed, and appends the rest through
 * addItems. mRequesting stops a second request from starting until the handler's onFinish clears
 * it. mLoadMore turns off once a page comes back empty or shorter than the limit.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AdBlockBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.scorewall.SWBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ItemListAdapter<T extends ItemBean> extends BaseGridListViewAdapter {
    private static final String tag = ItemListAdapter.class.getSimpleName();

    /**
     * getItemViewType only returns ITEM_TYPE or ANOTHER_TYPE, so the count must stay at two for
     * the list to recycle views correctly.
     */
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int ITEM_TYPE = 0;
    private static final int ANOTHER_TYPE = 1;

    protected ArrayList<T> mItems;
	protected LayoutInflater mInflater;

	protected ItemMetaInfo<T> mMetaInfo;

    protected AsyncHttpClient mHttpClient;
    protected String mRequestURL;
    protected RequestParams mRequestParams;
    protected AsyncHttpClient.HTTP_TYPE mRequestType;

    /**
     * Added into the skip offset; removeInstalledApp raises it once per dropped bean, so the next
     * request still moves past beans that were fetched but never shown.
     */
    protected int mExtraSkip;

    /**
     * Set in requestItems and cleared in the handler's onFinish, so at most one request runs at a
     * time.
     */
    protected boolean mRequesting = false;
    /**
     * Only turned on when the request params carry a limit, and turned off for good when a page is
     * short or empty.
     */
    protected boolean mLoadMore = false;
    protected LoadingListener mLoadingListener;
    
    /**
     * Subtracted from the skip offset and reset to zero by clearItems.
     */
    protected int mSizeOffset = 0; // top广告占位数
    
    protected SparseArray<AdBlockBean> mAdBlocks;
    
    /**
     * A value of -1 means no limit, so onSuccess skips the short-page test and only a null or
     * empty page ends loading.
     */
    protected int mLimit = -1;

    /**
     * startLoading is called before each request, and finishLoading with SUCCESED, FAILED or
     * NOMORE when the reply arrives.
     */
    public interface LoadingListener {
        public static final int SUCCESED = 1;
        public static final int FAILED = 2;
        public static final int NOMORE = 3;
        public void startLoading();
        public void finishLoading(int result);
    }

	public ArrayList<T> getItems() {
		return mItems;
	}

    /**
     * Resetting the offset with the list makes the next skip count start again from zero.
     */
    public void clearItems() {
        mItems.clear();
        mSizeOffset = 0;

        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);

        notifyDataSetChanged();
    }

    /**
     * Wrapping the varargs in a list means only one notifyDataSetChanged runs for the whole batch.
     */
    public void addItems(T... items)  {
        List<T> itemList = new ArrayList<T>();
        for (T item : items) {
            itemList.add(item);
        }

        addItems(itemList);
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public ItemListAdapter(Context context, ItemMetaInfo<T> metaInfo,
                           AsyncHttpClient httpClient, String requestURL,
                           RequestParams requestParams,
                           AsyncHttpClient.HTTP_TYPE requestType,
                           ArrayList<T> items, SparseArray<AdBlockBean> adBlocks, int extraSkip){
		super(context);

		mInflater = LayoutInflater.from(context);

		mMetaInfo = metaInfo;

        mHttpClient = httpClient;
        mRequestURL = requestURL;
        mRequestParams = requestParams;
        mRequestType = requestType;
        mExtraSkip = extraSkip;

        // requestParams must not be null because it is read here, and a limit that is not a number
        // makes Integer.parseInt throw from the constructor.
        String limit = mRequestParams.get("limit");
        if (limit != null) {
            mLimit = Integer.parseInt(limit);
            mLoadMore = true;
        }

        mItems = items;
        if (mItems == null) {
            mItems = new ArrayList<T>();
        }

        mAdBlocks = adBlocks;
        if (mAdBlocks == null) {
            mAdBlocks = new SparseArray<AdBlockBean>();
        }

        // The grid shape (columns, aspect ratio, margin, padding) comes from the meta info and is
        // handed to the base adapter.
        setParams(mMetaInfo.columns, mMetaInfo.aspectRatio, mMetaInfo.margin, mMetaInfo.padding);
	}

    public String getRequestURL() {
        return mRequestURL;
    }

    public RequestParams getRequestParams() {
        return mRequestParams;
    }

    /**
     * DatasUtil counts the entries in mItems that must not advance the server offset, and
     * requestItems subtracts that count.
     */
    protected int countSkip() {
        return DatasUtil.countSkip(mMetaInfo, (List) mItems);
    }

    public void requestItems() {
        // Nothing is sent without a client and a URL, or while an earlier request is still open.
        if (mHttpClient != null && mRequestURL != null && !mRequesting) {
            if (mLoadMore) {
                mRequestParams.put("first", "0");
                // For example, 20 items, mExtraSkip 2, mSizeOffset 0 and countSkip 1 give skip =
                // 20 + 2 - 0 - 1 = 21.
                mRequestParams.put("skip", (mItems.size() + mExtraSkip - mSizeOffset - countSkip()) + "");
            }

            if (mLoadingListener != null) {
                mLoadingListener.startLoading();
            }

            mRequesting = true;
            // The stored verb picks the client call; any verb other than POST, GET or PUT falls to
            // delete, which is sent without the params or context.
            if(mRequestType == AsyncHttpClient.HTTP_TYPE.POST){
                mHttpClient.post(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
            }else if(mRequestType == AsyncHttpClient.HTTP_TYPE.GET){
                mHttpClient.get(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
            }else if(mRequestType == AsyncHttpClient.HTTP_TYPE.PUT){
                mHttpClient.put(mContext, mRequestURL, mRequestParams, getJsonHttpHandler());
            }else{
                LogUtil.e(this,"this request way haven't instance");
                mHttpClient.delete(mRequestURL, getJsonHttpHandler());
            }
        }
    }
    
    /**
     * Only applies when the meta type is 26. The comma-separated package string is put into a map
     * that serves as a set, and each SWBean whose packageName is in it is removed from the
     * response in place.
     */
    private void removeInstalledApp(List<T> response){
    	if(this.mMetaInfo.type == 26){
    		HashMap<String, String> currentAppPkgs = new HashMap<String, String>();
    		String[] appPkg = CtxUtil.getCurrentAppPackage(mContext).split(",");
    		for(String pkg: appPkg){
    			currentAppPkgs.put(pkg, "");
    		}
    		LogUtil.d("SWMoreScorePage", "app getsize = " + response.size());
    		for(Iterator<T> iterator = response.iterator(); iterator.hasNext();){
    			T bean = iterator.next();
    			if(bean instanceof SWBean){
    				if(currentAppPkgs.containsKey(((SWBean) bean).packageName)){
    					iterator.remove();
    					mExtraSkip ++;
    					LogUtil.i("SWMoreScorePage", "remove app installed");
    				}
    			}
    		}
    	}
    }

    /**
     * A fresh handler is built for each request, so hasMultipleRes belongs to one response only.
     */
    private JsonHttpResponseHandler<List<T>> getJsonHttpHandler() {
        return new JsonHttpResponseHandler<List<T>>() {
        	// Filled in by parseResponse from res.hasmultiple; when it is true, onSuccess inserts
        	// no ad beans.
        	boolean hasMultipleRes = false;
            @Override
            public void onFinish() {
                super.onFinish();
                
                // Clearing the flag here lets the next requestItems call go through.
                mRequesting = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawResponse, List<T> response) {
                LogUtil.d(this, "onSuccess",
                        "statusCode = " + statusCode + ", content = " + rawResponse + "wallpapers=" + response.size());

                // With mLimit 20, a page of 12 beans ends loading with NOMORE, while a full page
                // of 20 reports SUCCESED and leaves mLoadMore on.
                if (response == null || response.isEmpty() || (response.size() < mLimit && mLimit > 0)) {
                    mLoadMore = false;
                    onFinishLoading(LoadingListener.NOMORE);
                } else {
                    onFinishLoading(LoadingListener.SUCCESED);
                }
                
                LogUtil.i(tag, "mRequestURL = " + mRequestURL);

                // Ads are inserted only when ads are enabled, the URL is non-empty, the reply is
                // not a multiple result and the meta type is not 26.
                if (Const.PARAMS.HAS_AD && !TextUtils.isEmpty(mRequestURL) && !hasMultipleRes && mMetaInfo.type != 26) {
                    String s = mRequestParams == null ? "" : mRequestParams.get("order");
                    AdManager.AdType adType = AdManager.AdType.Ad360;
                    // Ads are placed only when the current items fill whole rows. For example,
                    // with 3 columns, 12 items and 1 existing ad, startRow = 12 / 3 - 1 = 3.
                    if (mItems.size() % mMetaInfo.columns == 0) {
                        int startRow = mItems.size() / mMetaInfo.columns - DatasUtil.gdtAdCount((List<ItemBean>) (List) mItems);
                        DatasUtil.insertAdGdtBeans(mContext, mMetaInfo, (List) response, s, startRow, adType);
                    }
                }
                
                // Meta data is applied to the whole page, ads included, before installed apps are
                // filtered out.
                DatasUtil.metaDatas(mMetaInfo, (List) response);
                
                // Filtering must run before addItems, because the removals also raise mExtraSkip
                // for the next request.
                removeInstalledApp(response);

                addItems(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<T> errorResponse) {
                LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + e.toString());
                onFinishLoading(LoadingListener.FAILED);
				try {
					AnalysisUtil.AnalysisHttpException(mContext,"json_error",mRequestURL,statusCode,e.getClass().getName());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
            }

            // Any JSON error while reading the hasmultiple flag is printed and ignored. The item
            // list is still built by the meta info from the same raw body.
            @Override
            protected List<T> parseResponse(String responseBody) throws Throwable {
            	try{
	            	JSONObject jsonObject = new JSONObject(responseBody);
	            	if(jsonObject != null){
	            		jsonObject = jsonObject.optJSONObject("res");
	            		if(jsonObject != null){
	            			hasMultipleRes = jsonObject.optBoolean("hasmultiple");
	            		}
	            	}
            	}catch(Exception e){
            		e.printStackTrace();
            	}catch(Error e){
            		e.printStackTrace();
            	}

                return mMetaInfo.getMetaItemListFromJson(responseBody);
            }
        };
    }

    private void onFinishLoading(int result) {
        if (mLoadingListener != null) {
            mLoadingListener.finishLoading(result);
        }
    }

	/**
	 * Returns the position itself; beans are read from mItems directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	/*List View*/
	@Override
	public int getItemViewType(int position){
		int viewType = ITEM_TYPE;
		T t = null;
		
		int transferIndex = position * mMetaInfo.columns;

		if(transferIndex < mItems.size()) {
            t = mItems.get(transferIndex);
	    }

		viewType = (t != null && t.resType != mMetaInfo.type)?ANOTHER_TYPE:ITEM_TYPE;
        
		return viewType;
	}
	
	@Override
	public int getViewTypeCount(){
		return VIEW_TYPE_COUNT;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		View view = null;
		
		int transferIndex = position * mMetaInfo.columns;
		LogUtil.i(tag, "getView transfer position = " + transferIndex + " data index = " + mItems.size());
		
		// The next page is requested when the row that starts the last column-width block is
		// drawn. For example, with 10 items and 2 columns, row 4 starts at index 8 = 10 - 2.
		if (mLoadMore && transferIndex == mItems.size() - mMetaInfo.columns) {
            requestItems();
		}
		
		T t = null;
		if(transferIndex < mItems.size()) {
            t = mItems.get(transferIndex);
	    }
		LogUtil.i(tag, "t = " + t);
		if(t == null){
			view = super.getView(position, convertView, parent);
		}else{
			if(t.resType == mMetaInfo.type){
				view = super.getView(position, convertView, parent);
			}else{
				// multi view type
				ItemMetaInfo<T> metaInfo = t.metaInfo();
				ItemViewHolder<T> viewHolder = null;
		        if (convertView == null) {
		        	// Meta types 4 and 7 use ring feed views. Other types use a single-column or
		        	// multi-column feed view, and fall back to createItemView when the factory
		        	// returns null.
		        	if(this.mMetaInfo.type == 4 || this.mMetaInfo.type == 7)
		        		view = metaInfo.createRingFeedsItemView(mInflater, transferIndex, t);
		        	else{
		        		if(mMetaInfo.columns == 1){
		        			view = metaInfo.createFeedsItemView(mInflater, transferIndex, t);
		        		}else{
		        			view = metaInfo.createMultiColumnFeedsItemView(mInflater, transferIndex, t);
		        		}
		        	}
		        	if(view == null){
		        		view = metaInfo.createItemView(mInflater, transferIndex, t);
		        	}
		        	viewHolder = metaInfo.createItemViewHolder(view, transferIndex, t);
		            view.setTag(viewHolder);
		        } else {
		            view = convertView;
		            // Reusing the tag as a holder relies on getItemViewType giving rows of another
		            // resType their own recycled views.
		            viewHolder = (ItemViewHolder<T>) convertView.getTag();
		        }
		        
		        // Padding comes from this adapter's meta info, but the aspect ratio comes from the
		        // bean's own meta info.
		        int padding = DeviceUtil.dip2px(mContext, this.mMetaInfo.padding);
		        float aspectRatio = metaInfo.aspectRatio;
		        view.setPadding(padding, padding, padding, padding);
		        if(aspectRatio > 0.0f){
		        	int width = parent.getWidth();
		        	// For example, a parent 1080 px wide with aspect ratio 1.5 gives a row 720 px
		        	// high; a ratio of zero or less leaves the layout params unchanged.
		        	int height = (int)(width/aspectRatio);
		        	view.setLayoutParams(new AbsListView.LayoutParams(width,height));
		        }
				
		        viewHolder.updateView(mContext, transferIndex, t);
                // The listeners get the data index, not the row position.
                view.setOnLongClickListener(new ListItemLongClickListener(transferIndex));
                view.setOnClickListener(new ListItemClickListener(transferIndex));
			}
		}
		
		return view;
	}
	
	/*Grid View*/
	@Override
	protected View getItemView(int position, View view, ViewGroup parent) {
        // In grid mode the next page is requested when the last cell is drawn.
        if (mLoadMore && position == mItems.size() - 1) {
            requestItems();
        }

		T item = mItems.get(position);
        ItemViewHolder<T> viewHolder = null;
        if (view == null) {
            view = mMetaInfo.createItemView(mInflater, position, item);
            viewHolder = mMetaInfo.createItemViewHolder(view, position, item);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ItemViewHolder<T>) view.getTag();
        }

        viewHolder.updateView(mContext, position, item);
        
        View syncTagView = view.findViewById(R.id.wp_sync_tag);
        
        if(isShowSyncTag){
        	if(syncTagView == null){
        		// If the layout has no sync tag view, the flag is turned off for the whole
        		// adapter, so later cells skip this lookup.
        		isShowSyncTag = false;
        	}else{
	        	try{
	            	syncTagView.setVisibility(View.VISIBLE);
	            	syncTagView.clearAnimation();
	            	// A wallpaper already on disk shows sync_success. The bean being synced now
	            	// shows un_sync with the ring loading animation, and any other bean shows
	            	// un_sync without it.
	            	if(item instanceof WpBean){
		            	WpBean wpBean = (WpBean)item;            	
						boolean fileExist = WpWallpaperUtil.wpExists(mContext, wpBean.id);
						if(fileExist){
							syncTagView.setBackgroundResource(R.drawable.sync_success);
						}else{
							if(isSyncingBeanId != null && isSyncingBeanId.equals(wpBean.id)){
								syncTagView.setBackgroundResource(R.drawable.un_sync);
								Animation ringloadingAnim = AnimationUtils.loadAnimation(this.mContext, R.anim.ringloading);
								syncTagView.startAnimation(ringloadingAnim);
							}else{
								syncTagView.setBackgroundResource(R.drawable.un_sync);
							}
							
						}
	            	}else if(item instanceof PortraitWpBean){
	            		PortraitWpBean wpBean = (PortraitWpBean)item;            	
						boolean fileExist = PortraitWpWallpaperUtil.wpExists(mContext, wpBean.id);
						if(fileExist){
							syncTagView.setBackgroundResource(R.drawable.sync_success);
						}else{
							if(isSyncingBeanId != null && isSyncingBeanId.equals(wpBean.id)){
								syncTagView.setBackgroundResource(R.drawable.un_sync);
								Animation ringloadingAnim = AnimationUtils.loadAnimation(this.mContext, R.anim.ringloading);
								syncTagView.startAnimation(ringloadingAnim);
							}else{
								syncTagView.setBackgroundResource(R.drawable.un_sync);
							}
							
						}
	            	}
	            	
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
        	}
        }else{
        	// When sync tags are off, the tag is hidden and its animation stopped, because
        	// recycled views may still carry them.
        	if(syncTagView != null){
        		syncTagView.clearAnimation();
        		syncTagView.setVisibility(View.GONE);
        	}
        }
        
        return view;
	}
	
	/**
	 * Set by callers; compared by id with WpBean and PortraitWpBean items in getItemView, and a
	 * change only shows after the cells are redrawn.
	 */
	public String isSyncingBeanId;
	public boolean isShowSyncTag = false;
}
