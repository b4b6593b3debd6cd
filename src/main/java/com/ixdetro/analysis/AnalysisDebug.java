/*
 * Collects debug events for the current run in a static list and uploads them as one JSON batch.
 * initDebug fills the shared header object with device, channel and version fields, and each
 * addDebug call appends a stamped entry. sendEvent does one of two things: while offline it parks
 * the batch in preferences; otherwise it merges the batch with earlier parked entries, posts it on
 * an AsyncTask and clears the in-memory state. sendNetworkException works apart from these: it
 * builds and posts a single network-error report on its own thread without touching the shared
 * list or header.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.os.AsyncTask;

import com.ixdetro.picasso.util.NetworkAnalysisUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.VerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例类,用于记录软件运行期间的调试信息(如网络加载异常)
 * 只需要保存本次启动程序产生的所有事件即可
 */
public class AnalysisDebug {
	
	private static final String tag = AnalysisDebug.class.getSimpleName();
	
	private static final String SERVICE_URL = "service.api.example";
	private static final String CDN_URL = "img0.cdn.example";
	
	/**
	 * Events gathered since the last send; the constructor creates this list during class
	 * initialization, and every path through sendEvent empties it.
	 */
	private static List<JSONObject> mDebugs;
	
	/**
	 * Running getInstance here creates the constructor's list and header object during static
	 * initialization, before any static method can run. DEBUG_DATA below must keep having no
	 * initializer: static fields are initialized in textual order, so an initializer there would
	 * run after this line and overwrite the object the constructor made.
	 */
	private static AnalysisDebug mAnalysisDebug = getInstance();
	/**
	 * Header for each upload. The common fields from initDebug stay across sends, while events and
	 * ctm are added per batch and removed afterwards.
	 */
	private static JSONObject DEBUG_DATA;
	
	//用来记录之前没有上传的数据
	private static final String KEY_OLD_DEBUGS = "key_old_debugs";
	
	private static AnalysisDebug getInstance() {
		if (mAnalysisDebug == null) {
			mAnalysisDebug = new AnalysisDebug();
		}

		return mAnalysisDebug;
	}
	
	private AnalysisDebug() {
		DEBUG_DATA = new JSONObject();
		mDebugs = new ArrayList<JSONObject>();
	}
	
	/**
	 * 填充设备、渠道、版本等公共字段
	 * 	
	 * @param context
	 */
	public static void initDebug(Context context) {
		// A failure is only printed, which leaves the header without the common fields.
		try {
			AnalysisGeneral.metaGeneralAnalysisJSONObject(context, DEBUG_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 添加一条debug事件
	 * 
	 * @param key
	 * @param args
	 */
	public static void addDebug(String key, String... args) {
		// The entry is kept in memory only until the next sendEvent.
		JSONObject obj = getJSONObject(key, args);
		mDebugs.add(obj);
		
		LogUtil.i(tag , "mDebugs size = " + mDebugs.size());
	}
	
	/**
	 * 添加一条debug事件,扩展可以自定义
	 * 
	 * @param key
	 * @param obj
	 */
	public static void addDebug(String key, JSONObject obj) {
		// A null object is ignored. Otherwise the caller's own object is stamped and stored by
		// reference, so visit, ctm and event overwrite any same-named keys it had, and later
		// changes by the caller show up in the upload.
		if (obj != null) {
			try {
				obj.put("visit", AnalysisVisit.getVisitID());
				obj.put("ctm", System.currentTimeMillis());
				obj.put("event", key);
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			mDebugs.add(obj);
			
			LogUtil.i(tag , "mDebugs size = " + mDebugs.size());
		}
	}
	
	/**
	 * Builds an entry from the visit ID, the current time, the event key and the args as a JSON
	 * array under url; for key k and args a, b the entry holds url [a, b] and event k.
	 */
	private static JSONObject getJSONObject(String key, String... args) {
		JSONObject o = new JSONObject();
		try {
			o.put("visit", AnalysisVisit.getVisitID());
			o.put("ctm", System.currentTimeMillis());
			JSONArray array = new JSONArray(Arrays.asList(args));		
			o.put("url", array);		
			o.put("event", key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return o;
	}
	
	/**
	 * Removes only the per-batch fields, so the common fields set by initDebug are reused on the
	 * next send.
	 */
	private static void clearPageData() {
		mDebugs.clear();
		DEBUG_DATA.remove("events");
		DEBUG_DATA.remove("ctm");
	}
	
	public static void sendEvent(Context context) {
		// Offline: this batch is stored ahead of any entries already parked under KEY_OLD_DEBUGS,
		// and nothing is posted.
		if (!AnalysisUtil.hasNetwork(context)) {
			AnalysisGeneral.putJSONArrayToPref(context, KEY_OLD_DEBUGS, new JSONArray(mDebugs));
			mDebugs.clear();
			return;
		}
		// metaJson also drains the parked entries into the header; it returns false when the
		// merged array is empty or building it fails.
		if (!AnalysisGeneral.metaJson(context, DEBUG_DATA, "events", KEY_OLD_DEBUGS, mDebugs)) {
			mDebugs.clear();
			return;
		}
		
		Map<String, String> urlParams = new HashMap<String, String>();
		// The header is serialised here, before clearPageData strips events and ctm, so the posted
		// string still carries the batch.
		urlParams.put("key", DEBUG_DATA.toString());
		LogUtil.i(tag , "debug json = " + DEBUG_DATA.toString());
		
		clearPageData();
		
		LogUtil.i(tag , "urlParams= " + urlParams);
		sendRequest(context, urlParams);
	}
	
	private static void sendRequest(final Context context, final Map<String, String> urlParams) {
		// The post runs on the AsyncTask background thread and its response is only logged; by
		// then the batch has already been cleared from memory.
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected String doInBackground(Void... params) {
				return AnalysisUtil.requestPostData(context, AnalysisGeneral.getDebugServiceURL(), urlParams);
			}
		
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				
				LogUtil.i(tag , "send analysis result = " + result);
				
			}
			
		}.execute();
	}
	
	/**
	 * 收集网络和设备信息,上报一条网络加载异常
	 * 
	 * @param errorType 为"service_load_e"时检测服务端域名,否则检测cdn域名
	 */
	public static void sendNetworkException(final Context context, final String errorType,final String url, final int sc,final String em ) {
	    // The probes and the post below are called directly inside run, off the caller's thread.
	    new Thread(new Runnable() {
	        public void run() {
	            try{
	                String netType = NetUtil.getNetworkType(context);
	                String channelName = CtxUtil.getUmengChannel(context);
	                String versionName = CtxUtil.getVersionName(context);
	                String did = DeviceUtil.getUniqueID(context);
	                String appInSdcard = DeviceUtil.isAppInstallSdcard(context) ? "yes" : "no";
	                String phoneBrand = DeviceUtil.getBrand();
	                String phoneModel = DeviceUtil.getModel();
	                String sysVersion = VerUtil.sdkVerName();
	                // Float division turns the byte count into megabytes and the int cast
	                // truncates it: 3221225472 bytes gives 3072 and the string 3072MB.
	                String spaceStr = (int)(DeviceUtil.getAvailableSpace() * 1f / 1024f/1024f) + "MB";//空间
	                String ldns = NetworkAnalysisUtil.getIpDns(context);
	                
	                
	                // Only the errorType service_load_e probes SERVICE_URL; any other value, null
	                // included, probes CDN_URL.
	                String pingUrl = SERVICE_URL;
	                if("service_load_e".equals(errorType)){
	                	pingUrl = SERVICE_URL;
	                }else{
	                	pingUrl = CDN_URL;
	                }
	                
	                String ping = DeviceUtil.ping(pingUrl, 1);
	                List<String> ipList = DeviceUtil.getDomainAddresss(pingUrl);//域名ip列表
	                
	                // The top-level object repeats the header fields of a normal upload and adds a
	                // one-element events array, but it is built fresh and uses neither mDebugs nor
	                // DEBUG_DATA.
	                JSONObject jsonObject = new JSONObject();
	                jsonObject.put("did", did);
	                jsonObject.put("channel", channelName);
	                jsonObject.put("version", versionName == null ? "" : versionName);
	                jsonObject.put("ctm", System.currentTimeMillis());
	                JSONObject eventObject = new JSONObject();
	                eventObject.put("url",url);
	                eventObject.put("netType",netType);
	                eventObject.put("channel",channelName);
	                eventObject.put("appVer",versionName == null ? "" : versionName);
	                eventObject.put("did",did);
	                eventObject.put("brand", phoneBrand);
	                eventObject.put("model",phoneModel);	                
	                eventObject.put("insdcard",appInSdcard);
	                eventObject.put("sysVer",sysVersion);
	                eventObject.put("space",spaceStr);
	                eventObject.put("ldns",ldns);
	                eventObject.put("sc",sc);
	                eventObject.put("em", em);	                
	                eventObject.put("ping", ping);
	                // A null address list becomes an empty string rather than a missing key.
	                eventObject.put("dips",ipList == null ? "" : ipList.toString());
	                
	                eventObject.put("visit", AnalysisVisit.getVisitID());
					eventObject.put("ctm", System.currentTimeMillis());
					eventObject.put("event", errorType);
	               
	                List<JSONObject> events = new ArrayList<JSONObject>();
	                events.add(eventObject);
	                JSONArray debugJson = new JSONArray(events);
	                jsonObject.put("events", debugJson);
	                
	                Map<String, String> urlParams = new HashMap<String, String>();
	    	    	urlParams.put("key", jsonObject.toString());
	    	    	AnalysisUtil.requestPostData(context, AnalysisGeneral.getDebugServiceURL(), urlParams);
	    	    	
	            }catch(Exception e){
	                e.printStackTrace();
	            }catch(Error e){
	                e.printStackTrace();
	            }
	        }
	    }).start();
    }
}
