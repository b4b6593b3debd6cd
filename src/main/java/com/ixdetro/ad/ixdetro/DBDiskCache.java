package com.ixdetro.ad.ixdetro;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.AdvSDK.util.CtxUtil;
import com.ixdetro.ad.bean.ixdetro.AdSplashBean;
import com.ixdetro.ad.bean.ixdetro.sub.PosBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Saves the position config and the splash ads to private files and loads them back, off the
 * main thread. Listeners are called on the main thread.
 */
public class DBDiskCache {

	private static final String FILE_POS_CONFIG = "ixdetro_ad_pos_config";
	private static final String FILE_SPLASH = "ixdetro_ad_splash";

	public interface OnFinishListener {
		public void onFinish(HashMap<String, PosBean> posMapConfig);
	}

	public interface OnSplashFinishListener {
		/**
		 * @param bean the splash ad to show now, or null when there is none
		 */
		public void onFinish(AdSplashBean bean);
	}

	public static void exceuteSaveTask(Context context, final HashMap<String, PosBean> posMapConfig) {
		save(context, FILE_POS_CONFIG, posMapConfig);
	}

	static void exceuteSaveSplashTask(Context context, ArrayList<AdSplashBean> splashBeans) {
		save(context, FILE_SPLASH, splashBeans);
	}

	/**
	 * Gives null when nothing was saved or the file cannot be read.
	 */
	public static void getPosConfig(Context context, final OnFinishListener listener) {
		final Context ctx = context.getApplicationContext();
		new AsyncTask<Void, Void, HashMap<String, PosBean>>() {
			@SuppressWarnings("unchecked")
			@Override
			protected HashMap<String, PosBean> doInBackground(Void... params) {
				Object obj = CtxUtil.unSerializableFromFile(ctx, FILE_POS_CONFIG);
				return obj instanceof HashMap ? (HashMap<String, PosBean>) obj : null;
			}

			@Override
			protected void onPostExecute(HashMap<String, PosBean> result) {
				if (listener != null) {
					listener.onFinish(result);
				}
			}
		}.execute();
	}

	/**
	 * Picks the splash ad for today from the saved ads: among those valid today, the one with
	 * the lowest rank (the first one on a tie).
	 */
	public static void getSplashAd(Context context, final OnSplashFinishListener listener) {
		final Context ctx = context.getApplicationContext();
		new AsyncTask<Void, Void, AdSplashBean>() {
			@Override
			protected AdSplashBean doInBackground(Void... params) {
				Object obj = CtxUtil.unSerializableFromFile(ctx, FILE_SPLASH);
				return obj instanceof List ? pickSplash((List<?>) obj) : null;
			}

			@Override
			protected void onPostExecute(AdSplashBean result) {
				if (listener != null) {
					listener.onFinish(result);
				}
			}
		}.execute();
	}

	static AdSplashBean pickSplash(List<?> beans) {
		AdSplashBean best = null;
		for (Object o : beans) {
			if (o instanceof AdSplashBean) {
				AdSplashBean bean = (AdSplashBean) o;
				if (bean.isValidAd() && (best == null || bean.getRank() < best.getRank())) {
					best = bean;
				}
			}
		}
		return best;
	}

	private static void save(Context context, final String fileName, final java.io.Serializable data) {
		if (context == null || data == null) {
			return;
		}
		final Context ctx = context.getApplicationContext();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				CtxUtil.serializableToFile(ctx, fileName, data);
				return null;
			}
		}.execute();
	}
}
