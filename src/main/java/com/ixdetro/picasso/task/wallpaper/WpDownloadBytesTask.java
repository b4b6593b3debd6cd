/*
 * Downloads the content at a URL into a byte array on a background thread. On completion it hands
 * the array, or null, to an optional DownloadListener. A download is attempted only when NetUtil
 * reports a network and DeviceUtil reports a mounted SD card. WpDownloadTask extends this class
 * and shares its protected fields.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

public class WpDownloadBytesTask extends AsyncTaskNew<Void, Void, byte[]> {
	private static final String TAG = WpDownloadBytesTask.class.getSimpleName();
	protected Context mContext;
	protected String mUrl;
	protected DownloadListener mDownloadlistener;

	public WpDownloadBytesTask(Context context, String url) {
		mContext = context;
		mUrl = url;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.mDownloadlistener = listener;
	}

	@Override
	protected void onPreExecute() {
		LogUtil.i(this, "onPreExecute");
		super.onPreExecute();
	}

	@Override
	protected byte[] doInBackground(Void... params) {
		byte[] bytes = null;
		// An exception leaves bytes null. An OutOfMemoryError triggers one garbage-collection hint
		// and a single retry, and a failure of the retry also yields null.
		if (NetUtil.isNetworkAvailable(mContext) && DeviceUtil.isSDCardMounted()) {
			try {
				bytes = NetUtil.downloadFile(mContext, mUrl);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				System.gc();
				try {
					bytes = NetUtil.downloadFile(mContext, mUrl);
				} catch (Exception e1) {
					e1.printStackTrace();
				} catch (Error error) {
					error.printStackTrace();
				}
			}
		}
		return bytes;
	}

	@Override
	protected void onPostExecute(byte[] result) {
		LogUtil.i(TAG, "onPostExecute");
		super.onPostExecute(result);
		// The listener receives the result even when it is null, so it must handle a skipped or
		// failed download.
		if (mDownloadlistener != null) {
			mDownloadlistener.downloadFinish(result);
		}
	}

	@Override
	protected void finish(byte[] result) {
		LogUtil.i(TAG, "finish");
		super.finish(result);

	}

	public interface DownloadListener {
		void downloadFinish(byte[] result);
	}

}
