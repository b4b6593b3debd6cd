/*
 * Shows one album's detail screen: a scrollable page of the album's items with a bar overlaid at
 * the top holding back, favourite and share controls. It opens from the extras written by launch;
 * an album without a thumbnail URL is first fetched from the server behind a loading view, and the
 * screen is built only once that succeeds. Scrolling past a fixed offset swaps the top bar between
 * a transparent style, where the page shows its own favourite button, and a white style with a
 * title and the bar's favourite button. On destroy, a static listener is told if the favourite
 * state differs from when the screen opened.
 */
package com.ixdetro.picasso.view.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixdetro.http.JsonHttpResponseHandler;
import com.ixdetro.picasso.model.bean.AlbumBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.manager.LoadingViewManager;
import com.ixdetro.picasso.share.Share;
import com.ixdetro.picasso.share.ShareContentModel;
import com.ixdetro.picasso.share.ShareToSinaWeibo;
import com.ixdetro.picasso.share.ShareType;
import com.ixdetro.picasso.share.SinaWeiboMediaModel;
import com.ixdetro.picasso.task.common.DownloadShareImageTask;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.HttpClientSingleton;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.view.GeneralActivity;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ShareUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

import org.apache.http.Header;

public class AlbumDetailActivity<T extends ItemBean> extends GeneralActivity implements OnClickListener{
    private static final String TAG = AlbumDetailActivity.class.getSimpleName();

    private AlbumBean mAlbum;
    private ItemMetaInfo<T> mAlbumMetaInfo;
    private AlbumDetailPage<T> mDetailPage;

    private ImageView mBackImg;
    private TextView mTitle;
    private FavAlbumButton mTopFavBtn;
    private int mTopLayoutHeight;
    private View mBottomLine;

    private ImageButton shareBtn;
	private boolean orginalFav;
    private boolean isTopShow = true;

    /**
     * Static, so it holds one listener for every instance of this screen; each
     * setAlbumChangeListener call replaces the previous one.
     */
    private static AlbumFavChangeListener mChangeListener;
    public interface AlbumFavChangeListener{
        public void onChange();
    }
    /**
     * The "Album" and "MetaInfo" keys written here must match the keys onCreate reads back.
     */
    public static <T extends ItemBean> void launch(Context c, AlbumBean album,ItemMetaInfo<T> metaInfo) {
        LogUtil.i(TAG, "launch metaInfo = " + metaInfo);
        Bundle b = new Bundle();
        b.putSerializable("Album", album);
        b.putSerializable("MetaInfo", metaInfo);
        Intent i = new Intent(c, AlbumDetailActivity.class);
        i.putExtras(b);
        c.startActivity(i);
    }
    public static void setAlbumChangeListener(AlbumFavChangeListener listener) {
    	mChangeListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_activity);

        Bundle b = getIntent().getExtras();
        mAlbum = (AlbumBean)b.getSerializable("Album");
        // Captured before any server fetch so onDestroy can compare it against the final state of
        // mAlbum.isFav.
        orginalFav = mAlbum.isFav;
        mAlbumMetaInfo = (ItemMetaInfo<T>)b.getSerializable("MetaInfo");

        // An empty thumbURL is taken to mean the album is incomplete, so its details are fetched
        // first; otherwise the view is built at once and the item request is left to onResume,
        // which runs right after onCreate. Any exception is logged so the screen still opens.
        try {
			if (TextUtils.isEmpty(mAlbum.thumbURL)) {
				updateAlbumDetailInfo();
			}else {
				initView(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}


        manualAnalysisPage();
	}
	@Override
	public boolean autoAnalysisPage() {
		return false;
	}

	private void updateAlbumDetailInfo(){
		final RelativeLayout rootLayoutView = (RelativeLayout) findViewById(R.id.album_detail_relativelayout);
		final View loadingView = LoadingViewManager.createLoadingView(this);
		// removeView does nothing when the view is not a child, so this only matters if
		// createLoadingView hands back a view already attached to this layout.
		rootLayoutView.removeView(loadingView);
		rootLayoutView.addView(loadingView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		//等待界面
		loadingView.findViewById(R.id.loading_failed_try).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadingViewManager.resetLoadingState(loadingView,LoadingViewManager.RequestResultType.Loading);
				requestAlbumDetail(rootLayoutView, loadingView);
			}
		});
		//无网界面
		loadingView.findViewById(R.id.network_disconnection_btn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// With a connection the request is retried; without one the system
						// settings screen opens so the user can turn networking on.
						if(NetUtil.hasConnection(v.getContext())){
							LoadingViewManager.resetLoadingState(loadingView, LoadingViewManager.RequestResultType.Loading);
							requestAlbumDetail(rootLayoutView, loadingView);
						}else{
							Intent intent=new Intent(Settings.ACTION_SETTINGS);
				        	v.getContext().startActivity(intent);
						}
					}
				});
		requestAlbumDetail(rootLayoutView, loadingView);
	}

	private void requestAlbumDetail(final RelativeLayout rootLayoutView, final View loadingView) {
		// The URL is built from the module of the album's content meta info and the album id.
		final String url = UrlUtil.getAlbumItemDetailUrl(mAlbum.contentMetaInfo.module, mAlbum.id);
		HttpClientSingleton.getInstance().get(this, url, null,
				new JsonHttpResponseHandler<AlbumBean>() {

					@Override
					protected AlbumBean parseResponse(final String response)
							throws Throwable {
						// The raw JSON is turned into an album by the parser from the current
						// album's own meta info.
						return (AlbumBean)mAlbum.metaInfo().getItemFromJson(response);

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse, final AlbumBean response) {
						rootLayoutView.removeView(loadingView);
						// The fetched album replaces the launched one, but isfeed and isFav are
						// carried over from the launched album. isfeed drives the extra
						// like/unlike events in onClick, and isFav is what onDestroy compares with
						// orginalFav.
						AlbumBean temp = mAlbum;
						mAlbum = response;
						mAlbum.isfeed = temp.isfeed;
						mAlbum.isFav = temp.isFav;
						// true makes initView request the items itself, because onResume has
						// already run while mDetailPage was still null.
						initView(true);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable e, String errorResponse, AlbumBean f) {
						LogUtil.i(AlbumDetailActivity.TAG, "e msg = " + (e == null ? "e is null" : e.getMessage()));
						// The loading view switches to its failed state, which shows the retry
						// button wired in updateAlbumDetailInfo.
						LoadingViewManager.resetLoadingState(loadingView, LoadingViewManager.RequestResultType.Failed);
						ToastUtil.showToast(AlbumDetailActivity.this, R.string.op_failed);
						// Wrapped so that an error while reporting the failure does not escape the
						// HTTP callback.
						try {
							AnalysisUtil.AnalysisHttpException(AlbumDetailActivity.this, "json_error", url, statusCode, e.getClass().getName());
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});
	}

	private void initView(boolean request){
		final RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.album_detail_relativelayout);

		// Inflated with no parent, so its layout params are set by hand below: full width, 50dp
		// high, aligned to the parent's top.
		final RelativeLayout top_view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.album_detail_fragment_top, null);
		View topBar = (View)top_view.findViewById(R.id.album_top_bar);
		try {
			topBar.setBackgroundColor(getResources().getColor(R.color.transparent));
		} catch (Exception e) {
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			// On OutOfMemoryError a garbage collection is requested before the error is logged and
			// swallowed.
			if(e instanceof OutOfMemoryError){
				System.gc();
			}
			CrashlyticsUtil.logException(e);
		}
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(this, 50));
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP,RelativeLayout.TRUE);
		top_view.setLayoutParams(params);

		shareBtn = (ImageButton) top_view.findViewById(R.id.album_share_btn);
		shareBtn.setOnClickListener(this);
		top_view.findViewById(R.id.back_layout).setOnClickListener(this);
		mTitle = (TextView) top_view.findViewById(R.id.title);
		mTitle.setText("");
		mTopFavBtn = (FavAlbumButton) top_view.findViewById(R.id.fav_album);
		mTopFavBtn.setOnClickListener(this);
		mTopFavBtn.updateFavUI(mAlbum.isFav);
		mBottomLine = top_view.findViewById(R.id.bottom_line);
		mBackImg = (ImageView) top_view.findViewById(R.id.back);
		// Scroll offset in pixels at which the top bar changes style, converted from 150dp for
		// this device.
		mTopLayoutHeight = DeviceUtil.dip2px(this, 150);
		mDetailPage = new AlbumDetailPage<T>(this);
		// isTopShow makes each style change happen only once per crossing. With t = 200 above the
		// threshold and isTopShow true, the bar turns white and the flag drops to false, so t =
		// 300 changes nothing; coming back to t = 100 restores the transparent bar once.
		mDetailPage.setOnScrollListener(new AlbumDetailPage.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t) {
                if(t >= mTopLayoutHeight && isTopShow) {
                    try {
                        top_view.setBackgroundColor(getResources().getColor(R.color.WHITE));
						mBackImg.setBackgroundResource(R.drawable.back_black);
					} catch (Exception e) {
						CrashlyticsUtil.logException(e);
					} catch (Error e) {
						CrashlyticsUtil.logException(e);
					}

                    mTitle.setVisibility(View.VISIBLE);
					mTitle.setText(mAlbum.title);
                    shareBtn.setVisibility(View.GONE);
                    mTopFavBtn.setVisibility(View.VISIBLE);
					// Only one favourite button is visible at a time, so the state of the one
					// being hidden is copied into the one being shown.
					mTopFavBtn.updateFavUI(mDetailPage.getFavBtn().getIsFav());
					mDetailPage.showFavBtn(false);
                    mBottomLine.setVisibility(View.VISIBLE);
                    isTopShow = false;
                }else if(t < mTopLayoutHeight && !isTopShow) {
                    try {
                        top_view.setBackgroundColor(getResources().getColor(R.color.transparent));
                        mBackImg.setBackgroundResource(R.drawable.back_white);
					} catch (Exception e) {
						CrashlyticsUtil.logException(e);
					} catch (Error e) {
						CrashlyticsUtil.logException(e);
					}

                    mTitle.setVisibility(View.GONE);
					mTitle.setText(mAlbum.title);
                    shareBtn.setVisibility(View.VISIBLE);
					mTopFavBtn.setVisibility(View.GONE);
					mDetailPage.showFavBtn(true);
					// The reverse hand-off: the page's button takes its state from the top bar's
					// button before the bar's button is hidden.
					mDetailPage.getFavBtn().updateFavUI(mTopFavBtn.getIsFav());
                   	mBottomLine.setVisibility(View.GONE);
                   	isTopShow = true;
                }
            }
        });
		// Arguments the detail page reads in init: the album, its meta info, the item-list URL, a
		// page size of 30 and the "new" order.
		Bundle b = new Bundle();
		LogUtil.i(this, "mAlbum thumb url = " + mAlbum.thumbURL);
		b.putSerializable("Album", mAlbum);
		b.putSerializable("MetaInfo", mAlbumMetaInfo);
        String urlRequest;
        // The module for the list URL comes from the album's content meta info, or from the launch
        // meta info when the album has none.
        if (mAlbum.contentMetaInfo == null) {
            urlRequest = UrlUtil.getAlbumItemListUrl(mAlbumMetaInfo.module, mAlbum.id);
        }else {
            urlRequest = UrlUtil.getAlbumItemListUrl(mAlbum.contentMetaInfo.module, mAlbum.id);
        }
		LogUtil.i(this, "Album Request URL = " + urlRequest);
		b.putString("RequestURL", urlRequest);
		LogUtil.i(this, "RequestURL = " + b.getString("RequestURL"));
		b.putInt("RequestCount", 30);
		b.putString("RequestOrder","new");
		mDetailPage.init(b);

		// The detail page is added before the top bar, so the bar is drawn over the page.
		rootLayout.addView(mDetailPage);


		rootLayout.addView(top_view);


		// When false, the first item request comes from onResume instead.
		if(request){
			mDetailPage.requestItems();
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// mDetailPage is still null while the detail fetch is pending, so nothing is requested
		// until initView runs. Otherwise the items are requested on every resume, including the
		// first.
		if(mDetailPage != null){
			mDetailPage.requestItems();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
    public void onDestroy() {
		//监听是否修改过喜欢状态
		if(mAlbum != null && orginalFav != mAlbum.isFav && mChangeListener != null){
				mChangeListener.onChange();
		}
		super.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.album_share_btn:
			initShareMenu();
			break;

		case R.id.fav_album:
			// The extra like/unlike events are sent only for feed albums in the wallpaper module.
			// The event is picked from the state before the toggle: a favourited album reports an
			// unlike.
			if (mAlbumMetaInfo.module.equals(WpBean.getMetaInfo().module) && mAlbum.isfeed) {
            	if (mAlbum.isFav) {
					AnalysisUtil.eventHasEventURL("cl_ad_unlike", mAlbum.id);
				}else {
					AnalysisUtil.eventHasEventURL("cl_ad_like", mAlbum.id);
				}
			}
			// The button writes its new state back into mAlbum through this callback.
			mTopFavBtn.updateData(mAlbum, new FavUpdateListener(){
						@Override
						public void updateFav(boolean isFav) {
							mAlbum.isFav=isFav;
							}
						 });
			AnalysisUtil.eventLike(mAlbum.isFav,mAlbumMetaInfo.module,mAlbum.metaInfo().module, mAlbum.id);
			break;

		default:
			break;
		}
	}


	@Override
    public String[] getURLs(){
        // Three entries in a fixed order: the launch module, this class's simple name and the
        // album id.
        String [] s = new String[3];
        s[0] = mAlbumMetaInfo.module;
        s[1] = getClass().getSimpleName();
        s[2] = mAlbum.id;
        return s;
    }

	private void initShareMenu() {
		// Albums whose content is wallpaper or ringtone go to the web share helper with a title
		// that falls back to fixed text. Every other album gets the platform picker popup.
		if(mAlbum.contentMetaInfo != null &&
				(mAlbum.contentMetaInfo.type == WpBean.getMetaInfo().type || mAlbum.contentMetaInfo.type == RtBean.getMetaInfo().type)) {
			String title = mAlbum.title;
			if (TextUtils.isEmpty(title)) {
				title = "安卓壁纸";
			}
			// The album title is wrapped in '#' only when it is non-empty; otherwise nothing is
			// appended to the fixed text.
			String desc = "我在@安卓壁纸 发现#精美专辑#" +
					(TextUtils.isEmpty(mAlbum.title) ? "" : ("#" + mAlbum.title + "#"));

			ShareUtil.initShareWeb(this, mAlbum.metaInfo(), mAlbum, mAlbum.thumbURL, title, desc);
		}else{
			final ShareMenuLayout shareMenuLayout = ShareMenuLayout.createMenuLayout(this);
			final PopupWindow mShareMenu = shareMenuLayout.show();
			shareMenuLayout.setonShareListener(new ShareMenuLayout.ShareListener() {
				// Used by the handlers that have no custom text, so doShare falls back to the
				// default description.
				private void initShareWebPage(ShareType shareType){
					initShareWebPage(shareType, null);
				}
				private void initShareWebPage(final ShareType shareType,final String desc){
					 // The album thumbnail is downloaded first; doShare then builds the content,
					 // and gets a null file when no image is available, in which case the image
					 // path is left unset.
					 DownloadShareImageTask downloadShareImageTask = new DownloadShareImageTask(AlbumDetailActivity.this,mAlbum.thumbURL) {
							@Override
							public void doShare(File shareImageFile) {
								ShareContentModel shareContentModel = new ShareContentModel();
								// For WX_Timeline the custom text becomes the title and the
								// description is left empty. Other targets use the custom text as
								// the description, or the default text plus the album tags, under
								// a fixed title.
								if(shareType == ShareType.WX_Timeline){
									shareContentModel.setTitle(desc);
									shareContentModel.setDesc("");
								}else {
									if(!TextUtils.isEmpty(desc)) {
										shareContentModel.setDesc(desc);
									}else {
										if (mAlbum.tags.isEmpty()) {
											shareContentModel.setDesc("安卓壁纸，美化你的手机");
										}else {
											shareContentModel.setDesc("安卓壁纸，美化你的手机" + mAlbum.tags.toString());
										}
									}
									shareContentModel.setTitle("安卓壁纸分享");
								}
								String shareURL = UrlUtil.getAlbumShareWebpageUrl(mAlbum.type, mAlbum.id, "");
								shareContentModel.setShowTartgUrl(shareURL);
								if (shareImageFile != null) {
									shareContentModel.setImgFile(shareImageFile.getAbsolutePath());
								}
								LogUtil.i(AlbumDetailActivity.TAG, "share url = "  + shareURL);

								//share all other platform
								shareContentModel.model = AlbumBean.getMetaInfo().module;
								shareContentModel.id = mAlbum.id;

								//专门为新浪准备一个model
								if(shareType == ShareType.Sina_weibo){
									SinaWeiboMediaModel sinaModel = new SinaWeiboMediaModel();
									sinaModel.type = ShareToSinaWeibo.SinaWeiboMediaType.WebPage;
									sinaModel.title = "分享";
									if(!TextUtils.isEmpty(desc)) {
										sinaModel.description = desc;
									}else {
										if (mAlbum.tags.isEmpty()) {
											sinaModel.description = "安卓壁纸，美化你的手机";
										}else {
											sinaModel.description = "安卓壁纸，美化你的手机" + mAlbum.tags.toString();
										}
									}
									sinaModel.actionUrl = UrlUtil.getAlbumShareWebpageUrl(mAlbum.type, mAlbum.id, "");
									sinaModel.defaultText = sinaModel.description;
									if (shareImageFile != null) {
										sinaModel.thumbImagePath = shareImageFile.getAbsolutePath();
									}
									shareContentModel.setSinaWeiboMediaModel(sinaModel);
								}
								Share.shareWebPage( AlbumDetailActivity.this, shareType, shareContentModel);
							}
						};
					 downloadShareImageTask.execute();
				}
				// The three handlers that pass a custom text put the title into it, using an empty
				// string when the title is missing.
				public void onWxTimeline() {
					String t = mAlbum.title;
					if(TextUtils.isEmpty(t)){
						t = "";
					}
					final String desc = "我在安卓壁纸发现一个很棒的" +t+ "专辑，快来看看";
					initShareWebPage(ShareType.WX_Timeline, desc);
				}
				public void onWxSession() {
					String t = mAlbum.title;
					if(TextUtils.isEmpty(t)){
						t = "";
					}
					final String desc = "我在安卓壁纸发现一个很棒的" +t+ "专辑，快来看看";
					initShareWebPage(ShareType.WX_Session, desc);
				}
				public void onSinaWb() {
					String t = mAlbum.title;
					if(TextUtils.isEmpty(t)){
						t = "";
					}
					final String desc = "我从@安卓壁纸 发现了" +t+"专辑，快来看看！";
					initShareWebPage(ShareType.Sina_weibo, desc);
				}
				// QQ, QZONE and Other pass no text, so the description falls back to the default
				// text and tags.
				public void onQQ() {
					initShareWebPage(ShareType.QQ);
				}
				public void onQzone() {
					initShareWebPage(ShareType.QZONE);
				}
				public void onOther() {
					initShareWebPage(ShareType.Other);
				}
				@Override
				public void onClickFinish() {
					// Records the share for this album, then closes the popup opened at the top of
					// this branch.
					Share.addSharePoiont(AlbumDetailActivity.this, mAlbum.metaInfo().module, mAlbum.metaInfo().module, mAlbum.id);
					mShareMenu.dismiss();
				}
			});
		}
	}

}
