/*
 * Downloads a URL directly to a file path on a background thread and reports the returned path, or
 * null, to an optional DownloadListener. It follows WpDownloadBytesTask but leaves storage to
 * NetUtil.downloadFileToPath and also refuses an empty URL.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;

public class WpDownloadFileTask extends AsyncTaskNew<Void, Void, String> {
	private static final String TAG = WpDownloadFileTask.class.getSimpleName();
	protected Context mContext;
	protected String mUrl;
	protected DownloadListener mDownloadlistener;
	protected String mFilePath;

	public WpDownloadFileTask(Context context, String url, String filePath) {
		mContext = context;
		mUrl = url;
		mFilePath = filePath;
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
	protected String doInBackground(Void... params) {

		// If any of the three checks fails, null is returned without a network call. Exceptions
		// from downloadFileToPath are not caught here.
		if (NetUtil.isNetworkAvailable(mContext) && DeviceUtil.isSDCardMounted() && !TextUtils.isEmpty(mUrl)) {
			// The result is whatever downloadFileToPath returns; it is not necessarily mFilePath.
			return NetUtil.downloadFileToPath(mContext, mUrl, mFilePath);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		LogUtil.i(TAG, "onPostExecute");
		super.onPostExecute(result);
		// A skipped or failed download reaches the listener as null.
		if (mDownloadlistener != null) {
			mDownloadlistener.downloadFinish(result);
		}
	}

	@Override
	protected void finish(String result) {
		LogUtil.i(TAG, "finish");
		super.finish(result);

	}

	public interface DownloadListener {
		void downloadFinish(String filePath);
	}

}
