/*
 * Keeps the splash ads of the latest reply for this run, and saves them for the next start, when
 * DBDiskCache.getSplashAd reads the saved file. getAdSplashBeans hands out a copy.
 */
package com.ixdetro.ad.ixdetro;

import android.content.Context;

import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.AdSplashRespBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Splash ads of the last reply, in memory and saved to disk for the next start.
 */
public class DBSplash {

	private static List<AdSplashBean> sSplashBeans = new ArrayList<AdSplashBean>();

	public static synchronized void resetDBIxdetro(Context context, AdSplashRespBean respBean) {
		AdSplashRespBean.Res res = respBean.getRes();
		// A null res or splash list leaves an empty store, and that empty list is still saved,
		// replacing the ads in the earlier file.
		sSplashBeans = res == null || res.getSplash() == null ? new ArrayList<AdSplashBean>()
				: new ArrayList<AdSplashBean>(res.getSplash());
		DBDiskCache.exceuteSaveSplashTask(context, new ArrayList<AdSplashBean>(sSplashBeans));
	}

	public static synchronized List<AdSplashBean> getAdSplashBeans() {
		return new ArrayList<AdSplashBean>(sSplashBeans);
	}
}
