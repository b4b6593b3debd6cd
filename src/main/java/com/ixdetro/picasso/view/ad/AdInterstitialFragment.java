/*
 * Shows an app-start interstitial ad as a dialog fragment. launch shows it only when the activity
 * is non-null, the show flag for the current time key is still true, and AdManager.getAppStartAd
 * returns a bean. The bean is passed through the fragment arguments. When the view is built, the
 * ad is told it was exposed, its image is loaded and the flag is cleared. A tap on the image
 * forwards to the ad's onClicked and then dismisses, while a tap on the background just dismisses.
 */
package com.ixdetro.picasso.view.ad;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.model.manager.AdManager;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.picasso.view.BaseDialogFragment;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.io.Serializable;

/**
 * 广告对话框fragment
 *
 */
public class AdInterstitialFragment extends BaseDialogFragment implements View.OnClickListener{
	private static final String tag = "AdInterstitialFragment";

	private static final String KEY_ITEM = "key_item";

	private View mRootView;
	private RelativeLayout mContentRl;
	private AdParseBean mItem;
	private ImageView mImgView;

	private static final String KEY_AD_DIALOG_SHOW = "KEY_AD_OPEN_SHOW";

	/**
	 * Returns true only when the fragment was actually shown. A null activity, a cleared flag, a
	 * null ad, or any Exception or Error thrown while fetching or showing all give false.
	 */
	public static boolean launch(FragmentActivity activity){
		boolean launched = false;
		if (activity == null) {
			LogUtil.i(tag, "FragmentActivity fa is null");
		} else if (!needShowAd(activity)) {
			LogUtil.i(tag, "needn't show ad");
		} else {
			try {
				final AdParseBean adBean = AdManager.getAppStartAd(activity);
				if(adBean != null){
					FragmentManager fm = activity.getSupportFragmentManager();
					AdInterstitialFragment fragment = new AdInterstitialFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable(KEY_ITEM,adBean);
					fragment.setArguments(bundle);
					fragment.show(fm,tag);
					launched = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		return launched;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		Bundle bundle = getArguments();
		// A value that is not an AdParseBean leaves mItem null, so no image is loaded and image
		// taps only dismiss.
		Serializable obj = bundle.getSerializable(KEY_ITEM);
		if(obj instanceof AdParseBean){
			mItem = (AdParseBean) obj;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ad_interstitial_fragment,null);
		initView(root);
		return root;
	}

	private void initView(View parent){
		if(parent != null){
			mRootView = parent.findViewById(R.id.root_rl);
			mContentRl = (RelativeLayout) parent.findViewById(R.id.content_rl);
			// The existing layout params are set back unchanged, so the content area keeps the
			// size given by the layout.
			final ViewGroup.LayoutParams pms = mContentRl.getLayoutParams();
			mContentRl.setLayoutParams(pms);
			mImgView = (ImageView) parent.findViewById(R.id.content_iv);
			mImgView.setOnClickListener(this);

			updateImageView();
			mRootView.setOnClickListener(this);
		}
	}

	private void updateImageView() {
		if (mImgView != null && mItem != null) {
			final ViewGroup.LayoutParams params = mImgView.getLayoutParams();
			mImgView.setLayoutParams(params);
			// Exposure is reported with the image view before the image load starts.
			mItem.onExposured(mImgView);
			GlideUtil.loadImageShape(getActivity(), mItem.getContentImgURL(), mImgView, 1);
			LogUtil.i(tag, "ad content url = " + mItem.getContentImgURL());

			//显示过 修改刚激活时候的显示状态
			AdInterstitialFragment.setShowAd(getActivity(), false);
		}
	}

	@Override
	public void onClick(View view) {
		// Only content_iv passes the click to the ad. Both cases dismiss, allowing state loss so
		// the call can run after state is saved.
		switch (view.getId()){
			case R.id.root_rl:
				dismissAllowingStateLoss();
				break;
			case R.id.content_iv:
				if (mItem != null) {
					mItem.onClicked(view);
				}
				dismissAllowingStateLoss();
				break;
			default:
				break;
		}
	}

	/**
	 * 判断是否需要弹出广告
	 */
	public static boolean needShowAd(Context context){
		String key = adShowKey(context);
		return PrefUtil.getBoolean(context, key, true);
	}

	public static void setShowAd(Context context, boolean needShow) {
		String key = adShowKey(context);
		PrefUtil.putBoolean(context,key,needShow);
	}

	private static String adShowKey(Context context) {
		// The current time in milliseconds is divided by 1000 to give whole seconds. It is passed
		// as a string to TimeUtil, and the result is appended to the prefix. A new key, which
		// defaults to true, applies whenever that string changes.
		String key = KEY_AD_DIALOG_SHOW + TimeUtil.createTimeMMDDYY(context, String.valueOf(System.currentTimeMillis() / 1000));
		LogUtil.i(tag, "adShowKey key === " + key);
		return key;
	}
}
