/*
 * Shared helpers for the analytics collectors: fixed endpoint URLs, the common did, channel and
 * version header fields, and a preference-backed store for batches that could not be sent.
 * Collectors park entries with putJSONArrayToPref while offline. metaJson later pulls them back
 * through metaJSONArray, which empties the stored key as it reads it.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计类中公共的一些方法
 *
 */
public class AnalysisGeneral {
	
	private static final String tag = AnalysisGeneral.class.getSimpleName();
	
	public static String getPageServiceURL() {
		return "http://analytics.example/v2/app/page";
	}
	
	public static String getUserServiceURL() {
		return "http://analytics.example/v2/app/user";
	}
	
	public static String getUpdateServiceURL() {
		return "http://analytics.example/v2/app/update";
	}
	
	public static String getVisitServiceURL() {
		return "http://analytics.example/v2/app/visit";
	}
	
	public static String getAppServiceURL() {
		return "http://analytics.example/v2/app/app";
	}
	
	public static String getEventServiceURL() {
		return "http://analytics.example/v2/app/event";
	}
	
	public static String getDebugServiceURL() {
		return "http://analytics.example/v2/app/debug";
	}
	
	/**
	 * This method throws on failure, so callers wrap it; each call overwrites the three keys.
	 */
	public static void metaGeneralAnalysisJSONObject(Context context, JSONObject obj) throws Exception {
		obj.put("did", AnalysisUtil.getDid(context));
		obj.put("channel", AnalysisUtil.getChannel(context));
		obj.put("version", AnalysisUtil.getVersionName(context));
	}
	
	public static boolean metaJson(Context ctx, JSONObject mainObj,
			String jsonKey, String prefKey, List<JSONObject> objs) {
		// False means nothing was added to mainObj, either because the merged array was empty or
		// because an exception was caught.
		boolean haveUse = false;
		
		try {
			LogUtil.i(tag , "send app datas size = " + objs.size());
			JSONArray arr = metaJSONArray(ctx, prefKey,objs);
			LogUtil.i(tag, "send app jsonarray size = " + arr.length());
			if (arr != null && arr.length() > 0) {
				//执行数据上报
				mainObj.put(jsonKey, arr);
				mainObj.put("ctm", System.currentTimeMillis());
				haveUse = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return haveUse;
	}
	
	public static JSONArray metaJSONArray(Context ctx, String prefKey, List<JSONObject> datas) {
		JSONArray oldJSONArray = getJSONArrayFromPref(ctx, prefKey);
		// The stored entries are cleared before the merge, so once read they exist only in the
		// returned array.
		AnalysisUtil.putStringToPerf(ctx, prefKey, "");

		// New entries come first, then stored ones: two new and three stored give five, with the
		// new ones at indexes 0 and 1.
		JSONArray array = new JSONArray(datas);
		if (oldJSONArray != null) {
			try {
				for (int i = 0; i < oldJSONArray.length(); i++) {
					array.put(oldJSONArray.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return array;
	}
	
	/**
	 * 把新的jsonArray和已经存储在sp中的数据合并存储sp
	 * 
	 * @param ctx
	 * @param jsonKey
	 * @param jsonArray
	 */
	public static void putJSONArrayToPref(Context ctx, String jsonKey,JSONArray jsonArray) {
		// The passed array is extended in place with the stored entries after its own, and the
		// whole is written back, so repeated offline sends accumulate.
		JSONArray spArray = getJSONArrayFromPref(ctx, jsonKey);

		if (spArray != null) {
			try {
				if (jsonArray == null) {
					jsonArray = new JSONArray();
				}
				for (int i = 0; i < spArray.length(); i++) {
					jsonArray.put(spArray.get(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		AnalysisUtil.putStringToPerf(ctx, jsonKey, jsonArray == null ? null : jsonArray.toString());
	}
	
	/**
	 * 取出sp中的jsonArray数据
	 * 
	 * @param ctx
	 * @param jsonKey
	 * @return
	 */
	public static JSONArray getJSONArrayFromPref(Context ctx, String jsonKey) {
		JSONArray spJSONArray = null;
		String spJSONStr = AnalysisUtil.getStringFromPerf(ctx, jsonKey, null);
		if (!TextUtils.isEmpty(spJSONStr)) {
			try {
				// Unparsable stored text is printed and treated as nothing stored, the same as an
				// empty or absent value.
				spJSONArray = new JSONArray(spJSONStr);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return spJSONArray;
	}
}
