/*
 * Publishes an image post in two stages: a background POST sends the description, file count and
 * comma-joined category ids, and the reply's upload token and per-file keys then drive one Qiniu
 * upload per local file. composerImageFeed runs the request on the thread-pool executor and parses
 * the reply in onPostExecute. It then builds one completion handler and one progress handler and
 * hands them to composerFile, which pairs keys with paths by index. Every upload goes through the
 * single UploadManager held by the lazily created singleton. Callers follow the batch through
 * OnComposerListener: startUpload, per-file callbacks carrying a running count, then finishUpload
 * when that count reaches the file total.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComposerManager {

	/**
	 * Reached only through getInstance, so this one instance serves the uploads of every batch.
	 */
	private UploadManager				mUploadManager	= new UploadManager();
	private static final String	tag							= "ComposerManager";

	/**
	 * Returns true as soon as the task is queued; results arrive only through the listener and
	 * toasts. A null filePaths gives a file count of 0. cids must not be null, because
	 * doInBackground iterates it.
	 */
	public static boolean composerImageFeed(final Context context, final String desc, final ArrayList<String> cids, final ArrayList<String> filePaths, OnComposerListener tmpListener) {
		LogUtil.i(tag, "composerImageFeed");
		int tmpFileNum = 0;
		if (null != filePaths) {
			tmpFileNum = filePaths.size();
		}
		LogUtil.i(tag, "composerImageFeed fileNum = " + tmpFileNum);
		// Copied into finals so the local task class can capture them.
		final int fileNum = tmpFileNum;
		final OnComposerListener listener = tmpListener;
		class NewPostTask extends AsyncTask<Void, Void, String> {

			/**
			 * Counts finished uploads, successful or not, because the completion handler
			 * increments it before checking the result; the listener receives this value as
			 * successedCount.
			 */
			private int	successedCount;

			private NewPostTask() {
				this.successedCount = 0;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LogUtil.i(tag, "onPreExecute");
			}

			@Override
			protected String doInBackground(Void... arg0) {
				LogUtil.i(tag, "doInBackground");
				String tmpCids = "";
				// Joins the ids and then drops the trailing comma, e.g. ["3","7"] gives "3,7," and
				// then "3,7"; an empty list leaves an empty string, so the substring step is
				// skipped.
				for (String t : cids) {
					tmpCids += t + ",";
				}
				if (!TextUtils.isEmpty(tmpCids)) {
					tmpCids = tmpCids.substring(0, tmpCids.length() - 1);
				}
				HashMap<String, String> tmpParMap = new HashMap<String, String>();
				tmpParMap.put("desc", desc);
				tmpParMap.put("fnum", "" + fileNum);
				tmpParMap.put("cids", tmpCids);
				String tmpURL = UrlUtil.getWpUploadURL();
				// Runs off the main thread; onPostExecute treats an empty reply as a failed
				// request.
				String rs = NetUtil.requestPostData(context, tmpURL, tmpParMap, true);
				LogUtil.i(tag, "doInBackground rs = " + rs);
				return rs;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Only this empty-reply branch calls onFail and finishUpload, and successedCount
				// is still 0 here.
				if (TextUtils.isEmpty(result)) {
					ToastUtil.showToast(context, R.string.upload_failed_try);
					if (null != listener) {
						listener.onFail(desc, filePaths, successedCount);
						listener.finishUpload();
					}
					return;
				}
				String token = "";
				ArrayList<String> file_keys = new ArrayList<String>();
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					// A non-zero code shows the server message and returns without starting any
					// upload or calling the listener.
					if (code != 0) {
						ToastUtil.showToast(context, msg);
						return;
					}
					// Expected reply: res holds a file_keys array, with one key per file in
					// filePaths order, and a token string. A missing res or array throws, and the
					// catch below reports it as an upload failure.
					jsonObject = jsonObject.optJSONObject("res");
					JSONArray jsonArray = jsonObject.optJSONArray("file_keys");
					for (int i = 0; i < jsonArray.length(); i++) {
						file_keys.add(jsonArray.optString(i));
					}
					token = jsonObject.optString("token");
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.upload_failed_try);
					return;
				}
				LogUtil.i(tag, "s = " + result);

				// One handler instance serves every file in the batch, so successedCount is shared
				// across all of them.
				UpCompletionHandler tmpComplete = new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						LogUtil.i(tag, "upload complete key = " + key + "\r\n"
								+ "info = " + (info == null ? "null" : info.toString()) + "\r\n" + "response = "
								+ (response == null ? "null" : response.toString()));
						// Incremented before the result check. With fileNum 3 and the second file
						// failing, the calls are success(1,3), fail(2,3), success(3,3), then
						// finishUpload.
						successedCount++;
						if (info.isOK()) {
							if (null != listener) {
								listener.onSingleFileSuccess(desc, filePaths, successedCount, fileNum);
							}
						} else {
							// fail.
							if (null != listener) {
								listener.onSingleFileFail(desc, filePaths, successedCount, fileNum);
							}
						}
						// finishUpload fires only when the counter equals fileNum, so it depends
						// on composerFile starting exactly fileNum uploads.
						if (successedCount == fileNum) {
							// finish
							if (null != listener) {
								listener.finishUpload();
							}
						}
					}
				};
				UpProgressHandler tmpUpProgressHandler = new UpProgressHandler() {
					@Override
					public void progress(String key, double percent) {
						LogUtil.i(tag, "upload progress key = " + key + " percent = " + percent);
						if (null != listener) {
							// percent refers to the file named by key, while successedCount is the
							// batch-wide number of finished files.
							listener.onProgress(desc, filePaths, successedCount, fileNum, percent);
						}
					}
				};

				if (null != listener) {
					// Called before composerFile, so the listener knows the total before any
					// completion callback arrives.
					listener.startUpload(fileNum);
				}

				composerFile(token, file_keys, filePaths, tmpComplete, tmpUpProgressHandler);
			}
		}

		// executeOnExecutor lets this task run alongside other AsyncTasks instead of waiting on
		// the serial default executor.
		new NewPostTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return true;
	}

	// 单例相关
	private static class ComposerManagerHolder {
		/**
		 * Holder idiom: the instance is created the first time getInstance touches this class.
		 */
		public static final ComposerManager	sInstance	= new ComposerManager();
	}

	private static ComposerManager getInstance() {
		return ComposerManagerHolder.sInstance;
	}

	// 私有构造（防止在其他类中生成多个实例，以至实例不唯一）
	private ComposerManager() {
	}

	private UploadManager getUploadManager() {
		return this.mUploadManager;
	}

	// /上传多个文件
	public static void composerFile(String token, ArrayList<String> fileKeys, ArrayList<String> filePaths,
			UpCompletionHandler complete, UpProgressHandler progress) {
		LogUtil.w(tag, "token empty = " + TextUtils.isEmpty(token));
		// An empty token, null or empty keys, or null or empty paths each return silently, without
		// uploading or calling either handler.
		if (TextUtils.isEmpty(token)) { return; }
		LogUtil.w(tag, "filePaths length = " + ((null == fileKeys) ? "null" : fileKeys.size()));
		if (null == fileKeys || fileKeys.isEmpty()) { return; }
		LogUtil.w(tag, "filePaths length = " + ((null == filePaths) ? "null" : filePaths.size()));
		if (null == filePaths || filePaths.size() == 0) { return; }
		// A size mismatch is only logged; the loop uploads pairs up to the shorter list, so 3 keys
		// and 2 paths upload 2 files.
		if (fileKeys.size() != filePaths.size()) {
			LogUtil.w(tag, "file keys size != file paths size");
		}
		for (int i = 0; i < fileKeys.size() && i < filePaths.size(); i++) {
			String tmpFileKey = fileKeys.get(i);
			String tmpFilePath = filePaths.get(i);
			uploadFileTo7niu(token, tmpFileKey, tmpFilePath, complete, progress);
		}
	}

	// /save file to qiniu
	private static void uploadFileTo7niu(String token, String fileKey, String filePath, UpCompletionHandler complete,
			UpProgressHandler progress) {
		LogUtil.i(tag, "start upload file key = " + fileKey + " filePath = " + filePath);
		// The options carry only the progress handler; the other arguments are null or false.
		UploadOptions tmpUploadOptions = new UploadOptions(null, null, false, progress, null);
		// put reports its outcome through complete, not through a return value.
		ComposerManager.getInstance().getUploadManager().put(filePath, fileKey, token, complete, tmpUploadOptions);
	}

	/**
	 * Callbacks for one publish batch, in the order startUpload, per-file success, failure and
	 * progress, then finishUpload; onFail is used only when the initial request returns nothing.
	 */
	public static interface OnComposerListener {
		// 上传之开始
		public void startUpload(int fileNum);

		// 上传进度
		// desc:描述
		// filePaths: 上传文件路径列表
		// successedCount: 目前已经上传完成的文件数
		// fileNum: 上传文件总数
		// percent: 当前上传文件的进度;
		public void onProgress(String desc, ArrayList<String> filePaths, int successedCount, int fileNum, double percent);

		// 一个文件上传成功
		public void onSingleFileSuccess(String desc, ArrayList<String> filePaths, int successedCount, int fileNum);

		// 一个文件上传失败
		public void onSingleFileFail(String desc, ArrayList<String> filePaths, int successedCount, int fileNum);

		// 上传失败
		// desc:描述
		// filePaths: 上传文件路径列表
		// successedCount: 目前已经上传完成的文件数
		public void onFail(String desc, ArrayList<String> filePaths, int successedCount);

		// 上传结束
		public void finishUpload();
	}

}
