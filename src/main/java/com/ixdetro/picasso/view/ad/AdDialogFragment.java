/*
 * Shows an app-download ad as a dialog fragment. launch wraps an AdBundleBean in a serializable
 * AdAppBean and passes it through the fragment arguments, and onCreate reads it back into mItem.
 * The view then sizes the content area and image to the ad image's aspect ratio and loads it. A
 * preference flag, keyed by the app's version code, records whether the ad should still be shown;
 * it is cleared once the image is set up and again on either button. The OK button builds an
 * AppBean and either installs an APK already saved under the ad path or starts a download with a
 * notification.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.ad.AdAppBean;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.BaseDialogFragment;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.Serializable;

/**
 * 广告对话框fragment
 *
 */
public class AdDialogFragment extends BaseDialogFragment implements View.OnClickListener{
	/**
	 * Used both as the log tag and as the fragment manager tag in show.
	 */
	private static final String tag = "AdDialogFragment";

	private static final String KEY_ITEM = "key_item";

	private View mRootView;
	private RelativeLayout mContentRl;
	private AdAppBean mItem;
	private ImageView mImgView;
	private Button mOkBtn;
	private Button mCancelBtn;

	private static final String KEY_AD_DIALOG_SHOW = "KEY_AD_DIALOG_SHOW";

	/**
	 * A null bean shows nothing. The item travels in the arguments bundle so the fragment can be
	 * rebuilt from it.
	 */
	public static void launch(FragmentActivity activity,AdBundleBean bean){
		if(bean != null){
			AdAppBean appBean = new AdAppBean(bean);
			FragmentManager fm = activity.getSupportFragmentManager();
			AdDialogFragment fragment = new AdDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_ITEM,appBean);
			fragment.setArguments(bundle);
			fragment.show(fm,tag);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar);
		Bundle bundle = getArguments();
		// If the stored value is not an AdAppBean, mItem stays null, and both updateImageView and
		// downloadApp then do nothing.
		Serializable obj = bundle.getSerializable(KEY_ITEM);
		if(obj instanceof AdAppBean){
			mItem = (AdAppBean) obj;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ad_dialog_fragment,null);
		initView(root);
		return root;
	}

	private void initView(View parent){
		if(parent != null){
			mRootView = parent.findViewById(R.id.root_rl);
			mContentRl = (RelativeLayout) parent.findViewById(R.id.content_rl);
			mOkBtn = (Button) parent.findViewById(R.id.dialog_ok);
			mCancelBtn = (Button) parent.findViewById(R.id.dialog_cancel);
			mImgView = (ImageView) parent.findViewById(R.id.content_iv);

			updateImageView();
			mOkBtn.setText(getResources().getString(R.string.ad_app_download_ok));
			// Marks the OK button as selected, so any selected-state drawables or colours apply to
			// it.
			mOkBtn.setSelected(true);
			mCancelBtn.setText(getResources().getString(R.string.ad_app_download_cancel));

			mRootView.setOnClickListener(this);
			mOkBtn.setOnClickListener(this);
			mCancelBtn.setOnClickListener(this);
		}
	}

	private void updateImageView(){
		if(mImgView != null && mItem != null){
			// Worked example: an image of 600x300 gives a scale of 2.0. With a 1080 px wide
			// display and 50dp converting to 150 px, destW is 930 and destH is 465. If 150dp is
			// 450 px, the content area becomes 450 + 465 = 915 px tall.
			float scale = (float)(mItem.getImgw())/mItem.getImgh();
			int destW = DeviceUtil.getDisplayW(getActivity()) - DeviceUtil.dip2px(getActivity(),50);
			int destH = (int)(destW/scale);
			ViewGroup.LayoutParams contentRlPs = mContentRl.getLayoutParams();
			contentRlPs.height = DeviceUtil.dip2px(getActivity(),150) + destH;
			mContentRl.setLayoutParams(contentRlPs);
			LogUtil.i(tag,"scale = " + scale + " destW = " + destW + " destH = " + destH);
			ViewGroup.LayoutParams ps = mImgView.getLayoutParams();
			ps.width = destW;
			ps.height = destH;
			mImgView.setLayoutParams(ps);
			// The image is loaded only after its size has been fixed.
			GlideUtil.loadImage(getActivity(),mItem.getImg(),mImgView);

			//显示过 修改刚激活时候的显示状态
			AdDialogFragment.setShowAd(getActivity(),false);
		}
	}

	@Override
	public void onClick(View view) {
		// A tap on the background only dismisses. Cancel and OK also clear the show flag, and OK
		// starts the download before dismissing.
		switch (view.getId()){
			case R.id.root_rl:
				dismissAllowingStateLoss();
				break;
			case R.id.dialog_cancel:
				AdDialogFragment.setShowAd(getActivity(),false);
				dismissAllowingStateLoss();
				break;
			case R.id.dialog_ok:
				//打开下载
				AdDialogFragment.setShowAd(getActivity(),false);
				downloadApp();
				dismissAllowingStateLoss();
			default:
				break;
		}
	}

	/**
	 * 判断是否需要弹出广告
	 */
	public static boolean needShowAd(Context context){
		// For version code 25 the key is "KEY_AD_DIALOG_SHOW25". A new version reads a fresh key,
		// which defaults to true.
		String key = KEY_AD_DIALOG_SHOW + CtxUtil.getVersionCode(context);

		return PrefUtil.getBoolean(context,key,true);
	}

	public static void setShowAd(Context context,boolean needShow){
		String key = KEY_AD_DIALOG_SHOW + CtxUtil.getVersionCode(context);
		PrefUtil.putBoolean(context,key,needShow);
	}

	/**
	 * Maps the ad's target to the APK URL, its title to the name and its id to the id. With no
	 * item, nothing happens.
	 */
	private void downloadApp() {
		if (mItem != null) {

			final AppBean appBean = new AppBean();
			appBean.apkURL = mItem.getTarget();
			appBean.name = mItem.getTitle();
			appBean.id = mItem.getId();

			downloadApk(appBean);
		}
	}

	private void downloadApk(final AppBean appBean) {
		try {
			// The save path is formatted with the ad id. If that file already exists, it is
			// installed instead of being downloaded again.
			File appSaveFile = new File(String.format(Const.Dir.AD_APK_PATH, appBean.id));
			if (appSaveFile.exists()) {
				CtxUtil.installAPK(getActivity(), appSaveFile);
			} else {
				// The id is added to DownloadReceiver.downingList before the download starts.
				DownloadReceiver.downingList.add(appBean.id);
				ApkDownUtil.downApkWithNotification(getActivity(), appBean, false, true, new ApkDownUtil.DownloadApkListener() {
					@Override
					public void onStartDownload() {
						// Only the start and success callbacks report analytics events. Stop,
						// error and local-install callbacks do nothing.
						AnalysisUtil.eventHasEventURL("ad_download_kb", appBean.apkURL, appBean.name, appBean.id);
					}

					@Override
					public void onDownloadSuccess() {
						AnalysisUtil.eventHasEventURL("ad_finished_kb", appBean.apkURL, appBean.name, appBean.id);
					}

					@Override
					public void onDownloadStop() {
					}

					@Override
					public void onDownloadError() {
					}

					@Override
					public void onLocalExistInstall() {
					}
				});
			}
		} catch (Exception e) {
			// Any exception from building the path, installing or starting the download is
			// printed, and the dialog is still dismissed by onClick.
			e.printStackTrace();
		}
	}
}
