/*
 * A ScrollView page for a tabbed pager that loads a user's favorite units over HTTP and shows each
 * one as a home-style item view in a vertical LinearLayout. The nested Factory builds both the tab
 * view and the page, and it passes the request URL and the user bean to the page through the
 * Bundle. A load starts when the pager attaches with this page current, when the page is switched
 * in, or when a retry button on the loading view is tapped. No new request starts while one is in
 * flight or once units are loaded. A response that arrives while the page is not idle is held
 * until onScrollIDLE merges it and rebuilds the list.
 */
package com.ixdetro.picasso.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.view.INavPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.common.UserScrollView;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnotherFavorHomePage extends ScrollView implements INavPage {
	private static final String tag = AnotherFavorHomePage.class
			.getSimpleName();
	private Context mContext;
	private LayoutInflater mInflater;
	private LinearLayout mUnitList;
	private List<UnitBean> mUnits = new ArrayList<UnitBean>();
	private static final String KEY_USERBEAN = "user_bean";
	private static final String KEY_RequestURL = "RequestURL";

	/**
	 * Captures the tab metadata, URL and user in a Factory, so the pager can build the tab and the
	 * page later.
	 */
	public static PageWithTabFactory getFactory(
			ItemMetaInfo<? extends ItemBean> metaInfo, String requestURL,
			UserBean userBean) {

		return new Factory(metaInfo, requestURL, userBean);
	}

	public static class Factory extends PageWithTabFactory {
		private ItemMetaInfo<? extends ItemBean> mMetaInfo;
		private String mRequestURL;
		private UserBean mUserBean;

		public Factory(ItemMetaInfo<? extends ItemBean> metaInfo,
				String requestURL, UserBean userBean) {
			mMetaInfo = metaInfo;
			mRequestURL = requestURL;
			mUserBean = userBean;
		}

		/**
		 * A tabBgResId of 0 in the meta info means unset, so the default home tab selector is used
		 * instead.
		 */
		protected int getTabBgResId() {
			return mMetaInfo.tabBgResId == 0 ? R.drawable.selector_tab_home
					: mMetaInfo.tabBgResId;
		}

		protected int getTabColorResId() {
			return mMetaInfo.tabColorResId == 0 ? R.color.selector_tab_name_text
					: mMetaInfo.tabColorResId;
		}

		/**
		 * Stores the URL and user in the caller's Bundle under the keys the constructor reads
		 * back, so args must be non-null; any "PageIndex" entry it already holds is passed through
		 * unchanged.
		 */
		@Override
		public View createPage(Context context, Bundle args) {
			args.putString(KEY_RequestURL, mRequestURL);
			args.putSerializable(KEY_USERBEAN, mUserBean);
			return new AnotherFavorHomePage(context, args);
		}

		@Override
		public View createTab(Context context) {
			View tabView = LayoutInflater.from(context).inflate(
					R.layout.nav_tab, null);
			TextView tabName = (TextView) tabView.findViewById(R.id.tab_name);
			// The name gets a plain white background, while the separate indicator view carries
			// the selectable background resolved above.
			tabName.setBackgroundResource(R.color.WHITE);
			View selectedView = tabView.findViewById(R.id.tab_selected_v);
			selectedView.setBackgroundResource(getTabBgResId());
			tabName.setText(mMetaInfo.nameResId);
			tabName.setTextColor(context.getResources().getColorStateList(
					getTabColorResId()));
			return tabView;
		}
	}

	private String mRequestURL;
	private UserBean mUserBean;
	/**
	 * Stays -1 when the Bundle has no "PageIndex"; that never equals a pager position, so
	 * onAttachPager then never starts a load.
	 */
	private int mPageIndex = -1;

	public AnotherFavorHomePage(Context context, Bundle args) {
		super(context);
		setVerticalScrollBarEnabled(false);
		mContext = context;

		mRequestURL = args.getString(KEY_RequestURL);
		mUserBean = (UserBean) args.getSerializable(KEY_USERBEAN);
		mInflater = LayoutInflater.from(mContext);
		mUnitList = new LinearLayout(mContext);
		mPageIndex = args.getInt("PageIndex", -1);

		LayoutParams unitsListParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mUnitList.setLayoutParams(unitsListParams);
		mUnitList.setOrientation(LinearLayout.VERTICAL);
		// The loading view goes inside mUnitList, so the removeAllViews call in resetView drops it
		// once data is shown.
		addView(mUnitList);
		initLoadingView();
	}

	private View mLoadingView;

	/**
	 * If creation throws an Exception or an Error, it is logged and mLoadingView stays null; the
	 * method then returns early, wiring no listeners and adding nothing.
	 */
	private void initLoadingView() {
		if (mLoadingView == null) {
			try {
				mLoadingView = LoadingViewManager.createLoadingView(mContext);
			} catch (Exception e) {
				e.printStackTrace();
				CrashlyticsUtil.logException(e);
			} catch (Error e) {
				System.gc();
				e.printStackTrace();
				CrashlyticsUtil.logException(e);
			}
			if (mLoadingView == null) {
				return;
			}
			mLoadingView.findViewById(R.id.loading_failed_try)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Puts the view back into its Loading state before retrying;
							// requestUnits does nothing if units are already loaded or a request
							// is still running.
							LoadingViewManager.resetLoadingState(mLoadingView,
									LoadingViewManager.RequestResultType.Loading);
							requestUnits();
						}
					});

			mLoadingView.findViewById(R.id.network_disconnection_btn)
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// With a connection, this retries like the failed-state button;
							// without one, it opens the system settings screen instead.
							if (NetUtil.hasConnection(mContext)) {
								LoadingViewManager.resetLoadingState(
										mLoadingView, LoadingViewManager.RequestResultType.Loading);
								requestUnits();
							} else {
								Intent intent = new Intent(
										Settings.ACTION_SETTINGS);
								mContext.startActivity(intent);
							}
						}
					});

		}
		mUnitList.addView(mLoadingView);
	}

	private void resetView() {
		mUnitList.removeAllViews();
		boolean hasTopNotice = false;
		boolean isUnitBeansEmpty = true;
		// Counts only the units handed to addUnit, including those it drops for empty contents, so
		// the indexes of the shown views can have gaps.
		int index = 0;
		for (UnitBean unit : mUnits) {
			// only the first notice unit (type 14 or 15) is shown
			boolean isTopNotice = unit.type == 14
					|| unit.type == 15;
			if (!hasTopNotice && isTopNotice) {
				hasTopNotice = true;
			} else if (hasTopNotice && isTopNotice) {
				continue;
			}
			if (unit != null && unit.contents != null
					&& !unit.contents.isEmpty()) {
				isUnitBeansEmpty = false;
			}
			addUnit(unit, index++);
		}
		// Set only when no kept unit has contents; for example, three units that all have empty
		// contents leave the no_result background.
		if (isUnitBeansEmpty) {
			setBackgroundResource(R.drawable.no_result);
		}
	}

	private void addUnit(final UnitBean unit, int index) {
		if (unit.contents != null && !unit.contents.isEmpty()) {
			checkHasMore(unit);
			// Tapping "more" opens the user's favorites screen filtered by this unit's content
			// type.
			unit.moreClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					UserFavHomeActivity.launch(mContext, mUserBean,
							unit.contentMetaInfo.type);

				}
			};
			View unitView = UnitBean.getMetaInfo().createHomeItemView(
					mInflater, index, unit);
			ItemViewHolder<UnitBean> viewHolder = UnitBean.getMetaInfo()
					.createHomeItemViewHolder(unitView, index, unit);
			viewHolder.updateView(mContext, index, unit);
			unitView.findViewById(R.id.unit_grid).setBackgroundDrawable(null);
			mUnitList.addView(unitView);
		}
	}

	/**
	 * Types 1, 2 and 3 need at least 6 items and type 4 needs at least 3; for example, type 4 with
	 * 3 items gets true, type 2 with 5 gets false, and any other type is always false.
	 */
	private void checkHasMore(UnitBean unit) {
		boolean contentHasMore = unit.contents.size() >= 6;
		if (unit.type == 1 && contentHasMore) {
			unit.hasMore = true;
		} else if (unit.type == 2 && contentHasMore) {
			unit.hasMore = true;
		} else if (unit.type == 3 && contentHasMore) {
			unit.hasMore = true;
		} else if (unit.type == 4
				&& unit.contents.size() >= 3) {
			unit.hasMore = true;
		} else {
			unit.hasMore = false;
		}
	}

	private boolean mRequesting = false;

	private void requestUnits() {
		LogUtil.i(this, "requestUnits", "mRequesting=" + mRequesting
				+ ", units=" + mUnits.size());
		// Skips the call while a request is in flight or units are already loaded, so repeated
		// switch-ins and retries don't fetch twice.
		if (!mRequesting && mUnits.isEmpty()) {
			mRequesting = true;
			RequestParams params = new RequestParams();
			params.put("action", "favor");
			LogUtil.i(this, "requestUnits", "url:" + mRequestURL);
			HttpClientSingleton
					.getInstance()
					.get(mContext, mRequestURL, params,
							new JsonHttpResponseHandler<List<UnitBean>>() {
								@Override
								public void onFinish() {
									super.onFinish();
									// Clears the in-flight flag when the request ends, so a later
									// retry can go through.
									mRequesting = false;
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, String responseString,
										List<UnitBean> response) {
									LogUtil.i(AnotherFavorHomePage.this,
											"onSuccess", "response.size()="
													+ response.size());
									// When idle, appends the units and rebuilds at once; otherwise
									// it stashes them, replacing any earlier stash, for
									// onScrollIDLE.
									if (mIsScrollIdle) {
										mUnits.addAll(response);
										resetView();
									} else {
										mRequestDatas = response;
									}
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										String errorResponse,
										List<UnitBean> list) {
									throwable.printStackTrace();

									// Moves the loading view to its failed state, which holds the
									// retry button wired in initLoadingView.
									LoadingViewManager.resetLoadingState(
											mLoadingView,
											LoadingViewManager.RequestResultType.Failed);
								}

								@Override
								protected List<UnitBean> parseResponse(
										String source) throws Throwable {
									LogUtil.i("OtherStoreHomePage",
											"parseResponse -- ");
									// Reads the unit list from the "res" and "favor" fields of the
									// JSON body.
									return UnitBean
											.getMetaInfo()
											.getItemListFromJson(
													source,
													"res",
													"favor");
								}

								@Override
								public boolean isCache() {
									return true;
								}
							});
		}
	}

	private UserScrollView userScrollView;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Looks up the UserScrollView three parents up on the first touch and caches it; the cast
		// throws ClassCastException if that ancestor is of another type.
		if (userScrollView == null) {
			userScrollView = (UserScrollView) getParent().getParent()
					.getParent();
		}
		// At the top, lets the parent intercept touches again while telling this view's own
		// ancestors chain not to intercept.
		if (atTop()) {
			getParent().requestDisallowInterceptTouchEvent(false);
			requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onAttachPager(ViewPager pager) {
		int currentIndex = pager.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex
				+ ", currentIndex=" + currentIndex);
		// Only the page the pager is currently showing starts loading on attach.
		if (currentIndex == mPageIndex) {
			requestUnits();
		}
	}

	private boolean mIsScrollIdle = true;
	private List<UnitBean> mRequestDatas = null;

	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE");
		mIsScrollIdle = true;
		// Applies a response that arrived while the page was moving, then drops the stash so it is
		// not applied twice.
		if (mRequestDatas != null) {
			mUnits.addAll(mRequestDatas);
			resetView();
			mRequestDatas = null;
		}
	}

	@Override
	public void onScrollTop() {
		LogUtil.i(this, "onScrollTop");
		smoothScrollTo(0, 0);
	}

	@Override
	public void onSwitchIn(int oldIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
		// Marks the page as not idle, so a response that lands during the page switch is deferred
		// until onScrollIDLE.
		mIsScrollIdle = false;
		requestUnits();
	}

	@Override
	public void onSwitchOut(int newIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
		mIsScrollIdle = false;
	}

	public boolean atTop() {
		return getScrollY() <= 0;
	}

	@Override
	public String[] getURLs() {
		// Returns the class's simple name as this page's single identifier.
		return new String[] { tag };
	}
}
