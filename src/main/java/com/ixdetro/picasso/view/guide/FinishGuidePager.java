/*
 * Shows the second-to-last guide page and decides whether it offers to also download the bundled
 * ad app. initData reads the bundle ad and network state each time the page is created or becomes
 * visible. It sets the finish button, the selection row and the shared
 * GuideFragment.IS_LAST_PAGE_TRANSPARENT flag. GuideFragment reads that flag when the final page
 * is selected. The download and the statistics event run only in onDestroy, so the user's last
 * toggle state is the one that counts.
 */
package com.ixdetro.picasso.view.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.download.DownloadListener;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 最后一页引导函数
 */
public class FinishGuidePager extends Fragment {
	private static final String tag = FinishGuidePager.class.getSimpleName();
	private static final String KEY_RESID = "key_resid";
	private static final String KEY_POSITION = "key_position";

	/**
	 * Starts at guide2, but onCreateView always replaces it with the argument passed to
	 * newInstance.
	 */
	private int resId = R.drawable.guide2;
	private int position;
	private Button mFinishBtn;
	private ImageView mGuideBackground;
	private ImageView mGuideSelectIcon;
	private LinearLayout mGuideSelectLayout;
	private TextView mGuideAppName;
	/**
	 * isSelected is the user's current choice, while originSelected keeps the default chosen from
	 * the connection type. sendKungbangEvent compares the two to tell whether the user changed the
	 * default.
	 */
	private boolean isSelected = false;
	private boolean originSelected = false;
	/**
	 * True only when the selection row was actually shown, and sendKungbangEvent sends nothing
	 * otherwise.
	 */
	private boolean isKunbangShow = false;

	private String appUrl;
	private String appName;
	private String appId;
	public static DownloadListener downloadListener;
	private Activity mActivity;
	
	/**
	 * Delegates to the parent GuideFragment, which advances a page or dismisses on the last one.
	 * The cast requires this fragment to be a child of a GuideFragment.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			GuideFragment guidefragment = (GuideFragment) getParentFragment();
			guidefragment.click();
		}
	};

	/**
	 * The resource id and position travel in the argument bundle so they survive fragment
	 * recreation.
	 */
	public static FinishGuidePager newInstance(Context context,
			int resId, int position) {
		Bundle arguments = new Bundle();
		arguments.putInt(KEY_RESID, resId);
		arguments.putInt(KEY_POSITION, position);
		FinishGuidePager instance = new FinishGuidePager();
		instance.setArguments(arguments);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		resId = getArguments().getInt(KEY_RESID);
		position = getArguments().getInt(KEY_POSITION);
		View view = inflater.inflate(R.layout.finish_guide_page, null);
		mGuideSelectIcon = (ImageView) view.findViewById(R.id.guide_select_icon);
		mGuideSelectLayout = (LinearLayout) view.findViewById(R.id.guide_select_layout);
		mGuideBackground = (ImageView) view.findViewById(R.id.guide_bg);
		mGuideAppName = (TextView) view.findViewById(R.id.guide_select_title);
		mFinishBtn = (Button) view.findViewById(R.id.guide_btn);
		// Toggling changes only isSelected, leaving originSelected at its initial value for the
		// statistics event.
		mGuideSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isSelected = !isSelected;
				mGuideSelectIcon.setImageResource(isSelected ? R.drawable.guide_selected : R.drawable.guide_unselected);
			}
		});
		// Runs once the views exist; setUserVisibleHint may run initData again later.
		initData();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.i(tag, "onActivityCreated");
		// A resource id of 0 means no background image is loaded.
		if (resId != 0) {
			GlideUtil.loadImage(getActivity(), resId, mGuideBackground);
		}
		
	}
	
	/** 加载内存缓存bitmap */
	private void loadBitmap() {
		// Uses the bitmap cached at this page's index in GuideFragmentAdapter.BITMAPS when it is
		// present and not recycled. Otherwise it decodes the resource in the background.
		if (position >= 0
				&& position < GuideFragmentAdapter.BITMAPS.length) {
			LogUtil.i(tag, "bitmap exist");
			Bitmap bitmap = GuideFragmentAdapter.BITMAPS[position];
			if (bitmap != null && !bitmap.isRecycled()) {
				mGuideBackground.setImageBitmap(bitmap);
			}else{
				loadBitmapFromRes();
			}
		}else{
			loadBitmapFromRes();
		}
	}

	/** 异步加载 drawable */
	private void loadBitmapFromRes() {
		LogUtil.i(tag, "loadBitmapFromRes");
		new AsyncTaskNew<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					// Errors such as running out of memory are caught along with exceptions, so a
					// failed decode just leaves the background unset.
					bitmap = ImgUtil.loadBitmapFromRes(getActivity(), resId);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					e.printStackTrace();
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				if (result != null && !result.isRecycled()) {
					mGuideBackground.setImageBitmap(result);
				}
			}

		}.execute();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		try {
			// If the superclass call throws, the method returns early and the page data is not
			// refreshed.
			super.setUserVisibleHint(isVisibleToUser);
		} catch (Exception e) {
			e.printStackTrace();
			return ;
		} catch (Error e) {
			e.printStackTrace();
			return ;
		}
		LogUtil.e(tag, "setUserVisibleHint = " + isVisibleToUser);
		// Re-running initData on becoming visible picks up the current ad and network state.
		if (isVisibleToUser) {
			initData();
		}
	}
	
	public void analyticsShow(Context mContext,AdBundleBean adBundleBean) {
		if (adBundleBean == null || mContext == null) {
			return ;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("tag", "test");
		params.put("version", CtxUtil.getVersionName(mContext));
		params.put("channel",CtxUtil.getUmengChannel(mContext));
		params.put("show", adBundleBean.getTitle());
		params.put("type", adBundleBean.getType());
	}
	
	/** 设置页面数据,处理是否显示酷帮的逻辑 */
	private void initData() {
		// setUserVisibleHint can arrive before onCreateView, when the views are still null.
		if (mGuideSelectLayout == null) {
			return;
		}
		isKunbangShow = false;
		AdBundleBean bundleBean = AdUtil.getBundleAd();
		if (bundleBean != null) {
			analyticsShow(getActivity(), bundleBean);
			// A default ad with network gives a finish button that advances or closes the guide.
			// The selection row appears only when HAS_AD is set and the target URL is non-empty.
			// Example: on wifi with a URL, isSelected and originSelected both become true and the
			// row shows as ticked.
			if (bundleBean.isDefault()) {
				if (NetUtil.isNetworkAvailable(getMainActivity())) {
					appUrl = bundleBean.getTarget();
					appName = bundleBean.getTitle();
					appId = bundleBean.getId();
					
					//最后一页有广告时,按钮进入应用
					mFinishBtn.setOnClickListener(onClickListener);
					// True lets GuideFragment dismiss the guide as soon as the final page (adapter
					// index 4) is selected, so swiping past this page closes the guide.
					GuideFragment.IS_LAST_PAGE_TRANSPARENT = true;
					// 根据返回的数据是否显示酷帮
					if (com.ixdetro.picasso.Const.PARAMS.HAS_AD) {
						if (TextUtils.isEmpty(appUrl)) {
							mGuideSelectLayout.setVisibility(View.GONE);
						} else {
							mGuideSelectLayout.setVisibility(View.VISIBLE);
							if (NetUtil.isWifiConnected(getMainActivity())) {
								isSelected = true;
								originSelected = true;
								mGuideSelectIcon.setImageResource(R.drawable.guide_selected);
							} else {
								isSelected = false;
								originSelected = false;
								mGuideSelectIcon.setImageResource(R.drawable.guide_unselected);
							}
							mGuideAppName.setText("同时体验" + appName);
							isKunbangShow = true;
						}
					} else {
						mGuideSelectLayout.setVisibility(View.GONE);
					}
				} else {
					hideGuideAd();
					GuideFragment.IS_LAST_PAGE_TRANSPARENT = true;
				}
			} else if (bundleBean.isSpecial()){
				//最后一页有广告时,整个页面点击进入应用
				if (NetUtil.isNetworkAvailable(getMainActivity())) {
					// For a special ad with network, the flag is false, so the final page stays on
					// screen instead of closing when reached.
					hideGuideAd();
					GuideFragment.IS_LAST_PAGE_TRANSPARENT = false;
				} else {
					hideGuideAd();
					GuideFragment.IS_LAST_PAGE_TRANSPARENT = true;
				}
			}else{
				hideGuideAd();
				GuideFragment.IS_LAST_PAGE_TRANSPARENT = true;
			}
		} else {
			hideGuideAd();
			GuideFragment.IS_LAST_PAGE_TRANSPARENT = true;
		}
	}

	/**
	 * Without an ad row, a tap anywhere on the background advances the guide, and the button and
	 * selection row are hidden.
	 */
	private void hideGuideAd() {
		//无广告时,整个页面点击进入应用
		mGuideBackground.setOnClickListener(onClickListener);
		mFinishBtn.setVisibility(View.GONE);
		
		mGuideSelectLayout.setVisibility(View.GONE);
	}

	/**
	 * 点击完成下载应用
	 */
	private void downloadApk(){
		// Downloads only when the option is ticked. Any file already at the path formatted with
		// the app id is deleted first. The id is added to DownloadReceiver.downingList before the
		// download starts, and any exception is printed and swallowed.
		if (isSelected) {
			try {
				final AppBean mAppBean = new AppBean();
				mAppBean.apkURL = appUrl;
				mAppBean.name = appName;
				mAppBean.id = appId;
				File saveFile = new File(String.format(Const.Dir.AD_APK_PATH, mAppBean.id));
				if (saveFile.exists()) {
					saveFile.delete();
				}
				DownloadReceiver.downingList.add(appId);
				mAppBean.installType = "kunbang_app_installed";
				// Only the start and success callbacks do anything. Each reports an event tagged
				// wifi or net together with the APK URL.
				ApkDownUtil.downApkWithNotification(getMainActivity(), mAppBean, false, true, new ApkDownUtil.DownloadApkListener() {
					@Override
					public void onStartDownload() {
						AnalysisUtil.eventHasXd(
								"kunbang_app_start_download", NetUtil.isWifiConnected(getMainActivity()) ? "wifi" : "net", 
										mAppBean.apkURL);
					}
					@Override
					public void onLocalExistInstall() {
					}
					@Override
					public void onDownloadStop() {
					}
					@Override
					public void onDownloadSuccess() {
						AnalysisUtil.eventHasXd(
								"kunbang_app_finish_download", NetUtil.isWifiConnected(getMainActivity()) ? "wifi" : "net", 
										mAppBean.apkURL);
					}
					@Override
					public void onDownloadError() {
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	//发送酷帮跟自有操作之间的统计状态
	private void sendKungbangEvent() {
		try {
			if (isKunbangShow) {
				String name = "unknow";
				// Example: on mobile data originSelected is false, and if the user then ticks the
				// box the event name is net_selected.
				if (originSelected && isSelected) {
					name = "wifi_selected";
				} else if (originSelected && !isSelected) {
					name = "wifi_unselected";
				} else if (!originSelected && isSelected) {
					name = "net_selected";
				} else if (!originSelected && !isSelected) {
					name = "net_unselected";
				}
				AnalysisUtil.eventHasEventURL("kunbang_app_show", appUrl, name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		// The download runs before the event is sent, and both run before super.onDestroy.
		downloadApk();
		sendKungbangEvent();
		super.onDestroy();
	}
	
	/**
	 * The activity is cached on first use, so later download callbacks still get a context even if
	 * getActivity would return null by then.
	 */
	private Activity getMainActivity() {
		if (mActivity == null) {
			mActivity = getActivity();
		}
		return mActivity;
	}
	
}
