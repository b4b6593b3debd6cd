package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 登录用户同步下载
 */
public class UserFavWpDownloadTask extends AsyncTaskNew<Void, String, Integer> {

	/**
	 * Offset sent as the skip parameter. It grows by the size of each page received, so it also
	 * counts every bean fetched so far.
	 */
	private int mRequestSkip = 0;
	/**
	 * Set once a page comes back shorter than mRequestCount; after that, no further page requests
	 * are sent.
	 */
	private boolean mNoMore;

	private static final String tag = UserFavWpDownloadTask.class
			.getSimpleName();
	public static UserFavWpDownloadTask USER_FAV_WP_DOWNLOAD_TASK;
	private NotifySyncWpListener mNotifySyncWpListener;

	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int ACTIVITY_NULL = 1;
	private static final int TASK_CANCELED = 2;
	private static final int WIFI_NO_CONNECT = 3;
	private static final int NET_EXCEPTION = 4;
	private static final int QUEUE_MAX = 100;

	/**
	 * 成功下载的壁纸数
	 */
	private int mSuccessDownloadCount;

	/**
	 * version copyright的壁纸数
	 */
	private int mCopyRightCount;

	private int mCursorIndex = 0;

	private int mRequestCount;
	private String mRequestURL;
	private String mRequestOrder;

	/**
	 * Holds at most 100 beans. add and addAll throw IllegalStateException when the queue is full,
	 * while take blocks until a bean arrives.
	 */
	private ArrayBlockingQueue<WpBean> fairQueue = new ArrayBlockingQueue<WpBean>(
			QUEUE_MAX);

	private boolean mRequesting = false;

	private Context mContext;

	private UserFavWpDownloadTask(Context ctx, String url, int count,
			String order) {
		mRequestURL = url;
		mRequestOrder = order;
		mRequestCount = count;
		mContext = ctx;
	}

	// 开始同步下载
	public static UserFavWpDownloadTask getUserFavWpDownloadTask(Context ctx,
			String url, int count, String order) {
		// Creates a new task only when none exists or the current one is not running, and returns
		// null while one runs. The returned task is not started, so the caller must execute it.
		if (USER_FAV_WP_DOWNLOAD_TASK == null || 
			USER_FAV_WP_DOWNLOAD_TASK != null
				&& USER_FAV_WP_DOWNLOAD_TASK.getStatus() != Status.RUNNING) {
			USER_FAV_WP_DOWNLOAD_TASK = new UserFavWpDownloadTask(ctx, url,
					count, order);
		} else {
			return null;
		}

		return USER_FAV_WP_DOWNLOAD_TASK;
	}

	/**
	 * Does nothing while the shared field is null. Otherwise, a non-running task is cancelled and
	 * replaced by a started one fetching 30 items ordered by "new" for the current user. The bean
	 * is then added to the queue of whatever task the field holds.
	 */
	public static void addWpBeanToQueue(Context ctx, WpBean wp) {
		LogUtil.i(tag, "add item start task = " + USER_FAV_WP_DOWNLOAD_TASK);
		if (USER_FAV_WP_DOWNLOAD_TASK != null) {
			if (USER_FAV_WP_DOWNLOAD_TASK.getStatus() != Status.RUNNING) {
				try {
					USER_FAV_WP_DOWNLOAD_TASK.cancel(true);

					USER_FAV_WP_DOWNLOAD_TASK = new UserFavWpDownloadTask(
							ctx,
							UrlUtil.getFavBeanUrl(WpBean.getMetaInfo().module,
									UserUtil.getInstance().getUid()), 30, "new");
					USER_FAV_WP_DOWNLOAD_TASK
							.execute(new Void[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LogUtil.i(tag, "add item excute");
			}
			LogUtil.i(tag, "add item success");
			USER_FAV_WP_DOWNLOAD_TASK.fairQueue.add(wp);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mSuccessDownloadCount = 0;
		mCopyRightCount = 0;
		mNoMore = false;
	}

	/**
	 * Fetches one page by posting limit, order, first and skip, then queues the parsed beans. An
	 * empty response leaves mNoMore and mRequestSkip unchanged, so the next call retries the same
	 * offset. Example: limit 30 and a reply of 12 beans sets mNoMore and moves skip from 30 to 42.
	 */
	private void requestfavdatas(int first) {
		if (mRequesting || mNoMore) {
			return;
		}
		mRequesting = true;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("limit", String.valueOf(mRequestCount));
		paramsMap.put("order", mRequestOrder);
		paramsMap.put("first", String.valueOf(first));
		paramsMap.put("skip", String.valueOf(mRequestSkip));
		LogUtil.i(tag, "requestfavdatas first = " + first);
		String result = NetUtil.requestPostData(mContext, mRequestURL,
				paramsMap);
		if (!TextUtils.isEmpty(result)) {
			ArrayList<WpBean> temp = WpBean.getMetaInfo().getItemListFromJson(
					result);
			if (temp.size() < mRequestCount) {
				mNoMore = true;
			}
			fairQueue.addAll(temp);
			mRequestSkip += temp.size();
		}
		mRequesting = false;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Checks run in order: missing context, then cancellation, then Wi-Fi. Each one ends the
		// task with its own code before any network call.
		if (mContext == null) {
			return ACTIVITY_NULL;
		}
		if (isCancelled()) {
			return TASK_CANCELED;
		}
		if (!NetUtil.isWifiConnected(mContext)) {
			return WIFI_NO_CONNECT;
		}
		requestfavdatas(1);
		try {
			while (true) {

				if (isCancelled()) {
					return TASK_CANCELED;
				}
				mCursorIndex++;
				// Prefetches when the iteration count comes within five of the fetched total.
				// Example: after a first page of 30, the fetch fires on the 26th iteration, since
				// 26 + 5 > 30.
				if (mCursorIndex + 5 > mRequestSkip) {
					requestfavdatas(0);
				}

				// The loop continues while beans are queued or more pages may exist. When the
				// queue is empty but mNoMore is false, take blocks until a bean is added, and
				// cancel(true) ends that wait through InterruptedException.
				if (fairQueue.size() > 0 || !mNoMore) {
					LogUtil.i(tag, "queue take item start ");
					WpBean wp = fairQueue.take();
					LogUtil.i(tag, "queue take item end ");
					if (WpWallpaperUtil.wpExists(mContext, wp.id)) {
						mSuccessDownloadCount++;
					} else if (wp.isCopyright) {
						mCopyRightCount++;
					} else {
						// Wi-Fi is rechecked before each download, so the sync stops if the device
						// leaves Wi-Fi partway through.
						if (!NetUtil.isWifiConnected(mContext)) {
							return WIFI_NO_CONNECT;
						}
						publishProgress(wp.id);
						String url = getWallpaperURL(wp);
						String path = WpWallpaperUtil.getWpPath(mContext,
								wp.id);
						String tempFile = WpWallpaperUtil
								.getLocalWpTempPath(mContext, wp.id);
						String result = NetUtil.downloadFileToPath(mContext,
								url, path, tempFile);
						LogUtil.i(tag, "iamge url = " + url
								+ " localFilePath = " + path + " tempPath = "
								+ tempFile);
						// An empty download result ends the whole sync with NET_EXCEPTION, and the
						// toast still reports the earlier successes.
						if (TextUtils.isEmpty(result)) {
							return NET_EXCEPTION;
						} else {
							mSuccessDownloadCount++;

							// A database failure is logged and reported, but it does not stop the
							// sync or uncount the download.
							try {
								// 更新本地数据库
								SystemAlbumDb.insertAlbumDb(mContext, wp.id,
										path);
							} catch (Exception e) {
								e.printStackTrace();
								CrashlyticsUtil.logException(e);
							}
						}
					}
				} else {
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			return TASK_CANCELED;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return DOWNLOAD_SUCCESS;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		publishProgress("");
		// Clears the stored sync-open flag whatever the result.
		PrefUtil.putBoolean(mContext,
				"key_sync_fav_open", false);
		switch (result) {
		case DOWNLOAD_SUCCESS:
			if (mSuccessDownloadCount + mCopyRightCount == mRequestSkip) {
				String unit = mContext.getResources().getString(
						R.string.sync_wallpaper_finished);
				String message = String.format(unit, mSuccessDownloadCount);
				ToastUtil.showToast(mContext, message);
			} else {
				String unit = mContext.getResources().getString(
						R.string.sync_wallpaper_finished);
				String message = String.format(unit, mSuccessDownloadCount);
				ToastUtil.showToast(mContext, message);
			}
			break;
		case WIFI_NO_CONNECT:
			ToastUtil.showToast(mContext, R.string.sync_wallpaper_wifi_closed);
			break;
		case NET_EXCEPTION:
			String unit = mContext.getResources().getString(
					R.string.sync_wallpaper_network_error_finished);
			String message = String.format(unit, mSuccessDownloadCount);
			ToastUtil.showToast(mContext, message);
			break;
		case ACTIVITY_NULL:
		case TASK_CANCELED:
			break;
		default:
			ToastUtil.showToast(mContext, R.string.sync_wallpaper_closed);
			break;
		}
		if (mNotifySyncWpListener != null) {
			mNotifySyncWpListener.syncAllFinish();
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (mNotifySyncWpListener != null) {
			mNotifySyncWpListener.syncOneWpFinish(values[0]);
		}
	}

	/**
	 * Requests an image twice the screen width at full screen height; for a 1080x1920 display that
	 * is 2160x1920.
	 */
	private String getWallpaperURL(WpBean wpBean) {
		int width = DeviceUtil.getDisplayW(mContext) * 2;
		int height = DeviceUtil.getDisplayH(mContext);
		String url = wpBean.getWpUrl(mContext, width, height);
		return url;
	}

	public interface NotifySyncWpListener {
		/**
		 * 通知下载了一张壁纸
		 * 
		 * @param wpId
		 */
		public void syncOneWpFinish(String wpId);

		/**
		 * 通知下载了所有的壁纸
		 */
		public void syncAllFinish();
	}

	public void setNotifySyncWpListener(
			NotifySyncWpListener notifySyncWpListener) {
		mNotifySyncWpListener = notifySyncWpListener;
	}
}
