/*
 * Feeds a detail view pager with one fragment per item and pages more items in from an HTTP
 * endpoint as the user nears either end of the list. The constructor reads skip and limit from the
 * request parameters to set the paging window, inserts ads into the initial list and builds the
 * shop ad bean from online config. getItem calls requestItems near either edge. The per-request
 * handler parses the JSON through mMetaInfo and hands the page to addItemsEnd or addItemsStart,
 * which insert ads and notify the pager. mRequesting blocks a second request until onFinish clears
 * it.
 */
package com.ixdetro.picasso.model.adapter.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpClient.HTTP_TYPE;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.OnlineTaobaoAdBean;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AdUtil.AdType;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.DatasUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.view.common.DetailPage;
import com.ixdetro.picasso.view.common.DetailPage.InputCommentViewShowListener;
import com.ixdetro.picasso.view.common.DetailViewPager;
import com.ixdetro.picasso.view.common.FragmentFactory;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DetailPagerAdapter<T extends ItemBean> extends FragmentStatePagerAdapter {
	private static final String tag = DetailPagerAdapter.class.getSimpleName();
	public static final String KEY_OnlineTaobaoAdBean = "key_OnlineTaobaoAdBean";

	protected Context mContext;
	private DetailViewPager mPager;
	protected ItemMetaInfo<T> mMetaInfo;
	protected AsyncHttpClient mHttpClient;
	protected String mRequestURL;
	protected RequestParams mRequestParams;
	protected FragmentFactory mFactory;
	protected boolean mRequesting = false;
	protected HTTP_TYPE mRequestType = HTTP_TYPE.GET;
	protected ArrayList<T> mItems;
	
	private static final String SKIP = "skip";
	private static final String LIMIT = "limit";
	/**
	 * currentSkip is the server offset of the first entry in mItems and currentLimit is the page
	 * size, both parsed from the request parameters; only backward loads move currentSkip.
	 */
	private int currentSkip = 0, currentLimit = 0;
	/**
	 * Cleared when a page comes back short or empty, when offset 0 is reached, or when paging
	 * cannot start; once false, getItem stops asking for that direction.
	 */
	private boolean mPreviousHasMore = true, mNextHasMore = true;
	private int mInitPosition = -1;
	/**
	 * Running total of ads inserted so far, passed back into AdUtil.insertAd on every insertion.
	 */
	private int mAdCount = 0;
	// 赋予一个初值, 否则有闪退
	private OnlineTaobaoAdBean mAdBean = new OnlineTaobaoAdBean();
	
	public DetailPagerAdapter(Context context, DetailViewPager pager, FragmentManager fm, ItemMetaInfo<T> metaInfo, 
			AsyncHttpClient client, String url, RequestParams requestParams, HTTP_TYPE requestType, ArrayList<T> items, int initPosition) {
		super(fm);
		
		mContext = context;
		mPager = pager;
		mMetaInfo = metaInfo;
		mHttpClient = client;
		mRequestURL = url;
		mRequestParams = requestParams;
		mRequestType = requestType;
		mItems = items;
		// A null list becomes an empty one so the later size and addAll calls work.
		if(mItems == null) {
			mItems = new ArrayList<T>();
		}
		LogUtil.i(tag, "addAdBean init");
		// Must be set before addAdBean, which passes it to AdUtil.insertAd.
		mInitPosition = initPosition;
		addAdBean(mItems, true);
		mPreviousHasMore = true;
		mNextHasMore = true;
		if(mRequestParams != null) {
			try {
				// Integer.parseInt throws on a missing or non-numeric value; the catch resets only
				// the skip, keeping a limit that already parsed.
				currentLimit = Integer.parseInt(mRequestParams.get(LIMIT));
				currentSkip = Integer.parseInt(mRequestParams.get(SKIP));
				if(currentLimit <= 0) {
					// 如果初试limit=0的话, 使整个详情页失效
					mPreviousHasMore = false;
					mNextHasMore = false;
				}
			} catch (Exception e) {
				currentSkip = 0;
			}
		} else {
			// Without parameters there is nothing to page with, so both directions are disabled.
			mPreviousHasMore = false;
			mNextHasMore = false;
		}
		
		// 详情页未观看公告是否展示
		checkMoreNotice();

		// 初始化广告
		initAdOnline();
	}
	
	public void setRequestType(HTTP_TYPE type) {
		mRequestType = type;
	}
	
	public ArrayList<T> getItems() {
		return mItems;
	}

	public void addItemsEnd(List<T> items) {
		// Ads go into the incoming page before it is appended, because addAdBean uses the current
		// mItems size as its skip.
		addAdBean(items, false);
		mItems.addAll(items);
		LogUtil.i(tag, "addAdBean addItemsEnd");
		notifyDataSetChanged();
	}
	
	public void addItemsStart(List<T> items) {
		LogUtil.i(tag, "addItems before mItems size = " + mItems.size());
		LogUtil.i(tag, "addAdBean addItemsStart");
		addAdBean(items, false);
		mItems.addAll(0, items);
		LogUtil.i(tag, "addItems after mItems size = " + mItems.size());
		LogUtil.i(tag, "pager current item = " + mPager.getCurrentItem());
		
		notifyDataSetChanged();
		// Shifts the pager by the prepended count (ads included) so the same page stays on screen,
		// e.g. viewing index 2 and prepending 10 gives index 12.
		mPager.setCurrentItem(mPager.getCurrentItem() + items.size());
		LogUtil.i(tag, "pager current item after set current Item = " + mPager.getCurrentItem());
		LogUtil.i(tag, "adapter count = " + getCount());
	}
	
	/**
	 * Appends as given, with no ad insertion and no paging update.
	 */
	public void addItems(T... items) {
		for (T item : items) {
			mItems.add(item);
		}
		notifyDataSetChanged();
	}

	public String getRequestURL() {
		return mRequestURL;
	}

	public RequestParams getRequestParams() {
		return mRequestParams;
	}
	
	/**向后或向前分页加载数据*/
	public void requestItems(final boolean isEnd) {
		if (mHttpClient != null && mRequestURL != null && !mRequesting) {
			LogUtil.i(tag, "requestItems end = " + isEnd + " mNextHasMore = " + mNextHasMore + " mPreviousHasMore = " + mPreviousHasMore);
			if((isEnd && mNextHasMore) || (!isEnd && mPreviousHasMore)) {
					mRequesting = true;
					if(isEnd) {
						// 最后面加载数据
						// 第一次加载五张图片 到第六张图片的时候应该取第11张, 所以应该需要把插入的广告的偏移量算进去
						int currentSkip = this.currentSkip + mItems.size() - DatasUtil.countOffsetRe(mItems, mMetaInfo, mItems.size());
						mRequestParams.put(SKIP, currentSkip + "");
						mRequestParams.put(LIMIT, currentLimit + "");
						LogUtil.i(tag, "currentSkip = " + this.currentSkip);
					} else {
						// 最前面加载数据
						LogUtil.i(tag, "currentSkip = " + currentSkip);
						// Nothing precedes offset 0; mRequesting is reset here because no response
						// will arrive to clear it.
						if(currentSkip == 0) {
							mRequesting = false;
							mPreviousHasMore = false;
							return;
						}
						// Example: skip 30, limit 10 fetches 20–29. Skip 5, limit 10 gives -5, so
						// the window is clamped to offset 0 with limit 5. The field moves before
						// the response arrives.
						int skip = currentSkip - currentLimit;
						if(skip < 0) {
							currentSkip = 0;
							mRequestParams.put(LIMIT, (skip + currentLimit) + "");
						} else {
							currentSkip = skip;
							mRequestParams.put(LIMIT, currentLimit + "");
						}
						mRequestParams.put(SKIP, currentSkip + "");
					}
					mRequestParams.printHead();
					LogUtil.i(tag, "start request datas");
					// Any type other than POST, GET or PUT falls through to delete, which is sent
					// without the parameters.
					if(mRequestType == HTTP_TYPE.POST) {
						mHttpClient.post(mContext, mRequestURL, mRequestParams, getJsonHttpHandler(isEnd));
					} else if(mRequestType == HTTP_TYPE.GET) {
						mHttpClient.get(mContext, mRequestURL, mRequestParams, getJsonHttpHandler(isEnd));
					} else if(mRequestType == HTTP_TYPE.PUT) {
						mHttpClient.put(mContext, mRequestURL, mRequestParams, getJsonHttpHandler(isEnd));
					} else {
						//TODO 暂时还没有RestFul请求的接口
						LogUtil.e(this, "this request way haven't instance");
						mHttpClient.delete(mRequestURL, getJsonHttpHandler(isEnd));
					}
			}
		}
	}
	
	/**
	 * A fresh handler per request so each response knows which end it belongs to.
	 */
	private JsonHttpResponseHandler<List<T>> getJsonHttpHandler(final boolean isEnd) {
		JsonHttpResponseHandler<List<T>> mJsonHttpHandler = new JsonHttpResponseHandler<List<T>>() {
			@Override
			public void onFinish() {
				super.onFinish();
				
				// Runs after success or failure, re-allowing requestItems.
				mRequesting = false;
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
			    String rawResponse, List<T> response) {
				LogUtil.i(tag, "start request onSuccess size = " + response.size());
				LogUtil.i(this, "onSuccess", "statusCode = " + statusCode + ", content = " + rawResponse + "wallpapers=" + response.size());
				// Forward paging ends on a page shorter than the requested limit, e.g. 7 of 10.
				// The page is still appended.
				if(isEnd) {
					// 获取item时
					if(response.size() <=0 
							|| response.size() < Integer.parseInt(mRequestParams.get(LIMIT))) {
					// 应该比较取多少的时候, 是否取完了所有的数据, 客户端取多少图片, 服务端返回多少图片, 如果没取完
						mNextHasMore = false;
					}
					addItemsEnd(response);
				} else {
					// Backward paging ends only on an empty page; addItemsStart still runs with
					// it.
					if(response.size() <= 0) {
						// 没取到, 认为前面已经没有更多了
						mPreviousHasMore = false;
					}
					addItemsStart(response);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, String rawData, List<T> errorResponse) {
				LogUtil.e(this, "onFailure", "statusCode = " + statusCode + ", error = " + e.toString());
				LogUtil.i(tag, "start request onSuccess onFailure = " + e.toString());

				try {
					AnalysisUtil.AnalysisHttpException(mContext, "json_error",
							mRequestURL, statusCode, e.getClass().getName());
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			@Override
			protected List<T> parseResponse(String rawData) throws Throwable {
				LogUtil.i(tag, "parseResponse mMetaInfo model = " + mMetaInfo.module);
				// Parsing is delegated to the meta info, which knows the item type T.
				return mMetaInfo.getMetaItemListFromJson(rawData);
			}
		};
		return mJsonHttpHandler;
	}
	
	/**广告*/
	private void addAdBean(List<T> items, boolean isInit) {
		// On the first call the whole initial list counts from 0. Later calls count from the
		// current size with the page size as limit.
		if(!AdUtil.isClosed()) {
			int skip = mItems.size(), limit = currentLimit;
			if(isInit) {
				skip = 0;
				limit = mItems.size();
			}
			// 详情页的初始count = 预取的个数 + 详情页中已经插入的广告的个数
			int count = AdUtil.insertAd(skip, limit, mAdCount, mInitPosition, AdType.BIG, items);
			mAdCount += count;
		}
	}
	
	@Override
	public Fragment getItem(int position) {
		// Prefetch thresholds: with 20 items, positions 17 and up load forward, and positions 0 to
		// 3 load backward.
		if(position >= mItems.size() - 3 && mNextHasMore) {
			requestItems(true);
		}
		if(position <= 3 && mPreviousHasMore) {
			requestItems(false);
		}
		DetailPage<T> f = new DetailPage<T>();
		Bundle args = f.getArguments();
		if (args == null)
			args = new Bundle();
		// Swiping is turned off while the comment input is open, so paging gestures cannot pull
		// the page away mid-typing.
		f.setShowCommentViewListener(new InputCommentViewShowListener() {
			
			@Override
			public void showCommentView() {
				// 关闭VP滑动切换效果
				mPager.setPageScrollEable(false);
			}

			@Override
			public void closeCommentView() {
				mPager.setPageScrollEable(true);
			}
		});
		// The item, its position, the initial position and the shared ad bean travel to the
		// fragment through its arguments.
		T item = mItems.get(position);
		args.putSerializable("Item", item);
		args.putInt("position", position);
		args.putInt("initposition", mInitPosition);
		args.putSerializable(KEY_OnlineTaobaoAdBean, mAdBean);
		f.setArguments(args);
		return f;
	}

	private void checkMoreNotice() {
		long lastUndisplayTime = 0;
		lastUndisplayTime = PrefUtil.getLong(mContext, "detail_more_undisplay_time", lastUndisplayTime);
		// 24 * 60 * 60 * 1000 is one day in milliseconds; with no stored time the default 0 makes
		// this true.
		if(System.currentTimeMillis() - lastUndisplayTime > 24 * 60 * 60 * 1000) {
			PrefUtil.putBoolean(mContext, "detail_more_show_notice", true);
		}		
	}
	
	/**在线获取广告*/
	private void initAdOnline() {
		// 渠道号
		String currentChannel = null;
		try {
			// The trailing comma makes the contains check below match a whole entry in the
			// comma-separated config, e.g. "abc," inside "xyz,abc,".
			currentChannel = CtxUtil.getUmengChannel(mContext) + ",";
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			CrashlyticsUtil.logException(e);

			if (e instanceof OutOfMemoryError) {
				System.gc();
			}
		}
		if (TextUtils.isEmpty(currentChannel)) {
			currentChannel = "androidesk";
		}
		// 开关
		String opendChannelForShop = UmengOnlineUtil.getConfigParam(mContext, "opendChannelForShop");
		// Reset first so the bean reports no ad unless the config lists "all," or this channel.
		mAdBean.hasAd = false; // 不开启
		if (!TextUtils.isEmpty(opendChannelForShop)
				&& (opendChannelForShop.contains("all,") || opendChannelForShop.contains(currentChannel))) {
			// icon名称
			String shopName = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdName");
			// 按钮点击url
			String shopUrl = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdUrl");
			// 图标地址
			String shopIconUrl = UmengOnlineUtil.getConfigParam(mContext, "detailOpAdiconUrl");
			mAdBean.hasAd = true;
			mAdBean.adName = shopName;
			mAdBean.adIconUrl = shopIconUrl;
			mAdBean.adURL = shopUrl;
		}
	}

	@Override
	public int getCount() {
		// Counts inserted ads too, since they live in mItems.
		return mItems.size();
	}

	public boolean nextHasMore() {
		return mNextHasMore;
	}
	
	public boolean previousHasMore() {
		return mPreviousHasMore;
	}
	
}
