/*
 * Front door of the analysis module. App starts, visit resets and heartbeats go straight to
 * AnalysisVisit or to a background post, page views are queued in memory, and events are handed to
 * AnalysisEvent. Queued pages, events and debug events are flushed together when the app goes to
 * the background or is destroyed. init should run first: it sets up the event and debug collectors
 * and has AnalysisGeneral fill PAGE_DATA, the base object each page batch is built on. The mPages
 * monitor guards both the queue and PAGE_DATA.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自有统计的入口: 页面、事件、访问和心跳
 */
public class IxdetroAnalysis {

	private static final String tag = IxdetroAnalysis.class.getSimpleName();

	//用来记录之前没有上传的页面数据
	private static final String KEY_OLD_PAGES = "key_old_pages";

	/**
	 * Pages recorded since the last flush. Its monitor also guards PAGE_DATA.
	 */
	private static final List<JSONObject> mPages = new ArrayList<JSONObject>();
	private static final JSONObject PAGE_DATA = new JSONObject();

	public static void init(Context context) {
		Context ctx = context.getApplicationContext() == null ? context : context.getApplicationContext();
		AnalysisEvent.initEvent(ctx);
		AnalysisDebug.initDebug(ctx);
		try {
			synchronized (mPages) {
				// Filled under the mPages lock because sendPages reads and edits PAGE_DATA under
				// the same lock.
				AnalysisGeneral.metaGeneralAnalysisJSONObject(ctx, PAGE_DATA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void initVisit(Context context) {
		AnalysisVisit.initVisit(appContext(context));
	}

	/**
	 * 上报一次应用启动
	 */
	public static void initApp(Context context) {
		final Context ctx = appContext(context);
		final JSONObject obj = new JSONObject();
		try {
			AnalysisGeneral.metaGeneralAnalysisJSONObject(ctx, obj);
			obj.put("visit", AnalysisVisit.getVisitID());
			obj.put("ctm", System.currentTimeMillis());
			obj.put("net", AnalysisUtil.getNet(ctx));
		} catch (Exception e) {
			e.printStackTrace();
		}
		post(ctx, AnalysisGeneral.getAppServiceURL(), obj.toString());
	}

	public static void activateVisit(Context context) {
		AnalysisVisit.activateVisit(appContext(context));
	}

	/**
	 * 记录一次页面访问, 在切到后台或退出时批量上报
	 */
	public static void eventPage(Context context, String... args) {
		JSONObject o = new JSONObject();
		try {
			o.put("visit", AnalysisVisit.getVisitID());
			o.put("ctm", System.currentTimeMillis());
			// A null args array records an empty url list. For example, eventPage(ctx, "detail",
			// "42") stores url ["detail","42"].
			o.put("url", new JSONArray(Arrays.asList(args == null ? new String[0] : args)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (mPages) {
			mPages.add(o);
		}
	}

	public static void event(String name, String eventURL, String... args) {
		AnalysisEvent.addEvent(name, eventURL, args);
	}

	public static void event(String name, String xd, String eurl, String... args) {
		AnalysisEvent.addEvent(name, xd, eurl, args);
	}

	/**
	 * The app goes to the background: the visit is paused and everything collected is sent.
	 */
	public static void onBackPressed(Context context) {
		Context ctx = appContext(context);
		AnalysisVisit.pauseVisit();
		sendAll(ctx);
	}

	public static void destory(Context context) {
		Context ctx = appContext(context);
		AnalysisVisit.pauseVisit();
		sendAll(ctx);
	}

	public static void sendHeartVisit(Context context, AnalysisVisit.HeartType type) {
		AnalysisVisit.sendHeart(appContext(context), type);
	}

	private static void sendAll(Context ctx) {
		sendPages(ctx);
		AnalysisEvent.sendEvent(ctx);
		AnalysisDebug.sendEvent(ctx);
	}

	/**
	 * Same rules as AnalysisEvent.sendEvent: without network the pages are stored and sent with a
	 * later batch.
	 */
	private static void sendPages(Context ctx) {
		String json;
		synchronized (mPages) {
			// When offline, the queued pages are stored under KEY_OLD_PAGES, and the in-memory
			// list is emptied in every branch.
			if (!AnalysisUtil.hasNetwork(ctx)) {
				AnalysisGeneral.putJSONArrayToPref(ctx, KEY_OLD_PAGES, new JSONArray(mPages));
				mPages.clear();
				return;
			}
			// A false result drops the queued pages without posting them.
			if (!AnalysisGeneral.metaJson(ctx, PAGE_DATA, "pages", KEY_OLD_PAGES, mPages)) {
				mPages.clear();
				return;
			}
			json = PAGE_DATA.toString();
			mPages.clear();
			// Removes the batch-specific keys so the shared PAGE_DATA can be reused for the next
			// batch.
			PAGE_DATA.remove("pages");
			PAGE_DATA.remove("ctm");
		}
		LogUtil.i(tag, "page json = " + json);
		post(ctx, AnalysisGeneral.getPageServiceURL(), json);
	}

	private static void post(final Context ctx, final String url, final String json) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Network is checked again on the worker. A failed or skipped post is only logged,
				// and the JSON is not kept for a retry.
				if (!AnalysisUtil.hasNetwork(ctx)) {
					return null;
				}
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("key", json);
				return AnalysisUtil.requestPostData(ctx, url, urlParams);
			}

			@Override
			protected void onPostExecute(String result) {
				// onPostExecute runs on the main thread after the post finishes.
				LogUtil.i(tag, "send analysis result = " + result);
			}
		}.execute();
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() == null ? context : context.getApplicationContext();
	}
}
