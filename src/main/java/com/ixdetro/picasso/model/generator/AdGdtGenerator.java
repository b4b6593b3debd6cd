/*
 * Wraps the SDK's NativeExpressAD loader: it sizes ad views for the screen, loads them, and keeps
 * up to sAdLength views that getAd hands out in rotation. init first calls initGdt, which resolves
 * the app id and position id from online config parameters over built-in defaults, builds the
 * loader and loads sAdLength views. If the loader exists, init then requests sAdLength more, so
 * one init issues two loads. Loaded views go through mergeGdtAds in the listener, which fills free
 * slots and overwrites a slot with any leftovers. Render-success and click callbacks send
 * analytics events, with separate names for the vertical layout.
 */
package com.ixdetro.picasso.model.generator;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.umevent.AdAnaUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class AdGdtGenerator {
	private static final String tag = AdGdtGenerator.class.getSimpleName();

	/**
	 * Each call builds an independent instance. The appkey and posid given here are overwritten in
	 * initGdt.
	 */
	public static AdGdtGenerator getInstance(String appkey, String posid, boolean isVertical){
		AdGdtGenerator adGdtGenerator = new AdGdtGenerator(appkey, posid, isVertical);
		return adGdtGenerator;
	}

	/**
	 * Capacity of the view pool, batch size of the first load, and modulus for rotation.
	 */
	private static final int sAdLength = 3;
	private String mAppkey;
	private String mPosid;
	private List<NativeExpressADView> mNativeAds = new ArrayList<NativeExpressADView>();
	private int mAdIndex = 0;
	/**
	 * Stays null until initGdt gets non-empty ids. requestAd uses this null to decide whether to
	 * initialise.
	 */
	private NativeExpressAD nativeExpressAD;
	private boolean isVertical;

	private AdGdtGenerator(String appkey, String posid, boolean isVertical){
		this.mAppkey = appkey;
		this.mPosid = posid;
		this.isVertical = isVertical;
	}

	private void initGdt(final Context applicationContext){
		LogUtil.i(tag, "appkey = " + mAppkey + " posid = " + mPosid);
		String appkey = "YOUR_GDT_APP_ID";
		String gdtAdAppkey = UmengOnlineUtil.getConfigParam(applicationContext, "gdt_ad_appkey");
		LogUtil.i(tag, "umeng appkey = " ,gdtAdAppkey);
		// An online config value overrides the default only when it is non-empty. The same rule
		// applies to the position ids below.
		if(!TextUtils.isEmpty(gdtAdAppkey)){
			appkey = gdtAdAppkey;
		}
		if(isVertical){
			this.mAppkey = appkey;
			this.mPosid = "YOUR_GDT_POSID_VERTICAL";
			String gdtAdPosidVertical = UmengOnlineUtil.getConfigParam(applicationContext, "gdt_ad_posid_vertical");
			LogUtil.i(tag, "umeng vertical posid = " , gdtAdPosidVertical);
			if(!TextUtils.isEmpty(gdtAdPosidVertical)){
				mPosid = gdtAdPosidVertical;
			}
		} else{
			this.mAppkey = appkey;
			this.mPosid = "YOUR_GDT_POSID";
			String gdtAdPosid = UmengOnlineUtil.getConfigParam(applicationContext, "gdt_ad_posid");
			LogUtil.i(tag, "umeng posid = " , gdtAdPosid);
			if(!TextUtils.isEmpty(gdtAdPosid)){
				mPosid = gdtAdPosid;
			}
		}

		// Without both ids no loader is created. init then returns, and each later requestAd tries
		// initGdt again.
		if(TextUtils.isEmpty(mAppkey) || TextUtils.isEmpty(mPosid)){
			return;
		}
		int displayW = DeviceUtil.getDisplayW(applicationContext);
		int viewWidth = DeviceUtil.px2dip(applicationContext, displayW);
		LogUtil.i(tag, "viewWidth == " + viewWidth);
		// The width is in dp, converted from the display's pixel width, and the height is three
		// quarters of it. For example, 360 dp gives 1080 / 4 = 270.
		int viewHeight = (int)(viewWidth * 3 / 4f);
		ADSize adSize = new ADSize(viewWidth, viewHeight);
		if(isVertical){
			int sSpaceHInt = PortraitWpBean.getMetaInfo().padding;
			// The vertical layout fits three columns with six paddings taken out. With 360 dp and
			// padding 4, the width is (360 - 24) / 3 = 112. The height is width divided by
			// aspectRatio, so a ratio of 0.5625 gives 199.
			viewWidth = (int)((viewWidth - sSpaceHInt * 6) / 3d);
			float verticalAspectRatio = PortraitWpBean.getMetaInfo().aspectRatio;
			viewHeight = (int)(viewWidth / verticalAspectRatio);
			adSize = new ADSize(viewWidth, viewHeight);
		}
		this.nativeExpressAD = new NativeExpressAD(applicationContext, adSize,
				mAppkey, mPosid, new NativeExpressAD.NativeExpressADListener(){
			/**
			 * merge ad
			 */
			private void mergeGdtAds(List<NativeExpressADView> refs){
				// end is the number of free slots. If all incoming views fit, they are appended.
				// Otherwise the first end views fill the free slots and the rest overwrite
				// existing slots.
				int end = sAdLength - mNativeAds.size();
				LogUtil.i(tag, "end = " + end);
				if(end < 0){
					return;
				}
				if(end >= refs.size()){
					mNativeAds.addAll(refs);
					LogUtil.i(tag, "add all size = " + mNativeAds.size());
				} else {
					List<NativeExpressADView> subList = refs.subList(0, end);
					mNativeAds.addAll(subList);
					LogUtil.i(tag, "subList size = " + subList.size());
					List<NativeExpressADView> restList = refs.subList(end, refs.size());
					LogUtil.i(tag, "restList size = " + restList.size());
					int restIndex = 0;
					for(int index = 0; index < mNativeAds.size(); index++){
						if(restIndex >= restList.size()){
							break;
						}
						// mAdIndex does not change inside this loop, so each leftover writes the
						// same slot and the last one wins. Example: a full pool, 2 new views and
						// mAdIndex 4 give slot 1, which ends up holding the second new view. The
						// loop runs at most once per pooled view.
						int temp = mAdIndex % sAdLength;
						if(temp < mNativeAds.size()){
							NativeExpressADView expressADView = mNativeAds.set(temp, restList.get(restIndex));
							LogUtil.i(tag, "byReplace = " + expressADView);
							LogUtil.i(tag, "set index = " + temp + " restIndex = " + restIndex);
						}
						restIndex++;
					}
				}
			}

			@Override
			public void onNoAD(AdError adError) {
				LogUtil.i(tag, "onNoAD adError = " + adError);
				if(adError != null){
					LogUtil.i(tag, "onNoAD adError msg = " + adError.getErrorMsg()
							+ " code = " + adError.getErrorCode());
				}
			}

			@Override
			public void onADLoaded(List<NativeExpressADView> list) {
				LogUtil.i(tag, "list = " + list);
				// An empty or null batch is ignored, and onNoAD only logs, so a failed load leaves
				// the pool as it was.
				if(list == null || list.isEmpty()){
					return;
				}
				mergeGdtAds(list);
			}

			@Override
			public void onRenderFail(NativeExpressADView nativeExpressADView) {
				LogUtil.i(tag, "onRenderFail nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
				//统计展示量
				if(isVertical){
					AdAnaUtil.anaAdGdt(applicationContext, "native_express_show_vertical");
				} else {
					AdAnaUtil.anaAdGdt(applicationContext, "native_express_show");
				}
				LogUtil.i(tag, "onRenderSuccess nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onADExposure(NativeExpressADView nativeExpressADView) {
				LogUtil.i(tag, "onADExposure nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onADClicked(NativeExpressADView nativeExpressADView) {
				//统计点击量
				if(isVertical){
					AdAnaUtil.anaAdGdt(applicationContext, "native_express_click_vertical");
				} else {
					AdAnaUtil.anaAdGdt(applicationContext, "native_express_click");
				}
				LogUtil.i(tag, "onADClicked nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onADClosed(NativeExpressADView nativeExpressADView) {
				LogUtil.i(tag, "onADClosed nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
				LogUtil.i(tag, "onADLeftApplication nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
				LogUtil.i(tag, "onADOpenOverlay nativeExpressADView = " + nativeExpressADView);
			}

			@Override
			public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
				LogUtil.i(tag, "onADCloseOverlay nativeExpressADView = " + nativeExpressADView);
			}
		});
		this.nativeExpressAD.loadAD(sAdLength);
		LogUtil.i(tag, "native express ad start load ad");
	}


	/**
	 * Lets callers find out whether a view they hold is still in the pool or has been overwritten
	 * by a merge.
	 */
	public boolean containsAdObj(NativeExpressADView nativeExpressADView){
		boolean result = false;
		if(this.mNativeAds != null && !mNativeAds.isEmpty()){
			result = this.mNativeAds.contains(nativeExpressADView);
		}
		return result;
	}

	public void init(final Context applicationContext){
		this.initGdt(applicationContext);
		if(nativeExpressAD == null){
			return;
		}
		// Runs only when initGdt built a loader. It asks for another full batch on top of the one
		// initGdt already started.
		this.requestAd(applicationContext, sAdLength);
	}

	public void requestAd(Context applicationContext, int needCount){
		LogUtil.i(tag, "requestAd count = " + needCount + " nativeExpressAD = " + nativeExpressAD);
		if(needCount <= 0){
			return;
		}
		// With no loader, needCount is not used, because init loads sAdLength views itself.
		if(this.nativeExpressAD == null){
			this.init(applicationContext);
		} else{
			this.nativeExpressAD.loadAD(needCount);
		}
	}

	public NativeExpressADView getAd(){
		NativeExpressADView tempAdView = null;
		LogUtil.i(tag, "getAd mNativeAds = " + mNativeAds);
		if(this.mNativeAds == null || this.mNativeAds.isEmpty()){
			return tempAdView;
		}

		// Views are never removed here, so the same view returns every sAdLength calls. If the
		// pool is shorter than sAdLength, an index past its end falls back to 0; for example, 2
		// views and mAdIndex 5 give index 2, which becomes 0.
		int tempIndex = mAdIndex % sAdLength;
		LogUtil.i(tag, "mergeGdtAds get gdt ad index = " + tempIndex);
		if(tempIndex >= this.mNativeAds.size()){
			tempIndex = 0;
		}
		mAdIndex++;
		tempAdView = this.mNativeAds.get(tempIndex);
		return tempAdView;
	}

	public void clear(){
		if(this.mNativeAds != null){
			this.mNativeAds.clear();
		}
	}

	public boolean hasAd(){
		return mNativeAds != null && !mNativeAds.isEmpty();
	}
}
