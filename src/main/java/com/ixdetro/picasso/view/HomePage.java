/*
 * Shows the home tab as a vertical scroll of a banner pager followed by content units loaded from
 * the "homepage" URL. The host pager calls onAttachPager or onSwitchIn, and either one starts
 * requestUnits. The response fills the banner adapter and the alert, then returns the unit list.
 * onSuccess either rebuilds the layout through resetView or keeps the list in mRequestDatas until
 * onScrollIDLE applies it. resetView prunes the upgrade unit, adds the banner, a static nav unit
 * and each server unit (placing the home ad into wallpaper units), then may show a warning popup.
 * fling starts a runnable that samples the scroll position every 100 ms to report when the fling
 * has stopped.
 */
package com.ixdetro.picasso.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetro.analysis.AnalysisNameInterface;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.adapter.common.BannerPagerAdapter;
import com.ixdetro.picasso.model.bean.AlertBean;
import com.ixdetro.picasso.model.bean.BannerBean;
import com.ixdetro.picasso.model.bean.GreenhornBean;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.model.bean.UnitBean;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.model.manager.MPlayerManager;
import com.ixdetro.picasso.model.manager.PopupWindowManager;
import com.ixdetro.picasso.task.common.ApkDownloadDialogNoticeTask;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.NetworkAnalysisUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.common.BannerViewPage;
import com.ixdetro.picasso.view.common.PageWithTabFactory;
import com.ixdetro.picasso.view.nav.StaticDatasUtil;
import com.ixdetro.picasso.view.ringtone.RtItem;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * The constructor casts its Context to HomeActivity, so this view can only be inflated from that
 * activity.
 */
public class HomePage extends ScrollView implements INavPage, AnalysisNameInterface, MainFragment.onBackHomePageListener, IRefreshPage {
	public static final String TAG = HomePage.class
			.getSimpleName();

	/**
	 * Created on the first getFactory call and then shared by every caller.
	 */
	private static PageWithTabFactory sFactory;
	
	private HomeActivity mActivity;
	private LayoutInflater mInflater;
	private LinearLayout mUnitList;
	private View mLoadingView;
	private BannerViewPage mBannerPager;
	
	/**
	 * Position of this page in the parent ViewPager, read from the "PageIndex" bundle key; -1 when
	 * the key is absent, which never matches a real item.
	 */
	private int mPageIndex;

	/**
	 * Units currently shown; requestUnits skips the network call while this list is non-empty, so
	 * refreshData clears it first.
	 */
	private List<UnitBean> mUnits = new ArrayList<UnitBean>();
	/**
	 * The same list object is handed to both the adapter and the banner pager, so items the
	 * adapter adds are seen by both.
	 */
	private ArrayList<BannerBean> mBanners = new ArrayList<BannerBean>();
	
	private BannerPagerAdapter mBannerAdapter;
	/**
	 * True from the start of requestUnits until the response handler's onFinish, so overlapping
	 * calls return early instead of issuing a second request.
	 */
	private boolean mRequesting = false;

	// 记录延迟请求来的数据，防止当前页面正在播放动画时，数据刷新导致卡顿
	private List<UnitBean> mRequestDatas = null;

	/**
	 * Cleared by onSwitchIn and onSwitchOut and set again by onScrollIDLE; while false, onSuccess
	 * stores the response instead of rebuilding views.
	 */
	private boolean mIsScrollIdle = true;

	private int mDownY;
	private int mLastY;
	private int mTouchSlop;

	/**
	 * Replaced on every parsed response; its msg drives the warning popup in resetView.
	 */
	private AlertBean mAlertBean;
	/**
	 * Last scrollY sampled by mScrollChecker, compared with the next sample to detect that
	 * scrolling has stopped.
	 */
	private int mPreviousPosition;
	
	/**
	 * Captured only once, from whichever wallpaper unit first has its ad slot replaced, and put
	 * back into that slot whenever no usable ad is available.
	 */
	private WpBean mBackUpBean;
	
	/**
	 * Interval in milliseconds between scroll-position samples after a fling.
	 */
	private static final int DELAY_MILLIS = 100;
	
	public HomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (HomeActivity) context;
		mInflater = LayoutInflater.from(context);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		// Registers this page so the activity can call onBack when returning home.
		mActivity.setBackHomePageListener(this);
		
		
		
		//判断滚动是否已经停止
		  mScrollChecker = new Runnable() {
		  	public void run() {
		  		// Two equal samples mean the position has settled: for example 300 then 300
		  		// reports a stop, while 300 then 420 stores 420 and checks again 100 ms later.
		  		int position = getScrollY();
		  		if (mPreviousPosition - position == 0) {
		  			myOnScrollListener.onScrollStopped();
		  			// 移除消息
		  			removeCallbacks(mScrollChecker);
		  		} else {
		  			mPreviousPosition = getScrollY();
		  			postDelayed(mScrollChecker, DELAY_MILLIS);
		  		}
		  	}
		  };
		// Only tracks whether a drag is in progress; returning false leaves the event for the
		// ScrollView's own handling.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int actionType = event.getAction();
				switch (actionType) {
				case MotionEvent.ACTION_MOVE:
					if (moveHasStarted == false) {
						moveHasStarted = true;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					moveHasStarted = false;
					break;
				default:
					break;
				}
				return false;
			}

		});

		// Keeps flingStarted in step with the fling: fling sets it through onScrollStarted, and
		// mScrollChecker clears it through onScrollStopped.
		this.setOnScrollListener(new MyOnScrollListener() {

			@Override
			public void onScrollStarted() {
				flingStarted = true;
				moveHasStarted = false;
			}

			@Override
			public void onScrollStopped() {
				flingStarted = false;
			}
		});

	}
	/**
	 * True from the first ACTION_MOVE until ACTION_UP or ACTION_CANCEL, and also cleared when a
	 * fling starts.
	 */
	private boolean moveHasStarted = false;
	private boolean flingStarted = false;
	private  Runnable mScrollChecker;
	/**
	 * The home_page layout root must be a HomePage for the cast to work, and bundle must be
	 * non-null because initView reads it.
	 */
	public static HomePage newPage(Context context, Bundle bundle) {
		HomePage view = (HomePage) LayoutInflater.from(context).inflate(
				R.layout.home_page, null);
		if (view != null) {
			view.initView(bundle);
		}
		return view;
	}

	/**
	 * Builds the bottom navigation tab with the home icon and label.
	 */
	public static View newTab(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.main_nav_tab,
				null);

		((ImageView) view.findViewById(R.id.tab_icon))
				.setImageResource(R.drawable.selector_nav_home);
		TextView textView = (TextView) view.findViewById(R.id.tab_name);
		textView.setText(R.string.home);
		textView.setTextColor(context.getResources().getColorStateList(
				R.color.selector_home_tab_text));
		return view;
	}

	// 返回首页的中Tab
	public static View createRecommendTab(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.nav_tab, null);

		view.findViewById(R.id.tab_selected_v).setBackgroundResource(
				R.drawable.selector_tab_home);
		TextView textView = (TextView) view.findViewById(R.id.tab_name);
		textView.setText(R.string.recommend);
		textView.setTextColor(context.getResources().getColorStateList(
				R.color.selector_tab_name_text));
		// Bottom padding of 3 dp, converted to pixels for the current screen density.
		textView.setPadding(0, 0, 0, DeviceUtil.dip2px(context, 3));
		textView.setBackgroundResource(R.color.bg_head);

		return view;
	}

	/**
	 * The factory pairs newPage with createRecommendTab, not with newTab.
	 */
	public static PageWithTabFactory getFactory() {
		if (sFactory == null) {
			sFactory = new PageWithTabFactory() {

				@Override
				public View createPage(Context context, Bundle bundle) {
					return HomePage.newPage(context, bundle);
				}

				@Override
				public View createTab(Context context) {
					return HomePage.createRecommendTab(context);
				}
			};
		}
		return sFactory;
	}

	/**
	 * Called once from newPage. It puts the loading view first and the banner pager after it;
	 * resetView later removes the loading view when it clears the list.
	 */
	private void initView(Bundle bundle) {
		mUnitList = (LinearLayout) findViewById(R.id.unit_list);

		// The loading view and its two click handlers are built once and reused by refreshData.
		if (mLoadingView == null) {
			mLoadingView = LoadingViewManager.createLoadingView(mActivity);
			mLoadingView.findViewById(R.id.loading_failed_try)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LoadingViewManager.resetLoadingState(mLoadingView,
									LoadingViewManager.RequestResultType.Loading);
							requestUnits();
						}

					});
			// 网络异常的重新加载按钮
			mLoadingView.findViewById(R.id.network_disconnection_btn)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// With a connection, retries the same way as the failed-load button;
							// without one, it opens system settings, and if that activity cannot
							// start, a toast is shown and the exception is logged.
							if (NetUtil.hasConnection(mActivity)) {
								LoadingViewManager
										.resetLoadingState(
												mLoadingView,
												LoadingViewManager.RequestResultType.Loading);
								requestUnits();
							} else {
								try {
									 Intent intent = new Intent(
										Settings.ACTION_SETTINGS);
									 mActivity.startActivity(intent);
								} catch (Exception e) {
									ToastUtil.showToast(mActivity, R.string.op_failed);
									e.printStackTrace();
									CrashlyticsUtil.logException(e);
								}
							}
						}
					});
		}
		mUnitList.addView(mLoadingView);

		mPageIndex = bundle.getInt("PageIndex", -1);

		mBannerPager = (BannerViewPage) mInflater.inflate(
				R.layout.banner_viewpage, null);
		// The adapter reports its new item count after parseResponse adds banners, and the
		// callback passes that count to the pager.
		mBannerAdapter = new BannerPagerAdapter(mActivity,
				mBanners);
		mBannerAdapter
				.setDataChangedListener(new BannerPagerAdapter.NotifyDataChangedListener() {

					@Override
					public void dataChanged(int count) {
						mBannerPager.setCount(count);
					}
				});
		mBannerPager.setAdapter(mBannerAdapter);
		mBannerPager.setBanners(mBanners);
		// The TAG marks the banner pager view.
		mBannerPager.setTag(TAG);
		mUnitList.addView(mBannerPager);

	}

	/**
	 * Fetches only when this page is the pager's current item; for example, mPageIndex 0 with
	 * current item 0 requests, while current item 2 does nothing.
	 */
	@Override
	public void onAttachPager(ViewPager parent) {
		int currentIndex = parent.getCurrentItem();
		LogUtil.i(this, "onAttachPager", "mPageIndex=" + mPageIndex
				+ ", currentIndex=" + currentIndex);
		if (currentIndex == mPageIndex) {
			requestUnits();
		}
	}

	@Override
	public void onScrollIDLE() {
		LogUtil.i(this, "onScrollIDLE");
		mIsScrollIdle = true;
		// A response deferred by onSuccess is applied now by replacing mUnits' contents; otherwise
		// existing units are rebuilt, which also re-runs the ad placement.
		if (mRequestDatas != null) {
			mUnits.removeAll(mUnits);
			mUnits.addAll(mRequestDatas);
			resetView(mUnits);
			mRequestDatas = null;
		} else if (!mUnits.isEmpty()) {
			// TODO 滑出去再滑回来的时候检查广告
			resetView(mUnits);
		}
	}

	@Override
	public void onScrollTop() {
		LogUtil.i(this, "onScrollTop");
		// Animates back to the top of the content.
		smoothScrollTo(0, 0);
	}

	// 斗切到本页面
	@Override
	public void onSwitchIn(int oldIndex) {
		LogUtil.i(this, "onSwitchIn", "oldIndex=" + oldIndex);
		// Marks the page as not idle so that a response arriving during the switch animation is
		// deferred until onScrollIDLE.
		mIsScrollIdle = false;		
		if (mUnits.isEmpty()) {
			requestUnits();
		}
	}

	// 从本页面切走
	@Override
	public void onSwitchOut(int newIndex) {
		LogUtil.i(this, "onSwitchOut", "newIndex=" + newIndex);
		mIsScrollIdle = false;
		// Pauses playback started on this page and resets the last played ringtone item so it does
		// not stay marked as playing after leaving.
		if (MPlayerManager.getPlayer().isPlaying()) {
			MPlayerManager.pausePlayer();
		}

		RtItem.resetLastPlayRtItem();
	}

	/**
	 * Units with no contents add no view, but resetView still advances the index for them. Every
	 * shown unit has hasMore forced to true before its view and holder are created and bound
	 * through the unit meta info.
	 */
	private void addUnit(UnitBean unit, int position) {
		if (!unit.contents.isEmpty()) {
			metaAdToHomePage(unit);
			unit.hasMore = true;

			View itemView = UnitBean.getMetaInfo().createHomeItemView(mInflater,
					position, unit);
			ItemViewHolder<UnitBean> itemViewHolder = UnitBean.getMetaInfo().createHomeItemViewHolder(itemView,
					position, unit);
			itemViewHolder.updateView(mActivity, position, unit);
			mUnitList.addView(itemView);
		}
	}

	/**
	 * Only affects units whose contents are wallpapers. When the ad position fits (pos + 1 <=
	 * size, e.g. pos 3 needs at least 4 items), the item at pos is replaced by an ad WpBean whose
	 * id, image, thumb and wp all use the ad image URL, and the exposure is reported. Without an
	 * ad image, the backed-up wallpaper is put back into that slot.
	 */
	private void metaAdToHomePage(UnitBean unit) {
		if (unit.contentMetaInfo == WpBean.getMetaInfo()) {
			if (unit != null) {
				LogUtil.i(TAG, "addUnit content is wpbean ");
				int pos = AdUtil.getYdAdPosition();
				if(pos + 1 <= unit.contents.size()){
					AdParseBean homeAd = null;
					homeAd = AdManager.getHomeAd(getContext());
					if (homeAd != null && !TextUtils.isEmpty(homeAd.getContentImgURL())) {
						LogUtil.i(TAG, "addUnit content is wpbean ");
						if(mBackUpBean == null){
							mBackUpBean = (WpBean) unit.contents.get(pos);
						}
						WpBean wpbean = new WpBean();
						wpbean.id = homeAd.getContentImgURL();
						wpbean.isAd = true;
						wpbean.imageURL = homeAd.getContentImgURL();
						wpbean.thumbURL = homeAd.getContentImgURL();
						wpbean.wp = homeAd.getContentImgURL();
						LogUtil.i(TAG,"main image = "+homeAd.getContentImgURL());
						unit.contents.set(pos,wpbean);
						homeAd.onExposured(this);
					} else {
						LogUtil.i(TAG, "home ad is null or imageurl is null");
						if(mBackUpBean != null){
							unit.contents.set(pos, mBackUpBean);
						}
					}
				}
			}
		}
	}

	@Override
	public void refreshData() {
		// Clearing mUnits before requestUnits is required, since a non-empty list makes
		// requestUnits return without fetching.
		mUnits.clear();
		mUnitList.removeAllViews();
		mUnitList.addView(mLoadingView);
		LoadingViewManager.resetLoadingState(mLoadingView,
				LoadingViewManager.RequestResultType.Loading);
		requestUnits();
	}

	private void requestUnits() {
		LogUtil.i(this, "requestUnits", "mRequesting=" + mRequesting
				+ ", units=" + mUnits.size());
		// For example, with 5 units already shown or a request in flight, nothing is sent.
		if (mRequesting || !mUnits.isEmpty()) {
			return;
		}
		mRequesting = true;

		String path = "homepage";
		final String url = UrlUtil.getMainPageUrl(path);

		HttpClientSingleton.getInstance().get(mActivity, url,
				new JsonHttpResponseHandler<List<UnitBean>>() {

					@Override
					public void onFinish() {
						super.onFinish();
						// Clearing the flag here lets the next requestUnits call send a new
						// request.
						mRequesting = false;
						NetworkAnalysisUtil.IS_FIRST_SERVICE_EXCEPTION = false;
					}

					@Override
					protected List<UnitBean> parseResponse(String responseBody)
							throws Throwable {
						LogUtil.i("HomePage", "parseResponse -- ");
						// The same body is parsed three times: banners go into the adapter, the
						// alert into mAlertBean, and the units from the "res" / "homepage" entries
						// are returned to onSuccess.
						mBannerAdapter.clearItems();
						mBannerAdapter
								.addItems(BannerBean.getMetaInfo().getItemListFromJson(responseBody));

						mAlertBean = (AlertBean) AlertBean.getMetaInfo()
								.getItemFromJson(responseBody);
						return UnitBean.getMetaInfo().getItemListFromJson(responseBody, "res",
								"homepage");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawResponse, List<UnitBean> response) {
						LogUtil.i(HomePage.this, "onSuccess",
								"response.size()=" + response.size());
						// 防止当前页面正在动画时，布局被重置，导致卡顿
						if (!mIsScrollIdle || mActivity.isGuideShow()) {
							// The list is cleared but mUnits keeps its old contents until
							// onScrollIDLE swaps in the stored response.
							mRequestDatas = response;
							if (mUnitList != null) {
								mUnitList.removeAllViews();
							}
						} else {
							LogUtil.i("HomePage", "init homepage");
							// removeAll with the list itself empties it before the new units are
							// added.
							mUnits.removeAll(mUnits);
							mUnits.addAll(response);
							resetView(mUnits);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							List<UnitBean> errorResponse) {
						throwable.printStackTrace();
						// Switches the loading view to its failed state so the retry buttons
						// become usable.
						LoadingViewManager.resetLoadingState(mLoadingView,
								LoadingViewManager.RequestResultType.Failed);
						try {
							// 首页加载出现错误的时候要调用一下接口
							if (!NetworkAnalysisUtil.serviceNetworkExcetion(
									mActivity, url, statusCode, throwable
											.getClass().getName())) {
								AnalysisUtil.AnalysisHttpException(mActivity,
										"json_error", url, statusCode,
										throwable.getClass().getName());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public boolean isCache() {
						// Asks the handler to allow cached responses.
						return true;
					}

				});
	}

	// 检测最新版本允升级到联网数据
	private void resetView(List<UnitBean> units) {
		// 重新加载前，先判断是否有新版本需要更新

		mUnitList.removeAllViews();

		// Runs before the units are added because it may remove the upgrade unit from mUnits,
		// which is the same list this method iterates.
		checkNewVersion();

		mUnitList.addView(mBannerPager);

		int index = 0;

		// The static nav unit always takes index 0, so server units are numbered from 1.
		addUnit(StaticDatasUtil.createNavResBean(), index++);
		for (UnitBean unit : units) {
			addUnit(unit, index++);
		}

		String alertString = mAlertBean == null ? null : mAlertBean.msg;
		String showNoticeKey = "show_warn_notice";
		// The popup needs the "show_warn_notice" preference (true by default) and a non-blank
		// alert message; any previous popup is closed first so only one stays open.
		boolean isShowNotice = PrefUtil.getBoolean(mActivity, showNoticeKey, true);
		if (isShowNotice && alertString != null
				&& !TextUtils.isEmpty(alertString.trim())) {
			PopupWindowManager.closeWarnNoticePopwindow(mActivity.noticePopWindow);
			mActivity.noticePopWindow = PopupWindowManager.showWarnNoticePopwindow(mActivity,
					this, alertString);
		}
	}

	/**
	 * 检查是否需要加入新手指南
	 * 
	 * @return
	 */
	private boolean checkGreenhorn() {
		// Returns true unless the "cancel_greenhorn_key" preference has been set.
		boolean greenhornCancel = PrefUtil.getBoolean(getContext(),
				"cancel_greenhorn_key", false);
		boolean isShowGreenhorn = !greenhornCancel;
		return isShowGreenhorn;
	}

	private boolean addGreenhornBean() {
		boolean isShowGreenhorn = checkGreenhorn();
		// A type -1 unit at index 0 marks the guide entry. It is inserted when the guide is
		// enabled and missing, and removed when the guide is disabled. The return value tells
		// whether the guide is shown.
		boolean isContainsGreenhorn = (mUnits.size() > 0
				&& mUnits.get(0).type == -1 ? true : false);
		if (isShowGreenhorn) {
			if (!isContainsGreenhorn) {
				// 如果有缓存，提前加入新手指导
				GreenhornBean greenhornBean = new GreenhornBean();
				UnitBean unitBean = new UnitBean();
				unitBean.hasMore = false;
				unitBean.title = "";
				unitBean.type = -1;
				unitBean.contentMetaInfo = GreenhornBean.getMetaInfo();
				unitBean.contents.add(greenhornBean);
				mUnits.add(0, unitBean);
				isShowGreenhorn = true;
			} else {
				isShowGreenhorn = true;
			}
		} else {
			if (isContainsGreenhorn) {
				mUnits.remove(0);
			}
			isShowGreenhorn = false;
		}

		return isShowGreenhorn;
	}

	/**
	 * The button labelled cancel only dismisses the dialog; the update-now button starts an APK
	 * download from bean.url.
	 */
	private void forceUpdateClient(final UpgradeBean bean) {
		CustomAlertDialog.Builder ad = new CustomAlertDialog.Builder(mActivity);
		ad.setTitle(bean.title);
		ad.setMessage(bean.forceNotice);
		ad.setCancelable(true);
		ad.setNegativeButtonSelected(true);
		ad.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		ad.setNegativeButton(R.string.update_now,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApkDownloadDialogNoticeTask downloadTask = new ApkDownloadDialogNoticeTask(
								mActivity, bean.url, true, false, false, null);
						downloadTask.execute();
					}
				});

		ad.show();
	}

	/**
	 * Looks at the first unit of type 14 only. The unit is removed when it has no contents, when
	 * its code is not above the installed version code, or when the installed version is listed in
	 * forceVersions (in that case the forced dialog is shown). For example, installed 50, code 52
	 * and forceVersions [48, 50] show the dialog and drop the unit.
	 */
	private boolean checkNewVersion() {
		UnitBean upgradeUnitBean = null;
		if (mUnits.size() > 0) {
			for (UnitBean unitBean : mUnits) {
				if (unitBean.type == 14) {
					upgradeUnitBean = unitBean;
					break;
				}
			}

			if (upgradeUnitBean != null) {
				if (upgradeUnitBean.contents.size() > 0) {
					UpgradeBean upgradeBean = (UpgradeBean) upgradeUnitBean.contents
							.get(0);
					// 如果当前客户端版本高于升级版本，就不显示升级信息
					if (upgradeBean.code <= CtxUtil.getVersionCode(mActivity)) {
						mUnits.remove(upgradeUnitBean);
						upgradeUnitBean = null;
					} else {
						// 判断当前升级的版本号的升级框是强制升级还是普通升级
						boolean isForce = false;
						for (int f : upgradeBean.forceVersions) {
							if (CtxUtil.getVersionCode(mActivity) == f) {
								isForce = true;
								break;
							}
						}

						// 强制升级，弹出升级框并移除升级栏
						if (isForce) {
							forceUpdateClient(upgradeBean);
							mUnits.remove(upgradeUnitBean);
							upgradeUnitBean = null;
						}
					}
				} else {
					mUnits.remove(upgradeUnitBean);
					upgradeUnitBean = null;
				}
			}
		}

		// 判断升级栏
		if (upgradeUnitBean != null) {
			boolean isShow = false;
			long cancelTime = PrefUtil.getLong(getContext(),
					"cancel_upgrade_key", 0);
			long nowTime = System.currentTimeMillis();
			// 24小时考虑是否显示升级栏
			isShow = (nowTime - cancelTime) > (1000 * 60 * 60 * 24);

			if (!isShow) {
				mUnits.remove(upgradeUnitBean);
				upgradeUnitBean = null;
			}
		}

		return mUnits.contains(upgradeUnitBean);
	}

	private void addNewFeatureBean() {
	}

	@Override
	protected void onDetachedFromWindow() {

		// Stops playback when the page leaves the window.
		MPlayerManager.stopPlayer();
		super.onDetachedFromWindow();
	}

	@Override
	public String[] getURLs() {
		// The page is reported to analysis under its class name.
		return new String[] { TAG };
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The down position is recorded in dispatchTouchEvent so it is captured even when a
			// child view handles the touch.
			onTouchDown(ev);
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			onTouchMove(ev);
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void onTouchDown(MotionEvent ev) {
		mDownY = (int) ev.getRawY();
		// Integer.MIN_VALUE marks that no move past the slop has been seen since the last down.
		mLastY = Integer.MIN_VALUE;
	}

	private void onTouchMove(MotionEvent ev) {
		float y = ev.getRawY();
		float deltaY = y - mDownY;
		// Only movement beyond the touch slop from the down point counts; for example, with slop
		// 16 and down at 500, a move to 520 (delta 20) stores 520 in mLastY.
		if (Math.abs(deltaY) > mTouchSlop) {
			float dx;
			if (deltaY > 0) {
				dx = mTouchSlop;
			} else {
				dx = -mTouchSlop;
			}
			float dy = (mLastY == Integer.MIN_VALUE) ? dx - deltaY : mLastY - y;

			mLastY = (int) y;
		}
	}

	@Override
	public void onBack() {
		LogUtil.e(this, "onBack", "requestLayout");
		// Forces a new layout pass when the user returns to the home page.
		requestLayout();
	}
	@Override
	public void fling(int velocityY) { 
	    super.fling(velocityY); 
	    // Fling start is reported and scroll sampling begins only when a scroll listener has been
	    // set; the constructor always sets one.
	    if (myOnScrollListener != null) { 
	        myOnScrollListener.onScrollStarted(); 
	        post(mScrollChecker); 
	    } 
	}
	public interface MyOnScrollListener {
		/**
		 * Called when the ScrollView has stopped scrolling after a fling.
		 */
		public void onScrollStopped();

		/**
		 * Called when the ScrollView starts a fling.
		 */
		public void onScrollStarted();
	}
	
	private MyOnScrollListener myOnScrollListener;
	
	public void setOnScrollListener(MyOnScrollListener myOnScrollListener) {
		this.myOnScrollListener = myOnScrollListener;
	}
}
