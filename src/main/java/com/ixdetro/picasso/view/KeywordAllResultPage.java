/*
 * A scrolling tab page that lists search result units for the keyword supplied by its keyword
 * listener. requestUnits redraws units already held, or else copies a preloaded response passed
 * through the bundle, or else fetches from the server behind a loading view, allowing one request
 * at a time. Results that arrive while the pager is not idle wait in mRequestDatas until
 * onScrollIDLE merges them. onSwitchIn drops all content when the listener's keyword differs from
 * the last one seen, then requests again if no unit has contents. The listener must be set before
 * any request, because the URL and the more-button tags read its keyword.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.KeywordPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.Header;

public class KeywordAllResultPage extends ScrollView implements INavPage,
		IKeywordPage {

	private static final String TAG = KeywordAllResultPage.class.getSimpleName();
	
	private LinearLayout mUnitList;

	private LayoutInflater mInflater;
	/**
	 * Read from the bundle key "PageIndex" with a default of -1, which matches no pager index, so
	 * onAttachPager then never starts a request.
	 */
	private int mPageIndex;
	/**
	 * Preloaded units from the factory; clearAllContent nulls this so the next requestUnits goes
	 * to the network.
	 */
	private List<UnitBean> mResponse;
	
	/**
	 * Units currently drawn; resetView rebuilds the whole list from this.
	 */
	private List<UnitBean> mUnits = new ArrayList<UnitBean>();
	/**
	 * Blocks a second network request while one is in flight; cleared in onFinish.
	 */
	private boolean mRequesting = false;
	// Results that arrived while the pager was scrolling; shown once it is idle
	private List<UnitBean> mRequestDatas = null;
	/**
	 * False from a page switch until the pager reports idle; while false, network results are
	 * deferred.
	 */
	private boolean mIsScrollIdle = true;

	protected KeywordPage.KeywordListener mKeywordListener;

	private View mLoadingView;

	public KeywordAllResultPage(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = LayoutInflater.from(context);
	}

	/**
	 * The layout's root must be this class for the cast to hold.
	 */
	public static KeywordAllResultPage newPage(Context context, Bundle bundle) {
		KeywordAllResultPage page = (KeywordAllResultPage) LayoutInflater.from(
				context).inflate(R.layout.keyword_all_rs_page, null);
		if (page != null) {
			page.initView(bundle);
		}
		return page;
	}

	public static View newTab(Context ctx) {
		View rootView = LayoutInflater.from(ctx).inflate(
				R.layout.nav_tab, null);

		rootView.findViewById(
				R.id.tab_selected_v).setBackgroundResource(
				R.drawable.selector_tab_home);
		TextView tabNameTv = (TextView) rootView
				.findViewById(R.id.tab_name);
		tabNameTv.setText(R.string.all_search_result);
		
		tabNameTv.setTextColor(ctx.getResources().getColorStateList(
				R.color.selector_home_tab_text));

		return rootView;
	}

	public static PageWithTabFactory getFactory(final ArrayList<UnitBean> response,
			KeywordPage.KeywordListener listener1) {
		// Fails fast on a null listener, since requests and item tags call getKeyword on it.
		Assert.assertEquals(listener1 == null, false);
		final KeywordPage.KeywordListener listener = listener1;
		LogUtil.i(TAG, "response = " + response);
		return new PageWithTabFactory() {
			@Override
			public View createPage(Context ctx, Bundle bundle) {
				// Callers may pass null, so a fresh bundle is made to carry the response under the
				// key initView reads.
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.putSerializable("Response", response);
				KeywordAllResultPage page = KeywordAllResultPage.newPage(ctx,
						bundle);
				page.setKeywordListener(listener);
				return page;
			}

			@Override
			public View createTab(Context ctx) {
				return KeywordAllResultPage.newTab(ctx);
			}
		};

	}

	@SuppressWarnings("unchecked")
	private void initView(Bundle bundle) {
		mResponse = (ArrayList<UnitBean>) bundle.getSerializable("Response");

		mUnitList = (LinearLayout) findViewById(R.id.unit_list);
		mPageIndex = bundle.getInt("PageIndex", -1);
	}

	/**
	 * The loading view is created once and reused. Its retry button returns it to the loading
	 * state and requests again. The network button retries only when a connection exists,
	 * otherwise it opens system settings.
	 */
	private void addLoadingView() {
		if (mLoadingView == null) {
			mLoadingView = LoadingViewManager
					.createLoadingView(getContext());
			mLoadingView.findViewById(R.id.loading_failed_try)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LoadingViewManager.resetLoadingState(
									mLoadingView,
									LoadingViewManager.RequestResultType.Loading);

							requestUnits();
						}
					});
			mLoadingView.findViewById(R.id.network_disconnection_btn)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (NetUtil.hasConnection(getContext())) {
								LoadingViewManager.resetLoadingState(
										mLoadingView,
										LoadingViewManager.RequestResultType.Loading);
								requestUnits();
							} else {
								Intent intent = new Intent(
										Settings.ACTION_SETTINGS);
								getContext().startActivity(intent);
							}

						}
					});
		}
		
		// Removing first keeps addView from failing on a child that already has a parent, and
		// moves the view to the end of the list.
		mUnitList.removeView(mLoadingView);
		mUnitList.addView(mLoadingView);
	}

	public void setKeywordListener(KeywordPage.KeywordListener listener) {
		mKeywordListener = listener;
	}

	public void onAttachPager(ViewPager pager) {
		final int currentIndex = pager.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex + ", currentIndex="
				+ currentIndex);
		// Only the page that is currently shown requests on attach.
		if (currentIndex == mPageIndex) {
			requestUnits();
		}
	}

	/**
	 * Appends deferred results before redrawing. With none pending, it still redraws any held
	 * units.
	 */
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE");
		mIsScrollIdle = true;
		if (mRequestDatas != null) {
			mUnits.addAll(mRequestDatas);
			resetView(mUnits);
			mRequestDatas = null;
		} else if (!mUnits.isEmpty()) {
			resetView(mUnits);
		}
	}

	public void onScrollTop() {
		LogUtil.i(this, "onScrollTop");
		smoothScrollTo(0, 0);
	}

	public void onSwitchIn(int oldIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
		// Marks the page non-idle so results landing mid-swipe are held until onScrollIDLE.
		mIsScrollIdle = false;
		keywordChangeed();
		// If mUnits holds only units without contents, requestUnits just redraws them, because it
		// tests isEmpty, not contents.
		if (UnitRealEmpty(mUnits)) {
			requestUnits();
		}
	}

	public void onSwitchOut(int newIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
		mIsScrollIdle = false;
	}

	@SuppressWarnings("unchecked")
	private void addUnit(UnitBean unit, int pos) {
		// Units with no contents get no view. Positions still count them, because resetView
		// increments pos for every unit.
		if (!unit.contents.isEmpty()) {
			unit.hasMore = true;
			View view = UnitBean.getMetaInfo().createSearchAllItemView(
					mInflater, pos, unit);
			ItemViewHolder<UnitBean> itemViewHolder = UnitBean.getMetaInfo()
					.createSearchAllItemViewHolder(view, pos, unit);
			itemViewHolder.updateView(getContext(), pos, unit);
			mUnitList.addView(view);
			// Only for content type 8, the unit's more button is tagged with the current keyword.
			if (unit.contentMetaInfo.type == 8) {
				view = view.findViewById(R.id.unit_more);
				view.setTag(mKeywordListener.getKeyword());
			}
		}
	}

	/**
	 * True for a null or empty list, or when every unit has empty contents. For example, units
	 * holding 0 and 3 contents give false at the second unit.
	 */
	private boolean UnitRealEmpty(List<UnitBean> units) {
		if (units == null || units.size() == 0) {
			return true;
		}
		boolean unitIsempty = true;
		for (UnitBean item : units) {
			if(!item.contents.isEmpty()){
				unitIsempty = false;
				break;
			}
		}
		return unitIsempty;
	}

	private void requestUnits() {
		LogUtil.i(this, "requestUnits", "mRequesting=" + mRequesting + ", units=" + mUnits.size());

		// Held units win over the preloaded response, and both win over a network fetch.
		if (!mUnits.isEmpty()) {
			resetView(mUnits);
		} else if (mResponse != null && mResponse.size() > 0) {
				mUnits.removeAll(mUnits);
				mUnits.addAll(mResponse);
				LogUtil.e(this, "unit size", "size=" + mUnits.size());
				if (mUnits == null || mUnits.size() == 0) {
					setNoResultBackground();
				} else {
					// The no-result drawable appears only when no unit has contents. Otherwise the
					// background is cleared.
					if (UnitRealEmpty(mUnits)) {
						setNoResultBackground();
					} else {
						setBackgroundDrawable(null);
					}
				}
				
				resetView(mUnits);
		} else {
			if (!mRequesting) {
				addLoadingView();
				mRequesting = true;
				// The URL carries the listener's keyword, with the channel appended as a query
				// parameter.
				final String url = UrlUtil.getKeywordAllItemListUrl(
						mKeywordListener.getKeyword(), getContext())
						+ "&channel=" + CtxUtil.getUmengChannel(getContext());

				HttpClientSingleton.getInstance().get(getContext(),
						url, null,
						new JsonHttpResponseHandler<List<UnitBean>>() {

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Clearing the flag here lets a later call request again after
                                // either success or failure.
                                mRequesting = false;
                            }

                            @Override
							public void onSuccess(int statusCode,
									Header[] headers, String rawJsonResponse,
									List<UnitBean> response) {
								LogUtil.i(KeywordAllResultPage.this, "onSuccess",
										"response.size()=" + response.size());
								if (response == null || response.size() == 0) {
									setNoResultBackground();
								} else {
									if (UnitRealEmpty(response)) {
										setNoResultBackground();
									} else {
										setBackgroundDrawable(null);
									}
								}

								// When the pager is idle, results are appended and drawn now.
								// Otherwise they replace any pending batch until onScrollIDLE.
								if (mIsScrollIdle) {
									mUnits.addAll(response);
									resetView(mUnits);
								} else {
									mRequestDatas = response;
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable e,
									String rawJsonData,
									List<UnitBean> errorResponse) {
								e.printStackTrace();
								// The failed state shows the retry button wired in addLoadingView.
								LoadingViewManager.resetLoadingState(
										mLoadingView,
										LoadingViewManager.RequestResultType.Failed);
								// Any exception from the analytics report is caught here so it
								// does not escape the callback.
								try {
									AnalysisUtil.AnalysisHttpException(
									getContext(), "json_error", url, statusCode, e
											.getClass().getName());
								} catch (Exception e1) {
									e1.printStackTrace();
								}
							}

							@Override
					protected List<UnitBean> parseResponse(
							String responseBody) throws Throwable {
						LogUtil.i("HomePage", "parseResponse -- ");
						// Builds the unit list from the body through UnitBean's meta info, passing
						// "res" and "search".
						List<UnitBean> list = UnitBean.getMetaInfo().getItemListFromJson(
								responseBody, "res", "search");

						return list;
					}

							@Override
							public boolean isCache() {
								return true;
							}
						});
			}
		}
	}

	private void resetView(List<UnitBean> units) {
		// This also detaches the loading view, so a successful redraw hides it.
		mUnitList.removeAllViews();
		int pos = 0;
		for (UnitBean unit : units) {
			addUnit(unit, pos++);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops shared playback when the page leaves the window.
		MPlayerManager.stopPlayer();
		super.onDetachedFromWindow();
	}

	/**
	 * Afterwards mResponse is null and mUnits is empty, so the next requestUnits goes to the
	 * network.
	 */
	public void clearAllContent() {
		mResponse = null;
		mUnits.removeAll(mUnits);
		mUnitList.removeAllViews();
		setPadding(0, 0, 0, 0);
	}

	/**
	 * The keyword seen on the last switch-in. It is null before the first one, so the first
	 * switch-in never clears content.
	 */
	private String mKeyword;

	/**
	 * Example: with "cat" stored and the listener now returning "dog", content is cleared, true is
	 * returned and "dog" is stored.
	 */
	public boolean keywordChangeed() {
		boolean rs = false;
		if (mKeyword != null && !mKeyword.equals(mKeywordListener.getKeyword())) {
			clearAllContent();
			rs = true;
		}
		mKeyword = mKeywordListener.getKeyword();

		return rs;
	}

	/**
	 * Clears and then requests at once. With nothing held, this fetches from the server unless a
	 * request is already in flight.
	 */
	public void notifyKeywordChanged() {
		clearAllContent();
		requestUnits();
	}
	
	public String[] getURLs() {
		return new String[]{TAG};
	}

    /**
     * If setting the drawable throws, a short toast reports no content instead.
     */
    private void setNoResultBackground() {
        try {
            setBackgroundResource(R.drawable.no_result);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.local_no_content,  Toast.LENGTH_SHORT).show();
        }
    }

}
