package com.ixdetro.ad.ixdetro;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdAppDetailBean;
import com.ixdetro.ad.bean.ixdetro.AdAppDetailRespBean;
import com.ixdetro.ad.bean.ixdetro.sub.AppDetailConfigBean;

import java.util.ArrayList;
import java.util.List;

/**
 * In-memory store of the detail-page ads. getAdAppDetailBean hands them out in turn, so
 * successive calls fill a page's ad tabs with different ads.
 */
public class DBAppDetail {

	private static List<AdAppDetailBean> sAds = new ArrayList<AdAppDetailBean>();
	private static AppDetailConfigBean sConfig;
	private static int sNext = 0;
	private static final List<String> sShown = new ArrayList<String>();

	public static synchronized void resetDBIxdetro(AdAppDetailRespBean respBean) {
		AdAppDetailRespBean.Res res = respBean.getRes();
		sAds = res == null || res.getAd() == null ? new ArrayList<AdAppDetailBean>() : new ArrayList<AdAppDetailBean>(res.getAd());
		sConfig = res == null ? null : res.getConfig();
		sNext = 0;
	}

	/**
	 * The next ad in turn, or null when there is none.
	 */
	public static synchronized AdAppDetailBean getAdAppDetailBean(Context context) {
		if (sAds.isEmpty()) {
			return null;
		}
		AdAppDetailBean bean = sAds.get(sNext % sAds.size());
		sNext = (sNext + 1) % sAds.size();
		return bean;
	}

	/**
	 * Null until a reply with a config arrived.
	 */
	public static synchronized AppDetailConfigBean getAppDetailConfigBean() {
		return sConfig;
	}

	/**
	 * Records that the ad was shown.
	 */
	public static synchronized void showAd(AdAppDetailBean bean) {
		if (bean != null && !sShown.contains(bean.getId())) {
			sShown.add(bean.getId());
		}
	}
}
