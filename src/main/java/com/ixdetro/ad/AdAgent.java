/*
 * Singleton facade over the ad services. init stores the application context and sends up to five
 * requests (bundle ad, bundle app, position ads, app detail, splash) through one lazily built
 * Volley queue. Their success callbacks fill the two bundle fields or reset the DBIxdetro,
 * DBAppDetail and DBSplash stores. Later calls read ads from those stores and queue tracker
 * reports for view, click, download and install events. init must run before any instance call,
 * because the queue is built from the stored context and the getters pass that context to the
 * stores.
 */
package com.ixdetro.ad;

import android.content.Context;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.AdvSDK.util.LogUtil;
import com.ixdetro.AdvSDK.util.PrefUtil;
import com.ixdetro.ad.ixdetro.DBIxdetro;
import com.ixdetro.ad.ixdetro.DBAppDetail;
import com.ixdetro.ad.ixdetro.DBDiskCache;
import com.ixdetro.ad.ixdetro.DBSplash;
import com.ixdetro.ad.ixdetro.request.IxdetroAppDetailRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroBundleRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroReportRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroRequest;
import com.ixdetro.ad.ixdetro.request.IxdetroSplashRequest;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailRespBean;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdBundleBean;
import com.ixdetro.ad.bean.ixdetro.AdRespBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashRespBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;
import com.ixdetro.ad.bean.ixdetro.sub.MaterialBean;
import com.ixdetro.ad.bean.ixdetro.sub.PosBean;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.List;

public class AdAgent {
	private static final String tag = AdAgent.class.getSimpleName();
	/**
	 * Set only by init; null until then.
	 */
	private Context context;
	private RequestQueue queue;
	/**
	 * Filled by the bundle-ad callback and stays null until a response names a package that is not
	 * installed.
	 */
	private AdBundleBean bundleBean;
	/**
	 * Filled the same way by the bundle-app callback.
	 */
	private AdBundleBean appBundleBean;

	/**
	 * 单例模式
	 */
	public final static AdAgent getInstance() {
		// The holder class is initialized on first call, so the single instance is created lazily
		// and once, by the JVM's class-initialization guarantee.
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder {
		private final static AdAgent INSTANCE = new AdAgent();
	}

	public static void init(Context context, String platform, String channel, boolean posConfigCache) {
		// Keeps the application context rather than the caller's, so the long-lived singleton
		// holds no activity.
		getInstance().context = context.getApplicationContext();
		// When requested, the position config saved by a previous requestAd is loaded from disk
		// into DBIxdetro through a callback.
		if (posConfigCache)
			initPosConfig(context);

		requestBundleAd(context, platform, channel);
		requestAdApp(context, platform, channel);
		requestAd(context, platform, channel);
		requestAppDetailAd(context, platform, channel);
		requestSplashAd(context, platform, channel);

	}

	public static void setDebug(boolean debugable) {
		// 8 is above every log level, so nothing is logged
		LogUtil.setLogLevel(debugable ? 3 : 8);
	}

	/**
	 * 获取配置bundle广告,并设置bundle广告的Bean
	 */
	public static void requestBundleAd(final Context context, String platform, String channel) {
		// The flag defaults to true and is cleared before the request is sent, so the bundle
		// request runs only on the first init for these preferences, even if that request later
		// fails.
		boolean isFirstInit = PrefUtil.getBoolean(context, "isFirstInit", true);
		if (isFirstInit) {
			PrefUtil.putBoolean(context, "isFirstInit", false);
			StringRequest stringRequest = IxdetroBundleRequest.requestAd(context, platform, channel,
					new IxdetroBundleRequest.OnSuccessListener() {
						@Override
						public void onSuccess(List<AdBundleBean> beans) {
							if (beans != null && !beans.isEmpty()) {
								// Picks the first bean whose package is not installed; for [A
								// installed, B not, C not] it stores B and stops. If every package
								// is installed, the field keeps its previous value.
								for (AdBundleBean tempBean : beans) {
									if (CtxUtil.checkApkExist(context, tempBean.getPkg())) {
										continue;
									} else {
										AdAgent.getInstance().setBundleBean(tempBean);
										return;
									}
								}
							}
						}
					});
			// addRqeust drops a null request, so a failed request build is silently skipped.
			getInstance().addRqeust(stringRequest);
		}
	}

	public AdBundleBean getBundleBean() {
		return bundleBean;
	}

	public void setBundleBean(AdBundleBean bundleBean) {
		this.bundleBean = bundleBean;
	}

	/**
	 * 获取配置bundle app, 并设置bundle app的Bean
	 */
	public static void requestAdApp(final Context context, String platform, String channel) {
		// Runs on every init, unlike requestBundleAd, and uses the same first-uninstalled-package
		// rule to fill appBundleBean.
		StringRequest stringRequest = IxdetroBundleRequest.requestIxdetroAPP(context, platform, channel,
				new IxdetroBundleRequest.OnSuccessListener() {
					@Override
					public void onSuccess(List<AdBundleBean> beans) {
						if (beans != null && !beans.isEmpty()) {
							for (AdBundleBean tempBean : beans) {
								if (CtxUtil.checkApkExist(context, tempBean.getPkg())) {
									continue;
								} else {
									AdAgent.getInstance().setBundleApp(tempBean);
									return;
								}
							}
						}
					}
				});
		getInstance().addRqeust(stringRequest);
	}

	public AdBundleBean getBundleApp() {
		return appBundleBean;
	}

	public void setBundleApp(AdBundleBean bundleBean) {
		appBundleBean = bundleBean;
	}

	private static void requestAd(final Context context, String platform, String channel) {
		StringRequest stringRequest = IxdetroRequest.requestAd(context, platform, channel, new IxdetroRequest.OnSuccessListener() {
			@Override
			public void onSuccess(AdRespBean bean) {
				if (bean != null) {
					// Replaces the store's data with the response, then saves its position map to
					// disk so a later init with posConfigCache can restore it.
					DBIxdetro.resetDBIxdetro(bean);
					DBDiskCache.exceuteSaveTask(context, DBIxdetro.getPosMapConfig());
				}
			}
		});
		getInstance().addRqeust(stringRequest);
	}

	private static void initPosConfig(Context context) {
		DBDiskCache.getPosConfig(context, new DBDiskCache.OnFinishListener() {
			public void onFinish(HashMap<String, PosBean> posMapConfig) {
				DBIxdetro.setPosMapConfig(posMapConfig);
			}
		});
	}

	public static void requestAppDetailAd(final Context context, String platform, String channel) {
		StringRequest stringRequest = IxdetroAppDetailRequest.requestAd(context, platform, channel,
				new IxdetroAppDetailRequest.OnSuccessListener() {
					@Override
					public void onSuccess(AdAppDetailRespBean respBean) {
						LogUtil.i(tag, "respBean ＝ " + respBean);
						if (respBean != null) {
							DBAppDetail.resetDBIxdetro(respBean);
						}
					}
				});
		getInstance().addRqeust(stringRequest);
	}

	public static void requestSplashAd(final Context context, String platform, String channel) {
		StringRequest stringRequest = IxdetroSplashRequest.requestAd(context, platform, channel,
				new IxdetroSplashRequest.OnSuccessListener() {
					@Override
					public void onSuccess(AdSplashRespBean respBean) {
						LogUtil.i(tag, "respBean ＝ " + respBean);
						if (respBean != null) {
							DBSplash.resetDBIxdetro(context, respBean);
						}
					}
				});
		getInstance().addRqeust(stringRequest);
	}

	private RequestQueue getQueue() {
		if (queue == null) {
			// Built on first use from the stored context, which is why init must come first.
			queue = Volley.newRequestQueue(context);
		}
		return queue;
	}

	private void addRqeust(Request<?> req) {
		if (req != null)
			getQueue().add(req);
	}

	/**
	 * Returns null when the position has no config. Otherwise it looks the ad up in DBIxdetro and
	 * attaches that position's material. When no ad is found, the listener gets the position's
	 * hasAd(position) result; when one is found, it gets false.
	 */
	public synchronized AdBean getAd(String adPos, int position, AdvThirdListener listener) {
		PosBean posBean = DBIxdetro.getPosBean(adPos);
		LogUtil.i(tag, "getAd posBean = " + posBean);
		if (posBean == null)
			return null;
		AdBean bean = DBIxdetro.getAd(context, adPos, position);
		LogUtil.i(tag, "getAd bean = " + bean);
		if (bean != null) {
			try {
				// The material map is keyed by position; a failed lookup or cast is printed, and
				// the bean is still returned.
				bean.setMaterialBean((MaterialBean) bean.getMaterial().get(adPos));
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}
		if (bean == null) {
			if (listener != null)
				listener.request(adPos, posBean == null ? false : posBean.hasAd(position));
			bean = null;
		} else {
			if (listener != null)
				listener.request(adPos, false);
		}
		return bean;
	}

	public synchronized List<AdBean> getAds(String adPos, int start, int end) {
		return DBIxdetro.getAds(context, adPos, start, end);
	}

	public synchronized void showAd(AdBean bean) {
		// Marks the ad shown in the store before queuing the view-tracker report with its position
		// and index.
		DBIxdetro.showAd(bean.getAdPos(), bean.getId());
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getView(), bean.getAdPos(), bean.getIndex()));
	}

	public synchronized void clickAd(AdBean bean) {
		DBIxdetro.click(bean.getAdPos(), bean.getId());
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getClk(), bean.getAdPos(), bean.getIndex()));
	}

	public synchronized void downloadAd(AdBean bean) {
		// Download and install only send reports; the store is not updated.
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getDl(), bean.getAdPos(), bean.getIndex()));
	}

	public synchronized void installAd(AdBean bean) {
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getIns(), bean.getAdPos(), bean.getIndex()));
	}

	public synchronized AdAppDetailBean getAppDetailBean() {
		return DBAppDetail.getAdAppDetailBean(context);
	}

	public synchronized AppDetailConfigBean getAppDetailCondfig() {
		return DBAppDetail.getAppDetailConfigBean();

	}

	public synchronized void showAd(AdAppDetailBean bean) {
		DBAppDetail.showAd(bean);
		// App-detail and splash reports carry an empty position and index 0.
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getView(), "", 0));
	}

	public synchronized List<AdSplashBean> getSplashBeans() {
		return DBSplash.getAdSplashBeans();
	}

	public synchronized void getSplashBean(Context context, DBDiskCache.OnSplashFinishListener listener) {
		DBDiskCache.getSplashAd(context, listener);
	}

	public synchronized void showAd(AdSplashBean bean) {
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getView(), "", 0));
	}

	public synchronized void clickAd(AdSplashBean bean) {
		addRqeust(IxdetroReportRequest.report(bean.getTracker().getClk(), "", 0));
	}

	/**
	 * Callback used by getAd to pass the position and a flag.
	 */
	public interface AdvThirdListener {
		public void request(String adPos, boolean flag);
	}

}
