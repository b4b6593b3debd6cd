/*
 * Keeps user-triggered events for the current run in a static list and uploads them in batches to
 * the event endpoint. initEvent fills the common header fields, and the addEvent overloads append
 * stamped entries. sendEvent parks the batch in preferences while offline; otherwise it merges
 * earlier parked entries, posts asynchronously and clears the state.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例类,用于记录软件运行期间用户触发的事件
 * 只需要保存本次启动程序产生的所有事件即可
 */
public class AnalysisEvent {
	
	private static final String tag = AnalysisEvent.class.getSimpleName();
	
	private static List<JSONObject> mEvents;
	
	/**
	 * Static initialization runs the constructor here, so EVENT_DATA must stay without an
	 * initializer, or it would overwrite the constructor's object.
	 */
	private static AnalysisEvent mAnalysisEvent = getInstance();
	private static JSONObject EVENT_DATA;
	
	//用来记录之前没有上传的数据
	private static final String KEY_OLD_EVENTS = "key_old_events";
	
	private static AnalysisEvent getInstance() {
		if (mAnalysisEvent == null) {
			mAnalysisEvent = new AnalysisEvent();
		}

		return mAnalysisEvent;
	}
	
	private AnalysisEvent() {
		EVENT_DATA = new JSONObject();
		mEvents = new ArrayList<JSONObject>();
	}
	
	/**
	 * 填充设备、渠道、版本等公共字段
	 * 	
	 * @param context
	 */
	public static void initEvent(Context context) {
		try {
			AnalysisGeneral.metaGeneralAnalysisJSONObject(context, EVENT_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 添加一条事件
	 * 
	 * @param key
	 * @param args
	 */
	public static void addEvent(String key, String... args) {
		// The null literal selects the overload taking eurl, not the one taking xd, because only
		// that one fits three arguments with args passed as an array.
		AnalysisEvent.addEvent(key, null, args);
	}
	
	/**
	 * 添加一条事件,eurl为空时使用args
	 * 
	 * @param key
	 * @param eurl
	 * @param args
	 */
	public static void addEvent(String key, String eurl, String... args) {
		JSONObject obj = getJSONObject(key, eurl, args);	
		mEvents.add(obj);
		
		LogUtil.i(tag , "mEvents size = " + mEvents.size());
	}
	
	/**
	 * Builds the same entry as the eurl overload plus an xd field; if the put fails, the failure
	 * is only printed and the entry is stored without xd.
	 */
	public static void addEvent(String key, String xd, String eurl, String... args) {
		JSONObject obj = getJSONObject(key, eurl, args);	
		try {
			obj.put("xd", xd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mEvents.add(obj);
		
		LogUtil.i(tag , "mEvents size = " + mEvents.size());
	}
	
	private static JSONObject getJSONObject(String key, String eurl, String... args) {
		JSONObject o = new JSONObject();
		try {
			o.put("visit", AnalysisVisit.getVisitID());
			o.put("ctm", System.currentTimeMillis());
			JSONArray array = new JSONArray(Arrays.asList(args));		
			o.put("url", array);		
			o.put("event", key);
			// With no eurl, eurl reuses the url array, so args a, b give url [a, b] and eurl [a,
			// b]; with eurl e, eurl becomes [e].
			if (eurl == null) {
				o.put("eurl", array);
			} else {
				array = new JSONArray(Arrays.asList(eurl));
				o.put("eurl", array);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return o;
	}
	
	private static void clearEventData() {
		mEvents.clear();
		EVENT_DATA.remove("events");
		EVENT_DATA.remove("ctm");
	}
	
	public static void sendEvent(Context context) {
		if (!AnalysisUtil.hasNetwork(context)) {
			AnalysisGeneral.putJSONArrayToPref(context, KEY_OLD_EVENTS, new JSONArray(mEvents));
			mEvents.clear();
			return;
		}
		if (!AnalysisGeneral.metaJson(context, EVENT_DATA, "events", KEY_OLD_EVENTS, mEvents)) {
			mEvents.clear();
			return;
		}
		// Anything thrown while serialising or starting the task clears the batch and its header
		// fields and is logged, so a failed send does not leave stale events for the next call.
		try {
			Map<String, String> urlParams = new HashMap<String, String>();
			urlParams.put("key", EVENT_DATA.toString());
			
			LogUtil.i(tag , "event json = " + EVENT_DATA.toString());
			
			clearEventData();
			
			LogUtil.i(tag , "urlParams= " + urlParams);
			sendRequest(context, urlParams);
		} catch (Exception e) {
			clearEventData();
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		} catch (Error e) {
			clearEventData();
			e.printStackTrace();
			CrashlyticsUtil.logException(e);
		}
	}
	
	private static void sendRequest(final Context context, final Map<String, String > urlParams) {
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				// The response is only logged.
				return AnalysisUtil.requestPostData(context, AnalysisGeneral.getEventServiceURL(), urlParams);
			}
		
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				LogUtil.i(tag , "send analysis result = " + result);
				
			}
			
		}.execute();
	}
}
