/*
 * Helpers for the analysis classes: a connectivity check, a blocking form-encoded POST whose null
 * result marks a send as failed, pass-through lookups of device ID, channel and version name,
 * string storage in the module's own SharedPreferences file, and the device's first IPv4 address.
 * Every method is static, and none keeps state beyond that preferences file. requestPostData does
 * its network I/O on the calling thread. Android does not allow that on the main thread, so
 * AnalysisVisit and IxdetroAnalysis call it from worker threads.
 */
package com.ixdetro.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

/**
 * 统计模块内部使用的网络、存储和设备标识方法
 */
public class AnalysisUtil {

	private static final String tag = AnalysisUtil.class.getSimpleName();

	private static final String PREF_NAME = "ixdetro_analysis";
	/**
	 * Used for both the connect and the read timeout, so a silent server can hold a caller for
	 * about 15 s in each phase.
	 */
	private static final int TIME_OUT = 15000;

	public static boolean hasNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing service yields no info, which counts as offline. Any exception below also
			// returns false.
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * POSTs the params form-encoded (UTF-8) to url. Returns the response body for a 2xx reply, and
	 * null for any other status or failure, so callers treat null as "not sent".
	 */
	public static String requestPostData(Context context, String url, Map<String, String> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Pairs are joined with '&' in the map's iteration order, and a null value is
					// sent as an empty one. For example, {key -> {a:1}} becomes key=%7Ba%3A1%7D.
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
					body.append('=');
					body.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
				}
			}
			byte[] data = body.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The body length is known up front, so it is streamed with an exact Content-Length
			// instead of being buffered by the connection.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(data);
			} finally {
				out.close();
			}

			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				LogUtil.i(tag, "post " + url + " failed, code = " + code);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				// Reads the body in 1 KB chunks and decodes it as UTF-8 only when it is complete,
				// so a multi-byte character split across two chunks stays intact.
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return buf.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including exceptions and non-2xx replies.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	public static String getDid(Context context) {
		return DeviceUtil.getUniqueID(context);
	}

	public static String getChannel(Context context) {
		return CtxUtil.getUmengChannel(context);
	}

	public static String getVersionName(Context context) {
		String versionName = CtxUtil.getVersionName(context);
		return versionName == null ? "" : versionName;
	}

	public static void putStringToPerf(Context context, String key, String value) {
		// commit writes synchronously and blocks the calling thread until the file is saved.
		getPref(context).edit().putString(key, value).commit();
	}

	public static String getStringFromPerf(Context context, String key, String defValue) {
		return getPref(context).getString(key, defValue);
	}

	/**
	 * 当前网络类型
	 */
	public static String getNet(Context context) {
		return NetUtil.getNetworkType(context);
	}

	/**
	 * The device's own IPv4 address on its active interface, or "" when it has none.
	 */
	public static String getIP(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				// Down and loopback interfaces are skipped. The first IPv4 address of the first
				// remaining interface wins, and IPv6 addresses are ignored.
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
