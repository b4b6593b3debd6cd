/*
 * Checks in the background whether the weibosdkcore native library loads and whether a network
 * call through WeiboSDKUtil then succeeds, returning true only if both work. While that call runs,
 * the process-wide default uncaught-exception handler is replaced by one that logs to
 * CrashlyticsUtil. onPostExecute puts back the handler that was captured when the task was
 * constructed.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;

import com.ixdetro.picasso.util.WeiboSDKUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.LogUtil;

public class CheckWeiboSDKValidTask extends AsyncTaskNew<Void, Void, Boolean>{
	private Context mContext;
	private static final String tag = CheckWeiboSDKValidTask.class.getSimpleName();
	/**
	 * Captured at construction time, not when the task runs, and restored in onPostExecute.
	 */
	private Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
	public CheckWeiboSDKValidTask(Context context) {
		super();
		this.mContext = context;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isWeiboSDKValid = true;
		try {
			// If the library fails to load, the method returns false before the handler is
			// swapped, so nothing has to be restored.
			System.loadLibrary("weibosdkcore");
		} catch (Exception e) {
			e.printStackTrace();
			isWeiboSDKValid = false;
			return isWeiboSDKValid;
		} catch (Error e) {
			e.printStackTrace();
			isWeiboSDKValid = false;
			return isWeiboSDKValid;
		}
		
		// This replacement applies to every thread in the process until onPostExecute restores the
		// saved handler.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				CrashlyticsUtil.logException(ex);
			}
		});
		
		try {
			String AID = "YOUR_WEIBO_AID"; //传入任何有效的AID参数,如果成功就说明接口有效
			String response = WeiboSDKUtil.loadAidFromNet(mContext, AID);
			LogUtil.i(tag, "response = " + response);
		} catch (Exception e) {
			e.printStackTrace();
			isWeiboSDKValid = false;
		} catch (Error error) {
			error.printStackTrace();
			isWeiboSDKValid = false;
		}
		
		
		return isWeiboSDKValid;
	}
	
	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
	
}
