package com.ixdetro.ad.ixdetro;

import android.content.Context;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.ad.bean.ixdetro.AdRespBean;
import com.ixdetro.ad.bean.ixdetro.sub.PosBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * In-memory store of the own-network ads and the position config from the last ad list reply.
 * An ad belongs to a position when its material has an entry for that position code; its index
 * is its 1-based place in that position's stream.
 */
public class DBIxdetro {

	private static List<AdBean> sAds = new ArrayList<AdBean>();
	private static HashMap<String, PosBean> sPosMapConfig = new HashMap<String, PosBean>();
	private static final HashMap<String, Integer> sShows = new HashMap<String, Integer>();
	private static final HashMap<String, Integer> sClicks = new HashMap<String, Integer>();

	public static synchronized void resetDBIxdetro(AdRespBean bean) {
		AdRespBean.Res res = bean.getRes();
		sAds = res == null || res.getAd() == null ? new ArrayList<AdBean>() : new ArrayList<AdBean>(res.getAd());
		setPosMapConfig(res == null ? null : res.getPos());
	}

	public static synchronized HashMap<String, PosBean> getPosMapConfig() {
		return sPosMapConfig;
	}

	public static synchronized void setPosMapConfig(HashMap<String, PosBean> posMapConfig) {
		sPosMapConfig = posMapConfig == null ? new HashMap<String, PosBean>() : posMapConfig;
	}

	public static synchronized PosBean getPosBean(String adPos) {
		return sPosMapConfig.get(adPos);
	}

	/**
	 * The ad of adPos whose index equals position, or null. An APK ad whose package is already
	 * installed is never returned.
	 */
	public static synchronized AdBean getAd(Context context, String adPos, int position) {
		for (AdBean ad : sAds) {
			if (ad.getIndex() == position && servable(context, ad, adPos)) {
				return forPos(ad, adPos);
			}
		}
		return null;
	}

	/**
	 * The ads of adPos with start < index <= end, in index order, each with adPos and its
	 * material for adPos set.
	 */
	public static synchronized List<AdBean> getAds(Context context, String adPos, int start, int end) {
		List<AdBean> list = new ArrayList<AdBean>();
		for (AdBean ad : sAds) {
			if (ad.getIndex() > start && ad.getIndex() <= end && servable(context, ad, adPos)) {
				list.add(forPos(ad, adPos));
			}
		}
		Collections.sort(list, new Comparator<AdBean>() {
			@Override
			public int compare(AdBean a, AdBean b) {
				return a.getIndex() - b.getIndex();
			}
		});
		return list;
	}

	/**
	 * Counts one view of the ad.
	 */
	public static synchronized void showAd(String adPos, String id) {
		count(sShows, adPos + ":" + id);
	}

	/**
	 * Counts one click on the ad.
	 */
	public static synchronized void click(String adPos, String id) {
		count(sClicks, adPos + ":" + id);
	}

	private static void count(HashMap<String, Integer> map, String key) {
		Integer n = map.get(key);
		map.put(key, n == null ? 1 : n + 1);
	}

	private static boolean servable(Context context, AdBean ad, String adPos) {
		if (ad == null || ad.getMaterial() == null || !ad.getMaterial().containsKey(adPos)) {
			return false;
		}
		return !(ad.isApk() && context != null && CtxUtil.checkApkExist(context, ad.getPkg()));
	}

	/**
	 * A copy for one position, so an ad shared by two positions is handed out with the right
	 * adPos and material each time.
	 */
	private static AdBean forPos(AdBean ad, String adPos) {
		Gson gson = new Gson();
		AdBean copy = gson.fromJson(gson.toJson(ad), AdBean.class);
		copy.setAdPos(adPos);
		copy.setMaterialBean(ad.getMaterial().get(adPos));
		return copy;
	}
}
