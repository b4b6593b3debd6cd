/*
 * Central entry point for ads. Static synchronized methods, locked on the class, forward native-ad
 * requests to AdNativeManager for fixed placement types, and a lazily created single instance
 * holds the pending splash ad bean. splashAdApk turns that bean into an app download, reports
 * start and success events, then clears the bean. initAd and clear pass setup and teardown on to
 * AdNativeManager.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.onlineconfig.IxdetroOnlineConfig;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.AdCommentBean;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.model.bean.ad.AdParseBean;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.util.ApkDownUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class AdManager {
	private final static String tag = AdManager.class.getSimpleName();

	/**
	 * Holder idiom: INSTANCE is created the first time getInstance touches this class, and class
	 * initialization guarantees it is created once.
	 */
	private static class AdManagerHolder {
		public final static AdManager INSTANCE = new AdManager();
	}

	private static AdManager getInstance() {
		return AdManagerHolder.INSTANCE;
	}

	/**
	 * The static wrappers lock on the AdManager class, so setting, reading and consuming the
	 * splash bean through them cannot interleave.
	 */
	public static synchronized void setSplashAdBean(AdSplashBean bean) {
		getInstance().setAdSplashBean(bean);
	}

	public static synchronized AdSplashBean getSplashAdBean() {
		return getInstance().getAdSplashBean();
	}

	public static synchronized void splashAdApk(final Context context) {
		try {
			AdSplashBean splashBean = getInstance().getAdSplashBean();
		if (splashBean != null) {
			final AppBean appBean = new AppBean();
			appBean.apkURL = splashBean.getTarget();
			appBean.name = splashBean.getAppname();
			appBean.id = splashBean.getId();
			// The APK path is the AD_APK_PATH pattern filled with the app id; any file already
			// there is deleted before the download starts.
			File appSaveFile = new File(String.format(Const.Dir.AD_APK_PATH,
					appBean.id));
			if (appSaveFile.exists()) {
				appSaveFile.delete();
			}
			appBean.installType = "splash_app_installed";
			ApkDownUtil.downApkWithNotification(context, appBean, false, true,
					new ApkDownUtil.DownloadApkListener() {

				// Start and success are each reported twice, to AnalysisUtil with the APK URL and
				// to MobclickAgent by event name; the error, stop and local-install callbacks
				// report nothing.
				@Override
				public void onStartDownload() {
					AnalysisUtil.eventHasEventURL("splash_app_start_download",
							appBean.apkURL);
					MobclickAgent.onEvent(context,
							"splash_app_start_download");
				}

				@Override
				public void onLocalExistInstall() {
				}

				@Override
				public void onDownloadSuccess() {
					AnalysisUtil.eventHasEventURL("splash_app_start_success",
							appBean.apkURL);
					MobclickAgent.onEvent(context,
							"splash_app_start_success");
				}

				@Override
				public void onDownloadError() {
				}

				@Override
				public void onDownloadStop() {
				}
			});
			// Clearing the bean after the download starts means a second call finds null and does
			// nothing until setSplashAdBean runs again.
			getInstance().setAdSplashBean(null);
		}

		} catch (Exception e) {
			// Any exception while preparing the download is only logged.
			e.printStackTrace();
		}
	}

	public enum AdType {
		AdGDT, Ad360
	};

	/**
	 * Splash ad waiting to be downloaded; null when none is pending or after splashAdApk has
	 * consumed it.
	 */
	private AdSplashBean mAdSplashBean;

	public AdSplashBean getAdSplashBean() {
		return mAdSplashBean;
	}

	public void setAdSplashBean(AdSplashBean mAdSplashBean) {
		this.mAdSplashBean = mAdSplashBean;
	}

	/**
	 * Sets up AdNativeManager's global config first, then initializes it, in that order.
	 */
	public synchronized static void initAd(Context context) {
		AdNativeManager.initAdGlobalConfig(context);
		AdNativeManager.init(context);
	}

	public synchronized static void clear() {
		AdNativeManager.clear();
	}

	/**
	 * Each getter from here asks AdNativeManager for one placement: ListRaw here, then
	 * ListRawVertical, DetailRaw, AppStartPopWindow, Float and HomeRect below.
	 */
	public synchronized static AdParseBean getNativeAd(Context context,
			AdType type) {
		return AdNativeManager.getAd(context,
				IxdetroOnlineConfig.PosType.ListRaw);
	}

	public synchronized static AdParseBean getNativeAdVertical(Context context) {
		return AdNativeManager.getAd(context, IxdetroOnlineConfig.PosType.ListRawVertical);
	}
	
	/**
	 * Reports whether AdNativeManager currently holds a ListRawVertical ad.
	 */
	public synchronized static boolean nativeAdVerticalHasAd() {
		return AdNativeManager.hasAdListRawVertical();
	}

	public synchronized static AdParseBean getDetailNativeAd(Context context,
			AdType type) {
		return AdNativeManager.getAd(context,
				IxdetroOnlineConfig.PosType.DetailRaw);
	}

	public synchronized static AdParseBean getAppStartAd(Context context) {
		return AdNativeManager.getAd(context,
				IxdetroOnlineConfig.PosType.AppStartPopWindow);
	}

	public synchronized static AdParseBean getFloatAd(Context context) {
		return AdNativeManager.getAd(context,
				IxdetroOnlineConfig.PosType.Float);
	}

	public synchronized static AdParseBean getHomeAd(Context context) {
		return AdNativeManager.getAd(context, IxdetroOnlineConfig.PosType.HomeRect);
	}
	
	/**
	 * Comment ads use their own AdNativeManager calls for fetching, showing and clicking rather
	 * than the placement-based getAd.
	 */
	public synchronized static AdCommentBean getCommentAd(Context context) {
		return AdNativeManager.getCommentAd(context);
	}

	public synchronized static void showCommentAd(final AdCommentBean adCommentBean) {
		AdNativeManager.showCommentAd(adCommentBean);
	}

	public synchronized static void clickCommentAd(final AdCommentBean adCommentBean) {
		AdNativeManager.clickCommentAd(adCommentBean);
	}
}
