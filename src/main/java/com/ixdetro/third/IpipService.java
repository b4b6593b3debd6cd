package com.ixdetro.third;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * ipip 服务: 查询本机的公网IP及其归属地
 */
public class IpipService {

	private static final String IPIP_URL = "http://ipip.example/myip";
	private static final int TIME_OUT = 15000;

	public interface OnCompleteListener {
		/**
		 * @param result the lookup's reply, or null when it failed
		 */
		public void onComplete(String result);
	}

	/**
	 * Runs the lookup on a background thread and reports on the main thread.
	 */
	public static void start(Context context, final OnCompleteListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = query();
				if (listener != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(result);
						}
					});
				}
			}
		}).start();
	}

	private static String query() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(IPIP_URL).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return buf.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
