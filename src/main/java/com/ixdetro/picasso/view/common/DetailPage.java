/*
 * Shows one item's detail page inside DetailActivity's pager: a header and bottom bar built by the
 * item's meta info, optional ad rows, related albums and subjects, and a paged comment list with a
 * comment input box. onCreate reads the item and its pager positions from the arguments and
 * registers for pager idle events, then onCreateView inflates the layout and initUI wires every
 * view and listener. Comments load 30 at a time through loadComment, which the initially opened
 * page runs at once and other pages run when scrollIDLE reports their position or when the list
 * asks for more. setUserVisibleHint flushes deferred avatar loads, records ad shows and forwards
 * visibility to weakly held LifeCycleListeners. Posting, replying, liking and title sending all
 * use the shared HTTP client, and the flags isLoadingComment, mUpCommenting and isSending keep
 * each kind of request from overlapping.
 */
package com.ixdetro.picasso.view.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.http.AsyncHttpClient;
import com.ixdetro.http.AsyncHttpResponseHandler;
import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.http.RequestParams;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.error.HttpCodeException;
import com.ixdetro.picasso.model.adapter.common.DetailAdapter;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.CommentBean;
import com.ixdetro.picasso.model.bean.DetailAdBean;
import com.ixdetro.picasso.model.bean.HttpCodeBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.MedalBean;
import com.ixdetro.picasso.model.bean.SendTitleResponseBean;
import com.ixdetro.picasso.model.bean.SubjectBean;
import com.ixdetro.picasso.model.bean.TitleBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.user.UserBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.model.manager.KVManager;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.umevent.AdAnaUtil;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.view.GeneralFragment;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ixdetro.picasso.view.livewallpaper.LwDetailBottomBar;
import com.ixdetro.picasso.view.livewallpaper.LwDetailHeader;
import com.ixdetro.picasso.view.screenlocker.SlDetailBottomBar;
import com.ixdetro.picasso.view.screenlocker.SlDetailHeader;
import com.ixdetro.picasso.view.user.AnotherHomeActivity;
import com.ixdetro.picasso.view.user.UserLoginActivity;
import com.ixdetro.picasso.view.wallpaper.LoadMoreListView;
import com.ixdetro.picasso.view.wallpaper.WpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.WpDetailHeader;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailBottomBar;
import com.ixdetro.picasso.view.wallpaper.portrait.PortraitWpDetailHeader;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.view.layout.ResizeRelativeLayout;
import com.ij.tuwwu.R;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Generic over the item bean it shows; it is the keyboard resize listener (openInput/closeInput),
 * the pager idle listener (scrollIDLE/scroll) and the click listener of the floating header menu
 * (onItemClick).
 */
public class DetailPage<T extends ItemBean> extends GeneralFragment implements ResizeRelativeLayout.InputChangedListener, DetailActivity.ViewPagerScrollIDLEListener,
		DetailHeaderInnerView.OnItemClickListener {
	/**
	 * Argument key whose Serializable value onCreate casts to T; it must be present, since
	 * onCreate calls metaInfo() on it straight away.
	 */
	public static final String ITEM = "Item";
	private DetailActivity mActivity;
	private AsyncHttpClient mClient;
	private T mItem;
	private ItemMetaInfo<T> mMetaInfo;
	private ResizeRelativeLayout mCommentInputLayout;

	private LoadMoreListView mListView;
	private DetailAdapter mAdapter;
	private View mHeaderView;
	private FavUpdateListener mFavUpdateListener;
	private DetailRelevantLayout mRelevant;
	private View mBottomBar;
	private TextView inputCountTextView;
	private Button addCommentCommit;
	private EditText addCommentMsg;
	private CommentBean mCommentBean;
	private static final String tag = DetailPage.class.getSimpleName();
	/**
	 * Upper bound shared by the character counter and the submit check in initCommentEditListener.
	 */
	private final int MaxInputSize = 70;
	private View mLoadingView;
	/**
	 * Draft text kept while the input box is closed: openEditComment(false) saves it,
	 * openEditComment(true) restores it, and a successful post resets it to an empty string.
	 */
	private String commentInputValue = null;
	/**
	 * Running character count shown by showInputNum; onTextChanged estimates it and
	 * afterTextChanged resets it to the real text length.
	 */
	private int currentInputSize = 0;
	/**
	 * True until the first successful comment load; that request sends first=1 and only its
	 * response is read for related items and the favourite flag.
	 */
	private boolean isFrist = true;
	/**
	 * Set by the retry click on a failed comment load, so that a further failure shows a toast
	 * instead of failing silently; cleared on success.
	 */
	private boolean reload;
	// 评论起始索引号
	private int mCommentSkip;
	/**
	 * Avatar URLs asked for while the page is hidden; keys are weak so image views dropped by the
	 * list are not kept alive, and fristLoad loads and clears the rest once the page is visible.
	 */
	private WeakHashMap<ImageView, String> preLoadUserAvatar = new WeakHashMap<ImageView, String>();
	private DetailHeaderInnerView mDynamicOpView;
	/**
	 * Weak references so that registering does not keep a listener alive; entries are never
	 * removed, and cleared references are skipped when events are forwarded.
	 */
	private ArrayList<WeakReference<LifeCycleListener>> mLifeCycleListeners = new ArrayList<WeakReference<com.ixdetro.picasso.view.common.DetailPage.LifeCycleListener>>();
	/**
	 * Guards both updateTag variants so only one like request is in flight; cleared in the
	 * request's onFinish.
	 */
	private boolean mUpCommenting = false;
	/**
	 * Set in onStart and cleared in onFinish of the comment request, so loadComment ignores calls
	 * while one is running.
	 */
	private boolean isLoadingComment = false;
	private View mRootLayout;
	/**
	 * Callbacks that embedded views register through addLifeCycleListener to follow this page's
	 * resume, pause and visibility.
	 */
	public interface LifeCycleListener {
		void onResume();
		void onPause();
		void setUserVisibleHint(boolean userVisibleHint);
	}
	/**
	 * Pager index of this page and of the page opened first, both read from the arguments; when
	 * they are equal this page loads comments as soon as its views exist.
	 */
	private int mPosition = -1;
	private int mInitPosition = -1;
	/**
	 * Tracks whether the list and the pager are at rest; the comment request's onFinish completes
	 * the load-more footer only when this is true.
	 */
	private boolean mIsScrollIDLE = true;
	private InputCommentViewShowListener mShowCommentViewListener;
	/**
	 * Built once on the first like with the Base64-encoded device id under "did", then reused for
	 * every later like request from this page.
	 */
	private RequestParams upCommentparams;

	private DetailAdView mNativeAdView;

	/**
	 * Lets the host show or hide its own views when the comment input box opens or closes.
	 */
	public interface InputCommentViewShowListener {
		void showCommentView();
		void closeCommentView();
	}

	/**
	 * Builds a banner ad view for the detail page; the context must be an Activity because of the
	 * cast below, and the listener only logs events except for exposure and click, which are sent
	 * to ad analytics.
	 */
	public static BannerView createBannerView(final Context context) {
		BannerView bv;
		
		String appKey = IxdetroOnlineConfig.getAppkey(IxdetroOnlineConfig.AppKeyType.AppKey_GDT);
		String posId = null;
		HashMap<String, String> posIdMap = IxdetroOnlineConfig.getPosIdMap(IxdetroOnlineConfig.PosType.DetailRaw);
		if (posIdMap != null && !TextUtils.isEmpty("gdt")) {
			posId = posIdMap.get("gdt");
		}
		
		// The app key starts from this literal and is replaced by the online config parameter
		// gdt_ad_appkey when that value is non-empty.
		appKey = "YOUR_GDT_APP_ID";
		String umengAppKey = UmengOnlineUtil.getConfigParam(context, "gdt_ad_appkey");
		LogUtil.i(tag, "video detailpage umeng appkey = ", umengAppKey);
		if (!TextUtils.isEmpty(umengAppKey)) {
			appKey = umengAppKey;
		}
		
		// The position id follows the same rule, with gdt_ad_banner_posid overriding the literal
		// when non-empty.
		posId = "YOUR_GDT_BANNER_POS_ID";
		String bannerPosId = UmengOnlineUtil.getConfigParam(context, "gdt_ad_banner_posid");
		LogUtil.i(tag, "video detailpage umeng posid banner = ", bannerPosId);
		if (!TextUtils.isEmpty(bannerPosId)) {
			posId = bannerPosId;
		}
		bv = new BannerView((Activity) context, ADSize.BANNER, appKey, posId);
		bv.setRefresh(0);
		bv.setADListener(new BannerADListener() {

			@Override
			public void onNoAD(AdError adError) {
				LogUtil.i(tag, "detailbanner onNoAD adError = " + adError + " this = " + this);
				if (adError != null)
					LogUtil.i(tag, "detailbanner onNoAd eCode = " + adError.getErrorCode() + " msg = " + adError.getErrorMsg());
			}

			@Override
			public void onADReceiv() {
				LogUtil.i(tag, "detailbanner onADReceiv = " + this);
			}

			@Override
			public void onADExposure() {
				// Exposure and click are the only banner events recorded in analytics; every other
				// callback just logs.
				AdAnaUtil.anaAdGdt(context, "banner_show");
				LogUtil.i(tag, "detailbanner onADExposure = " + this);
			}

			@Override
			public void onADClosed() {
				LogUtil.i(tag, "detailbanner onADClosed = " + this);
			}

			@Override
			public void onADClicked() {
				AdAnaUtil.anaAdGdt(context, "banner_click");
				LogUtil.i(tag, "detailbanner onADClicked = " + this);
			}

			@Override
			public void onADLeftApplication() {
				LogUtil.i(tag, "detailbanner onADLeftApplication = " + this);
			}

			@Override
			public void onADOpenOverlay() {
				LogUtil.i(tag, "detailbanner onADOpenOverlay = " + this);
			}

			@Override
			public void onADCloseOverlay() {
				LogUtil.i(tag, "detailbanner onADCloseOverlay = " + this);
			}
		});
		return bv;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Arguments are read before super.onCreate so mItem and mMetaInfo exist for initUI; the
		// static listener registration made here is undone in onDestroyView.
		mActivity = (DetailActivity) getActivity();
		mItem = (T) getArguments().getSerializable(ITEM);
		mMetaInfo = mItem.metaInfo();
		mPosition = getArguments().getInt("position");
		mInitPosition = getArguments().getInt("initposition");
		DetailActivity.addScrollIDLEListener(this);
		LogUtil.i(tag, "add scrollidle listener = " + this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to the container because the fragment framework adds the returned view
		// itself.
		mRootLayout = inflater.inflate(R.layout.detail_page, container, false);
		initUI(inflater, mRootLayout);

		return mRootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void setShowCommentViewListener(InputCommentViewShowListener showCommentViewListener) {
		mShowCommentViewListener = showCommentViewListener;
	}

	/**
	 * Returns null for ad pages or when creating the view throws; Error is caught as well as
	 * Exception, so even a failed allocation only logs, requests a GC and leaves the page without
	 * a loading row.
	 */
	private View initLoadingView() {
		LinearLayout loadingView = null;
		if (!isAd()) {
			try {
				loadingView = LoadingViewManager.createSimpleLoadingView(mActivity);
			} catch (Exception e) {
				System.gc();
				e.printStackTrace();
				CrashlyticsUtil.logException(e);
			} catch (Error e) {
				System.gc();
				e.printStackTrace();
				CrashlyticsUtil.logException(e);
			}
			if (loadingView == null) {
				loadingView = null;
			}
		}
		return loadingView;
	}

	/**
	 * List header rows are added in this order: item header, native ad spacer and ad, loading row,
	 * related layout, comment ad; all are added before setAdapter, which older ListView versions
	 * require for header views.
	 */
	private void initUI(LayoutInflater inflater, View root) {
		LogUtil.i(tag, "initUI " + this);
		mListView = (LoadMoreListView) root.findViewById(R.id.detail_list);

		mDynamicOpView = (DetailHeaderInnerView) root.findViewById(R.id.detail_header_menu_inner_ll);

		// The meta info builds the bottom bar for this item type and may return null, in which
		// case the bottom container stays empty.
		mBottomBar = mMetaInfo.createDetailBottomBar(mActivity, mItem, mActivity.getDownLoadFinishListener(), this);
		if (mBottomBar != null) {
			((ViewGroup) root.findViewById(R.id.detail_bottom)).addView(mBottomBar);
		}

		// Ad pages have no actions, so the whole bottom area is hidden.
		if (isAd()) {
			root.findViewById(R.id.detail_bottom).setVisibility(View.GONE);
		}

		mHeaderView = mMetaInfo.createDetailHeader(mActivity, mItem, this);
		// Only a DetailHeaderView opens the comment box from its menu, receives favourite updates
		// from the first comment load, and makes the floating menu route clicks to onItemClick.
		if (mHeaderView instanceof DetailHeaderView) {
			((DetailHeaderView) mHeaderView).setOnClickMenuListener(new DetailHeaderView.OnClickMenuListener() {
				@Override
				public void onCommentClick(View v) {
					openEditComment(true);
				}
			});
			mFavUpdateListener = (DetailHeaderView) mHeaderView;
			mDynamicOpView.setOnItemClickListener(this);
		}
		// Tapping a live wallpaper header starts the bottom bar's preview when the bar is of the
		// matching type.
		if(mHeaderView !=null && mHeaderView instanceof LwDetailHeader){
			((LwDetailHeader) mHeaderView).setLwHeaderClickListener(new LwDetailHeader.OnLwHeaderClickListener() {
				
				@Override
				public void onLwHeaderClick(View view) {
					if (mBottomBar != null && mBottomBar instanceof LwDetailBottomBar) {
						((LwDetailBottomBar) mBottomBar).previewLw();
					}
				}
			});
		}
		// Live wallpaper and screen locker headers start out with the page's current visibility,
		// which is later refreshed by scrollIDLE and stopped by scroll.
		if (mHeaderView instanceof LwDetailHeader) {
			LwDetailHeader detailHeader = ((LwDetailHeader) mHeaderView);
			detailHeader.setUserVisible(getUserVisibleHint());
		} else if (mHeaderView instanceof SlDetailHeader) {
			SlDetailHeader detailHeader = ((SlDetailHeader) mHeaderView);
			detailHeader.setUserVisible(getUserVisibleHint());
		} else if (mHeaderView instanceof WpDetailHeader) {
			((WpDetailHeader) mHeaderView).setOnClickImageListener(new WpDetailHeader.OnClickImageListener() {
				@Override
				public void onClick(View view) {
					if (mBottomBar instanceof WpDetailBottomBar) {
						((WpDetailBottomBar) mBottomBar).previewWallpaper(((WpDetailBottomBar) mBottomBar).getImageFilePath());
					}
				}

				@Override
				public void onDownload() {
					if (mBottomBar instanceof WpDetailBottomBar) {
						((WpDetailBottomBar) mBottomBar).downloadImage(null,false);
					}
				}
			});
	    }
		 else if (mHeaderView instanceof PortraitWpDetailHeader) {
			((PortraitWpDetailHeader) mHeaderView).setOnClickImageListener(new PortraitWpDetailHeader.OnClickImageListener() {
				@Override
				public void onClick(View view) {
					if (mBottomBar instanceof PortraitWpDetailBottomBar) {
						((PortraitWpDetailBottomBar) mBottomBar).previewWallpaper(((PortraitWpDetailBottomBar) mBottomBar).getImageFilePath());
					}
				}

				@Override
				public void onDownload() {
					if (mBottomBar instanceof PortraitWpDetailBottomBar) {
						((PortraitWpDetailBottomBar) mBottomBar).downloadImage(null,false);
					}
				}
			});
	    }
		// The reverse link: a download started from the bottom bar calls the header's
		// favContent(false).
		if (mBottomBar instanceof WpDetailBottomBar) {
			((WpDetailBottomBar) mBottomBar).setDownloadClickListener(new WpDetailBottomBar.OnDownloadClickListener() {
				@Override
				public void onDownload(View v) {
					if (mHeaderView != null && mHeaderView instanceof WpDetailHeader) {
						((WpDetailHeader) mHeaderView).favContent(false);
					}
				}
			});
		}
		else if (mBottomBar instanceof PortraitWpDetailBottomBar) {
			((PortraitWpDetailBottomBar) mBottomBar).setDownloadClickListener(new PortraitWpDetailBottomBar.OnDownloadClickListener() {
				@Override
				public void onDownload(View v) {
					if (mHeaderView != null && mHeaderView instanceof PortraitWpDetailHeader) {
						((PortraitWpDetailHeader) mHeaderView).favContent(false);
					}
				}
			});
		}
		if (mHeaderView != null) {
			mListView.addHeaderView(mHeaderView);
		}
		// A native ad row is added only when ads are enabled and this page is not itself an ad.
		if (Const.PARAMS.HAS_AD && !isAd()) {
			initNativeAdView();
		}

		// The progress indicator starts hidden; the whole loading row is removed when the first
		// comment request succeeds or fails.
		if (mLoadingView == null) {
			mLoadingView = initLoadingView();
			if(mLoadingView != null && mLoadingView.findViewById(R.id.loading_progress) != null){
				mLoadingView.findViewById(R.id.loading_progress).setVisibility(View.INVISIBLE);
			}
		}
		
		if (mLoadingView != null) {
			mListView.addHeaderView(mLoadingView);
		}
		// Inflated without a parent because it becomes a list header row; its "more" button takes
		// the item type's background.
		mRelevant = (DetailRelevantLayout) inflater.inflate(R.layout.detail_relevant, null);
		mRelevant.findViewById(R.id.dr_more).setBackgroundResource(mMetaInfo.detailBtnBgResId);
		if (mRelevant != null) {
			mListView.addHeaderView(mRelevant);
		}
		addCommentAd();
		mCommentInputLayout = (ResizeRelativeLayout) root.findViewById(R.id.detail_cover);
		// The input layout reports keyboard open and close to openInput and closeInput, and a tap
		// on it closes editing while keeping the draft.
		mCommentInputLayout.setOnInputListener(this);
		mCommentInputLayout.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openEditComment(false);
			}
		});

		// Adapter callbacks: avatars go through loadUserAvatar so hidden pages defer them, likes
		// go to updateTag, names open the user's home, and comment taps open the operation popup.
		mAdapter = new DetailAdapter(mActivity, new DetailAdapter.UserIconLoadListener() {

			@Override
			public void load(ImageView view, CommentBean comment) {
				loadUserAvatar(view, comment.userBean.avatar);
			}

			@Override
			public void loadUpTag(TextView textView, ImageView icon, CommentBean comment) {
				updateTag(textView, icon, comment);
			}

			@Override
			public void commentNum(String num) {
			}

			@Override
			public void loadUrl(UserBean userBean) {
				AnotherHomeActivity.launch(getMainActivity(), userBean);

			}

			@Override
			public void clickHideList(boolean show) {
			}

			@Override
			public void clickPublishComment() {
				openEditComment(true);
			}

			@Override
			public void clickCommentContent(CommentBean comment, View view,DetailAdapter.ViewItemHolder holder) {
				// 显示评论操作弹窗
				showCommentOpPop(comment, holder);
			}
		},mMetaInfo.detailBtnBgResId);
		mAdapter.setCommentSectionViewListener(this);
		mListView.setAdapter(mAdapter);
		// loadComment tags the list with "false" when the server reports no more comments; after
		// that, load-more only shows the end state instead of sending requests.
		mListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {

				if (mListView.getTag() != null && mListView.getTag().equals("false")) {
					mListView.showNoMore(true);
					mListView.onLoadMoreComplete();
				}else{
				    loadComment();
				}
				
			}
		});
		mListView.setOnInternalScrollListener(new LoadMoreListView.OnInternalScrollListener() {

			// Shows the floating menu when the list reports the header menu scrolled out, and
			// hides it when the header is back.
			@Override
			public void headView(boolean show) {
				if (show) {
					if (mDynamicOpView.getVisibility() != View.VISIBLE) {
						mDynamicOpView.setVisibility(View.VISIBLE);
					}
				} else {
					if (mDynamicOpView.getVisibility() != View.GONE) {
						mDynamicOpView.setVisibility(View.GONE);
					}
				}
				LogUtil.i(tag, "headView show = " + show);
			}

			@Override
			public void onScroll(AbsListView view, int visibleItemIndex, int visibleItemCount, int totalItemCount) {
				LogUtil.i(tag, "onScroll firstVisibleItem = " + visibleItemIndex);
			}

			@Override
			public void onInternalScollStateChanged(AbsListView scrollView, int scrollMode) {
				// Reaching idle finishes any pending load-more footer, which the comment request
				// left open if it ended while the list was still moving.
				if (scrollMode == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mIsScrollIDLE = true;
					mListView.onLoadMoreComplete();
				} else {
					mIsScrollIDLE = false;
				}
			}
		});
		inputCountTextView = (TextView) mCommentInputLayout.findViewById(R.id.input_num);
		addCommentMsg = (EditText) mCommentInputLayout.findViewById(R.id.bp_ac_msg);
		initCommentEditListener();

		// Only the first opened page loads comments and reports its ad here; other pages wait for
		// scrollIDLE with their position.
		if (mPosition == mInitPosition) {
			loadComment();
			showAd(getUserVisibleHint());
		}
		
		mListView.setOnCustomScrollListener(new LoadMoreListView.OnCustomScrollListener() {
			
			@Override
			public void onCustomScroll() {
					// Counts the native ad's exposure once, when its top edge lies between the
					// screen top and the display height while the page is visible;
					// setUserVisibleHint resets the shown flag so a later return can count again.
					if (mNativeAdView != null) {
						int[] location = new int[2];
						mNativeAdView.getLocationOnScreen(location);
						LogUtil.i(tag, "is visible = "+getUserVisibleHint());
						if (location[1] > 0 && location[1] < DeviceUtil.getRealDisplayH(mActivity) && !mNativeAdView.isShow() && getUserVisibleHint()) {
							mNativeAdView.onExposured();
							LogUtil.i("AdParseBean", "mNativeAdView.isShow() = " + mNativeAdView.isShow() + " adview = " + mNativeAdView);
						}
					}
			}
		});
		
		mListView.handleNoResult();
	}
	
	/**
	 * When ads are enabled and a comment ad is available, adds it as a list header with its image,
	 * a fixed title and the ad title as description; the show is recorded as soon as the row is
	 * added, and a click records it and opens the ad URL in WebActivity.
	 */
	private void addCommentAd() {
		if (Const.PARAMS.HAS_AD) {
			final AdCommentBean adCommentBean = AdManager.getCommentAd(mActivity);
			if (adCommentBean != null) {
				View view = LayoutInflater.from(mActivity).inflate(R.layout.detail_comment_ad_item, null, false);
				if (view != null) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AdManager.clickCommentAd(adCommentBean);
							WebActivity.launch(mActivity, adCommentBean.url);
						}
					});
					ImageView imageIv = view.findViewById(R.id.image_iv);
					GlideUtil.loadImage(mActivity, adCommentBean.imageUrl, imageIv);
					TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
					TextView descTv = (TextView) view.findViewById(R.id.desc_tv);
					titleTv.setText("新闻资讯");
					descTv.setText(adCommentBean.title);
					AdManager.showCommentAd(adCommentBean);
					mListView.addHeaderView(view);
					
				}
			}
		}
	}
	
	
	/**
	 * 点击评论数，自动到评论区域
	 */
	@Override
	public void onItemClick(View view) {
		// Works only when the header is a DetailHeaderView; it replays the header menu's comment
		// click, so the floating menu and the empty-comment view behave like the header's comment
		// button.
		LogUtil.i(tag, "onItemClick mHeaderView = " + mHeaderView);
		if (mHeaderView instanceof DetailHeaderView) {
			DetailHeaderOpView headerOpView = ((DetailHeaderView) mHeaderView).getDetailHeaderOpView();
			headerOpView.getOnItemClickListener().onCommentClick(view);
		}
	}

	/**
	 * True while a title request is in flight; reset in the request's onFinish and on every early
	 * rejection.
	 */
	private boolean isSending;
	/**
	 * 底部赠送功能弹窗
	 * @param titleBean 赠送头衔
	 * @param userBean 接收人
	 */
	private void sendTitle(TitleBean titleBean, final UserBean userBean) {
		// Rejects the request when the sender has no uid or is the receiver (compared ignoring
		// case); otherwise posts uid, receive_uid and tid.
		String sendUid = UserUtil.getInstance().getUid();
		String receiverUid = userBean.id;

		if (TextUtils.isEmpty(sendUid)) {
			isSending = false;
			ToastUtil.showToast(mActivity, R.string.sending_failed);
		} else if (sendUid.equalsIgnoreCase(receiverUid)) {
			isSending = false;
			ToastUtil.showToast(mActivity, R.string.cannot_send_self);
		} else {
			// A repeat tap while a request is running only shows the same "sending" toast and
			// starts nothing new.
			if (isSending) {
				ToastUtil.showToast(getActivity(), R.string.sending_title);
			} else {
				isSending = true;
				ToastUtil.showToast(getActivity(), R.string.sending_title);
				
				RequestParams params = new RequestParams();
				params.put("uid", sendUid);
				params.put("receive_uid", receiverUid);
				params.put("tid", titleBean.id);
				
				getHttpClient().post(mActivity, UrlUtil.getSendTitleURL(), params, new JsonHttpResponseHandler<SendTitleResponseBean>() {
					@Override
					public void onFinish() {
						super.onFinish();
						isSending = false;
					}

					@Override
					public void onSuccess(int status, Header[] headers, String rawResponse, SendTitleResponseBean response) {
						String msg = response.msg;
						// Medals in the response are added to the local user and their names
						// appended to the server message, each after a space, following the fixed
						// medal suffix.
						if(response.medalBeans != null && response.medalBeans.size() > 0) {
							UserUtil.addMedal(response.medalBeans);
							msg += ", 你获得勋章";
							for (MedalBean medalBean: response.medalBeans) {
								msg += " " + medalBean.name;
							}
						}

						ToastUtil.showToast(mActivity, msg);

						// 自己给自己的勋章
						if(response.own) {
							// The adapter refreshes rows for this user with the new title only
							// when the server marks the title as the sender's own.
							mAdapter.refresh(userBean, titleBean);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, SendTitleResponseBean errorResponse) {
						ToastUtil.showToast(mActivity, R.string.sending_failed);
					}

					@Override
					protected SendTitleResponseBean parseResponse(String content) throws Throwable {
						JSONObject json = new JSONObject(content);
						
						// A code of 1 is turned into an exception so the handler reports the call
						// through onFailure and its failure toast.
						if(json.optInt("code") == 1) {
							throw new Exception();
						}

						SendTitleResponseBean response = new SendTitleResponseBean();
						response.readJson(json);
						return response;
					}
				});
			}
		}
	}

	/**
	 * 空闲的时候刷新数据
	 */
	@Override
	public void scrollIDLE(int position) {
		LogUtil.i(tag, "scrollIDLE uservisiblehint = " + getUserVisibleHint() + " position detailPage =  " + position + " this position = " + mPosition + " mInitPosition:" + mInitPosition);
		// Each pager page hears every idle event and only the one at the reported position reacts;
		// header data refreshes only when visible, and loadComment fetches the next 30 after
		// mCommentSkip unless a request is running.
		if (position == mPosition) {
			LogUtil.i(tag, "scrollIDLE here need do something positon is " + position);
			if (getUserVisibleHint()) {
				if (mHeaderView instanceof LwDetailHeader) {
					LwDetailHeader dHeader = (LwDetailHeader) mHeaderView;
					dHeader.updateData();
				} else if (mHeaderView instanceof SlDetailHeader) {
					SlDetailHeader dHeader = (SlDetailHeader) mHeaderView;
					dHeader.updateData();
				}
			}
			loadComment();
			mIsScrollIDLE = true;
			mListView.onLoadMoreComplete();
		}
	}

	/**
	 * 点击左右滑动的时候，停止数据刷新
	 */
	@Override
	public void scroll() {
		// Called when the pager starts moving: live and screen locker headers stop, and the page
		// stops counting as idle so the load-more footer stays until the next idle.
		LogUtil.i(tag, "scroll uservisiblehint = " + getUserVisibleHint() + " " + this);
		if (mHeaderView instanceof LwDetailHeader) {
			LwDetailHeader dHeader = (LwDetailHeader) mHeaderView;
			dHeader.stop();
		} else if (mHeaderView instanceof SlDetailHeader) {
			SlDetailHeader dHeader = (SlDetailHeader) mHeaderView;
			dHeader.stop();
		}
		mIsScrollIDLE = false;
	}

	/**
	 * Ad pages have no comments and a running request blocks a second one; the request carries
	 * first=1 only before the first success, plus the user id, limit 30 and the current skip, and
	 * its handler allows cached responses.
	 */
	public void loadComment() {
		if (isAd()) {
			return;
		}

		if (isLoadingComment) {
			return;
		}

		LogUtil.i(tag, "loadComment " + this);
		RequestParams params = new RequestParams();
		if (isFrist) {
			params.put("first", "1");
		}
		String uid = UserUtil.getInstance().getUid();
		params.put("uid", uid);
		params.put("limit", "30");
		params.put("skip", "" + mCommentSkip);

		String commentURL = UrlUtil.getCommentUrl(mMetaInfo.module, mMetaInfo.module, mItem.id);
		params.printHead();
		LogUtil.i("DetailPage", "commentURL = " + commentURL);

		getHttpClient().post(getMainActivity(), commentURL, params, new AsyncHttpResponseHandler() {

			@Override
			public boolean isCache() {
				return true;// 缓存开关
			}

			@Override
			public void onSuccess(String str) {
				// Any success clears the retry flag and removes the loading row.
				reload = false;
				if (mLoadingView != null) {
				    mListView.removeHeaderView(mLoadingView);
				}
				
				// The first response also carries related albums and subjects and, under res and
				// the item's module key, the isfavor flag that the header shows.
				if (isFrist) {
					ArrayList<AlbumBean> albumBeans = AlbumBean.getMetaInfo().getItemListFromJson(str);
					ArrayList<SubjectBean> subjectBeans = SubjectBean.getMetaInfo().getItemListFromJson(str);
					mRelevant.setItem(mItem.metaInfo(), albumBeans, subjectBeans);
					isFrist = false;
					try {
						JSONObject json = new JSONObject(str);
						JSONObject res = json.optJSONObject("res");
						JSONObject itemJsonObject = res.optJSONObject(mItem.metaInfo().module);
						if (mFavUpdateListener != null) {
							mFavUpdateListener.updateFav(itemJsonObject.optBoolean("isfavor"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Skip advances before the meta is read, so a first page moves it from 0 to 30
				// even when fewer comments came back.
				mCommentSkip += 30;

				try {
					JSONObject json = new JSONObject(str);
					JSONObject res = json.optJSONObject("res");
					JSONObject meta = res.optJSONObject("meta");
					// more=false tags the list "false", which the load-more listener reads to stop
					// further requests.
					boolean more = meta.optBoolean("more");
					if (!more) {
						mListView.setTag("false");
						mListView.handleResult();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Hot comments come from res.hot and the normal list from the default path; with
				// hot comments the menu is marked updated and the new-section comment view hidden,
				// otherwise the menu is updated once with false.
				ArrayList<CommentBean> hotComment = CommentBean.getMetaInfo().getItemListFromJson(str, "res", "hot");
				ArrayList<CommentBean> normalComment = CommentBean.getMetaInfo().getItemListFromJson(str);
				if (hotComment != null && hotComment.size() > 0) {
					mDynamicOpView.update(true);
					mAdapter.refresh(hotComment, normalComment);
					mAdapter.getSectionNewView().showCommentView(false);
				} else {
					if (!mDynamicOpView.isUpdated()) {
						mDynamicOpView.update(false);
					}
					mAdapter.refresh(normalComment);
				}
				// With no comments at all, the empty view becomes a shortcut that opens the
				// comment input through onItemClick.
				if (mAdapter.getItemSize() == 0) {
					// 添加无结果如果第一次加载评论的时候没有评论，还可点击发表
					View noResultView = mListView.handleNoResult();
					noResultView.setOnClickListener(new View.OnClickListener() {// 如果没有评论的时候点击直接弹打开对应软键盘

						@Override
						public void onClick(View v) {
							onItemClick(v);
						}
					});
				}
				super.onSuccess(str);
			}

			@Override
			public void onFailure(int errorNo, Throwable throwable) {
				super.onFailure(errorNo, throwable);
				LogUtil.i("DetailPage", "commentURL onFailure ");
				// A failure toast appears only after a user-started retry; the toast tells apart a
				// lost connection from a failed request.
				if (reload) {
					LogUtil.i("conection", "" + NetUtil.hasConnection(mActivity));
					if (NetUtil.hasConnection(mActivity)) {
						ToastUtil.showToast(mActivity, R.string.load_comment_fail_try);
					} else {
						ToastUtil.showToast(mActivity, R.string.notice_no_network);
					}
				}
				mListView.removeHeaderView(mLoadingView);
				// The retry click sets reload after calling loadComment, and the response
				// callbacks run after this click handler returns, so a failed retry sees the flag.
				mListView.handleRequestFailure(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtil.showToast(mActivity, R.string.loading_wait);
						loadComment();
						reload = true;
					}
				});
			}

			@Override
			public void onStart() {
				super.onStart();
				isLoadingComment = true;
			}

			@Override
			public void onFinish() {
				// The footer is completed here only when the list is idle; otherwise the idle
				// scroll callback completes it.
				if (mIsScrollIDLE) {
					mListView.onLoadMoreComplete();
				}
				isLoadingComment = false;
				super.onFinish();
			}
		});
	}

	/**
	 * Visible pages load the avatar now; hidden pages store it so fristLoad can load it once the
	 * page is shown.
	 */
	private void loadUserAvatar(ImageView imageView, String imgUrl) {
		if (getUserVisibleHint()) {
			GlideUtil.loadImage(mActivity,imgUrl, imageView);
		} else {
			preLoadUserAvatar.put(imageView, imgUrl);
		}
	}

	/**
	 * 进入详情页面后第一次加载
	 */
	private void fristLoad() {
		// Runs each time the page becomes visible; it loads deferred avatars, clears the map and
		// refreshes the bottom bar buttons.
		for (ImageView cacheKey : preLoadUserAvatar.keySet()) {
			GlideUtil.loadImage(mActivity, preLoadUserAvatar.get(cacheKey), cacheKey);
		}
		preLoadUserAvatar.clear();
		refreshBottomTool();
	}

	private void refreshBottomTool() {
		// Only live wallpaper and screen locker bars have buttons to refresh; instanceof is false
		// for null, so a page without a bottom bar does nothing here.
		if (mBottomBar instanceof LwDetailBottomBar) {
			LwDetailBottomBar bBar = (LwDetailBottomBar) mBottomBar;
			bBar.refreshBtn();
		} else if (mBottomBar instanceof SlDetailBottomBar) {
			SlDetailBottomBar bBar = (SlDetailBottomBar) mBottomBar;
			bBar.refreshBtn();
		}
	}

	@Override
	public void onDestroy() {
		LogUtil.i(tag, "onDestroy");
		preLoadUserAvatar.clear();
		super.onDestroy();
	}

	/**
	 * Lazily re-reads the activity, since callbacks may run before onCreate has stored it.
	 */
	public DetailActivity getMainActivity() {
		if (mActivity == null) {
			mActivity = (DetailActivity) getActivity();
		}
		return mActivity;
	}

	/**
	 * All requests from this page go through the one shared client instance.
	 */
	public AsyncHttpClient getHttpClient() {
		if (mClient == null) {
            mClient = HttpClientSingleton.getInstance();
		}
		return mClient;
	}

	@Override
	public void openInput() {
		// Called when the keyboard opens; the host is told first, then the input layout is shown.
		if (mCommentInputLayout != null && mShowCommentViewListener != null) {
			mShowCommentViewListener.showCommentView();
		}
		mCommentInputLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void closeInput() {
		// Called when the keyboard closes; the input layout is hidden but stays in the layout.
		if (mShowCommentViewListener != null) {
			mShowCommentViewListener.closeCommentView();
		}
		mCommentInputLayout.setVisibility(View.INVISIBLE);
	}
	/**
	 * 关闭输入法键盘
	 * 
	 * @param mEditText
	 */
	public void closeKeyboard(View mEditText) {
		// Null only skips the call; otherwise it shares openInputMethod's toggle with opening.
		if (mEditText != null) {
			openInputMethod(false);
		}
	}

	/**
	 * 显示或隐藏输入法键盘
	 * 
	 * @param open
	 */
	private void openInputMethod(boolean open) {
		// toggleSoftInputFromWindow flips the keyboard, so the same call shows or hides it
		// depending on its current state; when the input method is active the edit box takes
		// focus.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(getView().getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
		if (imm.isActive() && addCommentMsg != null) {
			addCommentMsg.requestFocus();
		}
	}

	public void openEditComment(boolean open) {
		// Continues only when UserUtil.checkIsLogin returns true, and always as a new comment
		// rather than a reply.
		if (UserUtil.checkIsLogin(getMainActivity(), R.string.login_comment)) {
			openEditComment(open, null);
		}
	}

	public void openEditComment(boolean open, CommentBean bean) {
		// The reply target is stored for createAddcommentParm: null posts a new comment, a bean
		// posts a reply to it.
		mCommentBean = bean;
		if (open) {

			addCommentMsg.setFocusable(true);
			addCommentMsg.setText("");
			// Opening restores the saved draft and puts the cursor at its end; closing saves the
			// current text as the draft.
			if (!TextUtils.isEmpty(commentInputValue)) {
				addCommentMsg.setText(commentInputValue);
				addCommentMsg.setSelection(commentInputValue.length());
				currentInputSize = commentInputValue.length();
			}
			if (addCommentCommit != null) {
				// A new comment uses the generic hint and "comment" button; a reply uses "reply"
				// and a hint made of the reply word plus the target user's trimmed name.
				if (bean == null) {
					addCommentMsg.setHint(getResources().getString(R.string.please_input_content));

					addCommentCommit.setText(getResources().getString(R.string.comment));
				} else {
					addCommentCommit.setText(getResources().getString(R.string.reply));
					String repeat = bean.userBean.name;
					if (!TextUtils.isEmpty(repeat)) {
						repeat = repeat.trim();
					}
					addCommentMsg.setHint(getResources().getString(R.string.reply) + repeat);
				}
			}

			openInputMethod(true);

		} else {
			commentInputValue = addCommentMsg.getText().toString();
			openInputMethod(false);

		}
	}

	public void initCommentEditListener() {
		addCommentMsg.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged only estimates the count, treating any change with no inserted
				// characters as one deletion; afterTextChanged then sets it to the real length, so
				// pasting five characters into "abc" shows 8.
				if (count == 0) {
					currentInputSize--;
				} else {
					currentInputSize = currentInputSize + count;
				}
				if (currentInputSize < 0) {
					currentInputSize = 0;
				}
				showInputNum(currentInputSize, MaxInputSize);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				currentInputSize = addCommentMsg.getText().length();
				showInputNum(currentInputSize, MaxInputSize);
			}
		});
		addCommentCommit = (Button) mCommentInputLayout.findViewById(R.id.bp_ac_add);
		addCommentCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is sent on every tap, before the login check.
				AnalysisUtil.event("comment_add", mItem.metaInfo().module, tag, mItem.id);
				if (UserUtil.isLogin()) {
					// The trimmed text must be 2 to 70 characters: "a" and a 71-character text are
					// rejected with a toast, while "ab" is posted.
					String commentMsg = addCommentMsg.getText().toString().trim();
					if (TextUtils.isEmpty(commentMsg)) {
						ToastUtil.showToast(getMainActivity(), R.string.comment_please_input);
					} else {
						if (commentMsg.length() < 2) {
							ToastUtil.showToast(getMainActivity(), R.string.comment_length_notice);
						} else {
							if (commentMsg.length() > MaxInputSize) {
								ToastUtil.showToast(getMainActivity(), R.string.comment_outof_max_length);
							} else {

								addComment(commentMsg);
								ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
							}
						}
					}
					// Runs for every logged-in tap whether or not the text was posted, saving the
					// untrimmed text as the draft and toggling the keyboard.
					openEditComment(false);
				}
			}
		});
	}

	/**
	 * Records which item type the comment came from, keeps the message as the draft until the
	 * server accepts it, then posts it to the item's comment URL.
	 */
	public void addComment(String msg) {
		String fromWhere = "";
		if(mItem instanceof AvatarBean) {
			fromWhere = "Avatar";
		} else if(mItem instanceof WpBean) {
			fromWhere = "Wp";
		} else if(mItem instanceof LwBean) {
			fromWhere = "LiveWp";
        }else if(mItem instanceof PortraitWpBean) {
            fromWhere = "PortraitWp";
        }
		PageAnaUtil.handleDetail(mActivity, "wpdetail_comment",fromWhere);
		
		RequestParams params = createAddcommentParm(msg);
		params.printHead();
		commentInputValue = msg;
		HttpClientSingleton.getInstance().post(getMainActivity(), UrlUtil.addCommentUrl(mItem.metaInfo().module, mItem.metaInfo().module, mItem.id), params,
				new JsonHttpResponseHandler<ArrayList<CommentBean>>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawData, ArrayList<CommentBean> response) {
						// A null response, which parseResponse returns when the code bean can't be
						// read, skips the success path and keeps the draft.
						if (response != null) {
							ToastUtil.showToast(getMainActivity(), R.string.comment_submit_successed);
							mAdapter.insertHead(response);
							if (mAdapter.getItemSize() > 0) {
								mListView.hideCommentFoot();
							}
							commentInputValue = "";
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, ArrayList<CommentBean> errorResponse) {
						throwable.printStackTrace();
						// Exceptions thrown by parseResponse carry the server's message, so those
						// messages are shown; any other error gets the generic failure toast.
						if (throwable instanceof HttpCodeException || throwable instanceof InterruptedException) {
							ToastUtil.showToast(getMainActivity(), throwable.getMessage());
						} else {
							ToastUtil.showToast(getMainActivity(), R.string.comment_submit_exception);
						}

					}

					@Override
					protected ArrayList<CommentBean> parseResponse(String rawData) throws Throwable {
						LogUtil.i(tag, "responseBody = " + rawData);
						// Code 4 logs the user out and opens the login page; any other non-zero
						// code shows the server message and then fails the request.
						HttpCodeBean codeBean = HttpCodeBean.getCodeBean(rawData);
						if (codeBean != null) {
							if (codeBean.code != 0) {
								if (codeBean.code == 4) {
									UserUtil.getInstance().setUser(null);
									UserLoginActivity.launch(getMainActivity());
									throw new InterruptedException(codeBean.msg);
								} else {
									ToastUtil.showToast(mActivity, codeBean.msg);
									throw new HttpCodeException(codeBean.msg);
								}
							}
							ArrayList<CommentBean> list = CommentBean.getMetaInfo().getItemListFromJson(rawData);
							return list;
						}
						return null;
					}
				});
	}

	/**
	 * For a reply, parent_id is the target's own parent when it is itself a reply, else the
	 * target's id: replying to comment 7 that sits under comment 3 sends parent_id 3 and
	 * comment_id 7.
	 */
	private RequestParams createAddcommentParm(String msg) {
		RequestParams params = new RequestParams();
		params.put("content", msg);
		params.put("module", mItem.metaInfo().module);
		params.put("type", mItem.metaInfo().module);
		params.put("id", mItem.id);
		if (mCommentBean != null) {
			params.put("parent_id", TextUtils.isEmpty(mCommentBean.replyCommentBean.parentId) ? mCommentBean.id : mCommentBean.replyCommentBean.parentId);
			params.put("comment_id", mCommentBean.id);
		}
		return params;
	}

	protected void updateTag(TextView textView, ImageView icon, CommentBean comment) {
		// Without a comment or activity it shows a failure toast, logs to crash reporting and
		// stops.
		if (comment == null || mActivity == null) {
			ToastUtil.showGeneralToast(mActivity, R.string.op_failed);
			CrashlyticsUtil.logException(new Exception("updateTag comment = " + (comment == null ? "null" : "value")));
			return;
		}

        String fromWhere = "";
        if(mItem instanceof AvatarBean) {
            fromWhere = "Avatar";
        } else if(mItem instanceof WpBean) {
            fromWhere = "Wp";
        } else if(mItem instanceof LwBean) {
            fromWhere = "LiveWp";
        }else if(mItem instanceof PortraitWpBean) {
            fromWhere = "PortraitWp";
        }
        PageAnaUtil.handleDetail(mActivity, "wpdetail_comment_rate",fromWhere);
		
		AnalysisUtil.event("comment_up", mItem.metaInfo().module, tag, mItem.id);
		// The liked icon and animation are applied before eligibility is checked, so they appear
		// even when the like is refused.
		icon.setImageResource(R.drawable.detail_comment_uped);
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.comment_star_anim);
		icon.startAnimation(anim);
		// A like is sent only when the comment is not already liked, not in the local like cache
		// and not written by the current user.
		if (!comment.isup && !KVManager.isUpLocalCache(getMainActivity(), comment.id) && (UserUtil.getInstance() == null || comment.userBean == null || TextUtils.isEmpty(((UserBean) comment.userBean).id)
				|| !((UserBean) comment.userBean).id.equals(UserUtil.getInstance().getUid()))) {
			if (mUpCommenting) {
				ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
			} else {
				mUpCommenting = true;
				final String url = UrlUtil.upCommentUrl(mItem.metaInfo().module, mItem.metaInfo().module, mItem.id, comment.id);
				try {
					// The device id is read only once; if that throws, the parameters object may
					// already exist without "did" and is reused as it is.
					if (upCommentparams == null) {
						upCommentparams = new RequestParams();
						String strUserInfo = Base64.encodeToString(DeviceUtil.getUniqueID(getActivity()).getBytes(), Base64.DEFAULT);
						upCommentparams.put("did", strUserInfo);
						LogUtil.i(tag, " userInfo encode = " + strUserInfo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// The like is stored locally and shown as done before the request is sent, and the
				// server result is only logged.
				KVManager.putUpComment(getMainActivity(), comment.id);
				comment.isup = true;
				ToastUtil.showToast(getMainActivity(), R.string.comment_up_successed);
				try {
					// If the count text is not all digits the method returns here, after the local
					// update, so the count is unchanged and no request is posted.
					if (!TextUtils.isDigitsOnly(textView.getText())) {
						return;
					}
					int likeNum = Integer.parseInt(textView.getText().toString());
					// Logged-in users in a VIP build add 9, all others add 1: a count of 12
					// becomes 21 or 13.
					if (!UserUtil.getInstance().isLogin() || !Const.PARAMS.IS_VIP) {
						likeNum++;
					}else{
						likeNum = likeNum + 9;
					}
					comment.size = likeNum;
					textView.setText(likeNum + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpClientSingleton.getInstance().post(getMainActivity(), url, upCommentparams, new JsonHttpResponseHandler<HttpCodeBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawData, HttpCodeBean response) {
						LogUtil.i(tag, "onSuccess");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, HttpCodeBean errorResponse) {
						throwable.printStackTrace();
					}

					@Override
					protected HttpCodeBean parseResponse(String rawData) throws Throwable {
						HttpCodeBean codeBean = HttpCodeBean.getCodeBean(rawData);
						return codeBean;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mUpCommenting = false;
					}
				});
			}
		} else {
			// Already liked or own comments are only marked liked and answered with the "already
			// liked" toast; the local tag here hides the field.
			comment.isup = true;
			String tag = getMainActivity().getResources().getString(R.string.uptaged);
			ToastUtil.showToast(mActivity, tag);
		}
	}

	/**
	 * Popup variant of updateTag: the same rules, but it also updates the popup's icon and count
	 * and has no null guard.
	 */
	protected void updateTag(TextView textView, ImageView icon,TextView tvPop,ImageView popIcon, CommentBean comment) {
		AnalysisUtil.event("comment_up", mItem.metaInfo().module, tag, mItem.id);
		icon.setImageResource(R.drawable.detail_comment_uped);
		popIcon.setImageResource(R.drawable.detail_comment_op_up_selected);
		Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.comment_star_anim);
		icon.startAnimation(anim);
		popIcon.startAnimation(anim);
		if (!comment.isup && !KVManager.isUpLocalCache(getMainActivity(), comment.id) && (UserUtil.getInstance() == null || comment.userBean == null || comment.userBean.id == null || !comment.userBean.id.equals(UserUtil.getInstance().getUid()))) {
			if (mUpCommenting) {
				ToastUtil.showToast(getMainActivity(), R.string.comment_submiting);
			} else {
				mUpCommenting = true;
				final String url = UrlUtil.upCommentUrl(mItem.metaInfo().module, mItem.metaInfo().module, mItem.id, comment.id);
				try {
					if (upCommentparams == null) {
						upCommentparams = new RequestParams();
						String strUserInfo = Base64.encodeToString(DeviceUtil.getUniqueID(getActivity()).getBytes(), Base64.DEFAULT);
						upCommentparams.put("did", strUserInfo);
						LogUtil.i(tag, " userInfo encode = " + strUserInfo);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				KVManager.putUpComment(getMainActivity(), comment.id);
				comment.isup = true;
				ToastUtil.showToast(getMainActivity(), R.string.comment_up_successed);
				try {
					if (!TextUtils.isDigitsOnly(textView.getText())) {
						return;
					}
					int likeNum = Integer.parseInt(textView.getText().toString());
					if (!UserUtil.getInstance().isLogin() || !Const.PARAMS.IS_VIP) {
						likeNum++;
					}else{
						likeNum = likeNum + 9;
					}
					comment.size = likeNum;
					textView.setText(likeNum + "");
					tvPop.setText(likeNum + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				HttpClientSingleton.getInstance().post(getMainActivity(), url, upCommentparams, new JsonHttpResponseHandler<HttpCodeBean>() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawData, HttpCodeBean response) {
						LogUtil.i(tag, "onSuccess");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawData, HttpCodeBean errorResponse) {
						throwable.printStackTrace();
					}

					@Override
					protected HttpCodeBean parseResponse(String rawData) throws Throwable {
						HttpCodeBean codeBean = HttpCodeBean.getCodeBean(rawData);
						return codeBean;
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mUpCommenting = false;
					}
				});
			}
		} else {
			comment.isup = true;
			String tag = getMainActivity().getResources().getString(R.string.uptaged);
			ToastUtil.showToast(mActivity, tag);
		}
	}
	
	public void showInputNum(int currentSize, int maxSize) {
		// 剩余多少可以输入
		int inum = maxSize - currentSize;
		if (inum > maxSize) {
			inum = maxSize;
		}
		if (inum <= maxSize) {


			String numStr = null;
			// 剩余不超过10个字时，显示红色文字
			if (currentSize >= maxSize - 10) {
				// 接近或已经超出十个字
				numStr = "<font color=\"#FF0000\">" + currentSize + "</font><font color=\"#e7e7e7\">/" + maxSize + "</font>";
			} else {
				// 数量正常
				numStr = "<font color=\"#e7e7e7\">" + currentSize + "/" + maxSize + "</font>";
			}
			// The counter is built as HTML font tags, so it must be parsed before display.
			inputCountTextView.setText(Html.fromHtml(numStr));
		} else {
			inputCountTextView.setText("");
		}

	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		LogUtil.i(tag, "adindexanaly setUserVisibleHint isVisibleToUser = " + isVisibleToUser + " this = " + this);
		// Each time a non-ad page becomes visible the shared ad index advances by one.
		if (isVisibleToUser && !isAd()) {
			AdUtil.increaseOneAdBiginsideIndex();
		}
		showAd(isVisibleToUser);
		// Forwarded before super is called, so listeners get the new value while
		// getUserVisibleHint still returns the old one.
		for (WeakReference<LifeCycleListener> listener : mLifeCycleListeners) {
			if (listener.get() != null) {
				listener.get().setUserVisibleHint(isVisibleToUser);
			}
		}
		LogUtil.i("DetailPage", "isVisibleToUser = " + isVisibleToUser + " this =" + this);
		if (isVisibleToUser) {
			fristLoad();
		}
		

		// Clears the ad's shown flag when the page is hidden so the scroll check can record a
		// fresh exposure on return.
		if (!isVisibleToUser && mNativeAdView != null) {
			mNativeAdView.setShow(false);
		}

		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every live listener gets onPause, visible or not.
		for (WeakReference<LifeCycleListener> listener : mLifeCycleListeners) {
			if (listener.get() != null) {
				listener.get().onPause();
			}
		}
		LogUtil.i(tag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		for (WeakReference<LifeCycleListener> listener : mLifeCycleListeners) {
			// onResume is forwarded only while the page is visible, unlike onPause.
			if (listener.get() != null && getUserVisibleHint()) {
				listener.get().onResume();
			}
		}
		// With ads turned off, the ad row and the header's extra ad area are hidden each time the
		// page resumes.
		if (!Const.PARAMS.HAS_AD && mNativeAdView != null) {
			mNativeAdView.findViewById(R.id.ad_root_view).setVisibility(View.GONE);
			if (mHeaderView != null && mHeaderView instanceof DetailHeaderView) {
				((DetailHeaderView) mHeaderView).hintMoreAd();
			}
		}
		LogUtil.i(tag, "onResume isVisibleToUser = " + getUserVisibleHint());
	}
	
	@Override
	public boolean autoAnalysisPage() {
		return false;
	}
	
	@Override
	public String[] getURLs() {
		// Page identity for analytics: module (empty when meta info is missing), this class's tag
		// and the item id.
		return new String[]{mMetaInfo==null ? "" : mMetaInfo.module, tag, mItem.id};
	}
	public void addLifeCycleListener(LifeCycleListener listener) {
		mLifeCycleListeners.add(new WeakReference<LifeCycleListener>(listener));
	}

	@Override
	public void onDestroyView() {
		LogUtil.i(tag, "onDestroyView");
		// Undoes the static registration made in onCreate so the activity stops calling this page.
		DetailActivity.removeScrollIDLEListener(this);
		super.onDestroyView();
	}

	private boolean isAd() {
		// Only a DetailAdBean can be an ad page; any other item is treated as content.
		if (mItem != null && mItem instanceof DetailAdBean) {
			return ((DetailAdBean) mItem).isAd;
		}
		return false;
	}

	private DetailAdBean getAdBean() {
		if (mItem != null && mItem instanceof DetailAdBean) {
			return (DetailAdBean) mItem;
		}
		return null;
	}
	
	private void initNativeAdView() {
		// The configured platform order is only logged; firstPlatform is then set to gdt, so the
		// banner is created first and a native ad is fetched only if the banner is null.
		ArrayList<String> sorts = IxdetroOnlineConfig.getSort(IxdetroOnlineConfig.PosType.DetailRaw);
		String firstPlatform = "gdt";
		if (sorts != null && !sorts.isEmpty()) {
			firstPlatform = sorts.get(0);
		}
		LogUtil.i(tag, "initNativeAdView firstAdPlatform = " + firstPlatform);
		firstPlatform = "gdt";
		BannerView bannerView = null;
		AdParseBean adParseBean = null;
		if ("gdt".equalsIgnoreCase(firstPlatform)) {
			bannerView = createBannerView(getContext());
			if (bannerView == null) {
				adParseBean = AdManager.getDetailNativeAd(getContext(), AdManager.AdType.AdGDT);
			}
			
		} else {
			adParseBean = AdManager.getDetailNativeAd(getContext(), AdManager.AdType.AdGDT);
			if (adParseBean == null) {
				bannerView = createBannerView(getContext());
			}
		}
		
		LogUtil.i(tag, "initNativeAdView banner view = " + bannerView + " adParseBean = " + adParseBean);
		
		// The ad row is added only when a banner or native ad exists; it is preceded by a 7dp
		// spacer row with the content background.
		if (bannerView != null || adParseBean != null) {
			if (mNativeAdView == null) {
				mNativeAdView = AdUtil.createDetailAdView(mActivity);
				
			}
			if (mNativeAdView != null) {
				View view = new View(mActivity);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(DeviceUtil.getDisplayW(mActivity), DeviceUtil.dip2px(mActivity, 7));
				view.setLayoutParams(param);
				mListView.addHeaderView(view);
				view.setBackgroundResource(R.color.bg_content);
				
				mListView.addHeaderView(mNativeAdView);
				// A banner takes precedence; the native ad bean is used only when there is no
				// banner.
				if (bannerView == null) {
					if (adParseBean != null) {
						mNativeAdView.setAdParseBean(adParseBean);
					}
				} else {
					mNativeAdView.setBannerView(bannerView);
				}
			}			
		}
	}
	
	private void showAd(boolean isVisibleToUser) {
		// Only ad pages that are visible record and report the show, using the ad item and
		// position stored in the bean.
		if (isAd() && getAdBean() != null && isVisibleToUser) {
			LogUtil.i(tag, "showAd getAdBean() = " + getAdBean());
			AdUtil.analyticsShow(getActivity(), getAdBean().adItem, getAdBean().position);
			AdUtil.showAd(getAdBean().position, getAdBean().adItem);
		}
	}
	

	private void showCommentOpPop(CommentBean comment, DetailAdapter.ViewItemHolder holder) {
		// The popup is anchored to the bottom bar and gets the list plus bottom bar height;
		// replying and title sending require login, while likes go to the popup variant of
		// updateTag.
		CommentPopupWindow.show(mBottomBar, new CommentPopupWindow.OnCommendOpListener() {
			@Override
			public void onReply(View v, CommentBean comment) {
				if (UserUtil.checkIsLogin(getMainActivity(), R.string.login_reply)) {
					openEditComment(true, comment);
				}
			}

			@Override
			public void onUpComment(View v, ImageView popIcon, TextView popTv, ImageView icon, TextView upCountTv, CommentBean comment) {
				updateTag(upCountTv, icon, popTv, popIcon, comment);
			}

			@Override
			public void onSendTitle(View v, TitleBean titleBean, UserBean userBean) {
				if (UserUtil.checkIsLogin(getMainActivity(), R.string.login_send)) {
					sendTitle(titleBean, userBean);
				}
			}
		}, comment, holder, mListView.getHeight() + mBottomBar.getHeight());
	}
	
}
