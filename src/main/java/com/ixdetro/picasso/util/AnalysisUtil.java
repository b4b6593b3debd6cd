/*
 * Reports analytics through IxdetroAnalysis, mostly by passing calls straight through, with three
 * helpers that add their own logic. sendHeartVisit sends a heartbeat at most once per 24 hours,
 * using a timestamp stored in PrefUtil under a key the caller chooses. resendLastHeartVisit
 * replays heartbeat messages queued as pipe-separated JSON under "nosend_heart_msg" and then
 * clears that queue. AnalysisHttpException collects network details on a background thread and
 * reports them as an event with an extra-data payload. The class keeps no state of its own.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.analysis.IxdetroAnalysis;
import com.ixdetro.analysis.AnalysisVisit;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;

import java.net.URL;
import java.util.List;

import org.json.JSONObject;

public class AnalysisUtil {

	public static void init(Context context) {
		IxdetroAnalysis.init(context);
	}

	public static void initVisit(Context context) {
		IxdetroAnalysis.initVisit(context);
	}

	public static void initApp(Context context) {
		IxdetroAnalysis.initApp(context);
	}

	public static void destory(Context context) {
		IxdetroAnalysis.destory(context);
	}

	public static void activateVisit(Context context) {
		IxdetroAnalysis.activateVisit(context);
	}

	public static void eventPage(Context context, String... args) {
		IxdetroAnalysis.eventPage(context, args);
	}

	public static void eventHasEventURL(String eventName, String eventURL,
			String... args) {
		IxdetroAnalysis.event(eventName, eventURL, args);
	}

	/**
	 * Passes null as the event URL, so this is eventHasEventURL without a URL.
	 */
	public static void event(String eventName, String... args) {
		IxdetroAnalysis.event(eventName, null, args);
	}

	public static void eventHasXd(String eventName, String xd, String eurl,
			String... args) {
		IxdetroAnalysis.event(eventName, xd, eurl, args);
	}

	/**
	 * The event names the action being taken: an item that is already a favourite (isFav true) is
	 * being unliked, so "unlike" is sent, otherwise "like".
	 */
	public static void eventLike(boolean isFav, String module, String className, String id) {
		if (isFav) {
			event("unlike", module, className, id);
		} else {
			event("like", module, className, id);
		}
	}

	public static void onBackPressed(Context context) {
		IxdetroAnalysis.onBackPressed(context);
	}

	public static void sendHeartVisit(Context context,
			AnalysisVisit.HeartType type, String dayKey) {
		try {
			// A missing key reads as 0, so the first call for a key sends. Example: last send at
			// T, a call at T+23h is skipped, and a call at T+24h sends and stores T+24h.
			long day = System.currentTimeMillis();
			long lastday = PrefUtil.getLong(context, dayKey, 0L);
			if ((day - lastday) >= 24 * 60 * 60 * 1000) {
				IxdetroAnalysis.sendHeartVisit(context, type);
				// The timestamp is stored only after the send returns; if the send throws, the
				// catch swallows it and the next call tries again.
				PrefUtil.putLong(context, dayKey, day);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void resendLastHeartVisit(Context context) {
		try {
			LogUtil.e(context, "sendHeartVisit", "resend yes");
			String nosend_msg = PrefUtil.getString(context, "nosend_heart_msg",
					"");
			if (!TextUtils.isEmpty(nosend_msg)) {
				LogUtil.e(context, "sendRequest", "nosend msg=" + nosend_msg);
				// Queued messages are joined by '|', and split takes a regex, so the pipe is
				// escaped. A piece that is not valid JSON throws, the catch ends the loop and the
				// queue is left as it was.
				String[] nosend_msgs = nosend_msg.split("\\|");
				LogUtil.e(context, "sendRequest", "nosend msg list="
						+ nosend_msgs.toString());
				if (nosend_msgs != null) {
					for (String msg : nosend_msgs) {
						JSONObject jsonObject = new JSONObject(msg);
						// The network field is overwritten with the network at resend time, not
						// the one recorded when the message was queued.
						jsonObject.put("net",
								com.ixdetro.analysis.AnalysisUtil.getNet(context));
						AnalysisVisit.sendRequest(context, jsonObject);
					}
					// The queue is cleared only after every message has been handed to
					// sendRequest.
					PrefUtil.putString(context, "nosend_heart_msg", "");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * All the work runs on a new thread, so the caller returns at once and the host lookup happens
	 * off its thread.
	 */
	public static void AnalysisHttpException(final Context context, final String keyEvent, final String urlString, final int statusCode, final String erroMsg) {
		Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					String netType = "";
					String routeIp = "";
					// A null context leaves the network type and route IP as empty strings instead
					// of failing.
					if (context != null) {
						netType = NetUtil.getNetworkType(context);
						routeIp = com.ixdetro.analysis.AnalysisUtil.getIP(context.getApplicationContext());
					}		
					String urlHost = "";
					// A malformed URL leaves urlHost empty, and the address lookup below still
					// runs with it.
					try {
						URL url = new URL(urlString);
						urlHost = url.getHost();
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						List<String> hostIps = DeviceUtil.getDomainAddresss(urlHost);

						// Payload keys: ip is the route IP, nt the network type, dips the resolved
						// host addresses, sc the status code as a string and em the error message
						// or "". The payload is sent as the xd argument, with the URL as eurl.
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("ip", routeIp);
						jsonObject.put("nt", netType);
						jsonObject.put("dips", hostIps == null ? "" : hostIps.toString());
						jsonObject.put("sc", statusCode + "");
						jsonObject.put("em", erroMsg == null ? "" : erroMsg);
						
						AnalysisUtil.eventHasXd(keyEvent, jsonObject.toString(), urlString);
						LogUtil.i(this, "testPing", "json=" + jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	
		t.start();
	}
}
