package com.ixdetro.third;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixdetro.util.NetUtil;

/**
 * ipip 服务: 查询本机的公网IP及其归属地
 */
public class IpipService {

	private static final String IPIP_URL = "http://ipip.example/myip";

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
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String result = NetUtil.requestData(appContext, IPIP_URL);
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
}
