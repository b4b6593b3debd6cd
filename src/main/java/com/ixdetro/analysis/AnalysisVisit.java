package com.ixdetro.analysis;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 访问(visit)统计: 每次启动或长时间切到后台后开始新的访问, 事件都带上访问ID;
 * 另外负责上报小部件和锁屏的心跳.
 */
public class AnalysisVisit {

	private static final String tag = AnalysisVisit.class.getSimpleName();

	/** A return from the background after this long starts a new visit. */
	private static final long VISIT_TIMEOUT = 30 * 1000L;

	/** Heart messages that failed to send, joined by "|"; resent by AnalysisUtil.resendLastHeartVisit. */
	private static final String KEY_NOSEND_HEART = "nosend_heart_msg";

	public enum HeartType {
		ScreenLockerDynamic, Widget4x1, Widget4x4
	}

	private static String sVisitID = newVisitID();
	private static long sPauseTime = 0;

	public static synchronized String getVisitID() {
		return sVisitID;
	}

	/**
	 * 开始新的访问并上报
	 */
	public static void initVisit(Context context) {
		synchronized (AnalysisVisit.class) {
			sVisitID = newVisitID();
			sPauseTime = 0;
		}
		postVisit(context);
	}

	/**
	 * Called when the app comes to the front. A pause longer than VISIT_TIMEOUT starts a new visit;
	 * a shorter one keeps the current visit.
	 */
	public static void activateVisit(Context context) {
		boolean expired;
		synchronized (AnalysisVisit.class) {
			expired = sPauseTime > 0 && System.currentTimeMillis() - sPauseTime > VISIT_TIMEOUT;
			sPauseTime = 0;
		}
		if (expired) {
			initVisit(context);
		}
	}

	public static synchronized void pauseVisit() {
		sPauseTime = System.currentTimeMillis();
	}

	public static void sendHeart(Context context, HeartType type) {
		JSONObject obj = new JSONObject();
		try {
			AnalysisGeneral.metaGeneralAnalysisJSONObject(context, obj);
			obj.put("visit", getVisitID());
			obj.put("ctm", System.currentTimeMillis());
			obj.put("heart", type.name());
			obj.put("net", AnalysisUtil.getNet(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sendRequest(context, obj);
	}

	/**
	 * Posts one heart message on a background thread. When there is no network or the post fails,
	 * the message is appended to the unsent list so a later resend can deliver it.
	 */
	public static void sendRequest(final Context context, final JSONObject jsonObject) {
		final Context ctx = context.getApplicationContext() == null ? context : context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg = jsonObject.toString();
				String result = null;
				if (AnalysisUtil.hasNetwork(ctx)) {
					Map<String, String> urlParams = new HashMap<String, String>();
					urlParams.put("key", msg);
					result = AnalysisUtil.requestPostData(ctx, AnalysisGeneral.getVisitServiceURL(), urlParams);
				}
				LogUtil.i(tag, "send heart result = " + result);
				if (result == null) {
					saveUnsent(ctx, msg);
				}
			}
		}).start();
	}

	private static synchronized void saveUnsent(Context context, String msg) {
		String old = PrefUtil.getString(context, KEY_NOSEND_HEART, "");
		PrefUtil.putString(context, KEY_NOSEND_HEART, TextUtils.isEmpty(old) ? msg : old + "|" + msg);
	}

	private static void postVisit(final Context context) {
		final JSONObject obj = new JSONObject();
		try {
			AnalysisGeneral.metaGeneralAnalysisJSONObject(context, obj);
			obj.put("visit", getVisitID());
			obj.put("ctm", System.currentTimeMillis());
			obj.put("net", AnalysisUtil.getNet(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!AnalysisUtil.hasNetwork(context)) {
					return;
				}
				Map<String, String> urlParams = new HashMap<String, String>();
				urlParams.put("key", obj.toString());
				String result = AnalysisUtil.requestPostData(context, AnalysisGeneral.getVisitServiceURL(), urlParams);
				LogUtil.i(tag, "send visit result = " + result);
			}
		}).start();
	}

	private static String newVisitID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
