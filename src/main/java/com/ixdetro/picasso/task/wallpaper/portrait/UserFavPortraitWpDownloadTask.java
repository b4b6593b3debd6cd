package com.ixdetro.picasso.task.wallpaper.portrait;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.UrlUtil;
import com.ixdetro.picasso.util.UserUtil;
import com.ixdetro.picasso.util.wallpaper.portrait.PortraitWpWallpaperUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 用户收藏壁纸同步到手机的task
 */
public class UserFavPortraitWpDownloadTask extends AsyncTaskNew<Void, String, Integer> {
    private static final String tag = UserFavPortraitWpDownloadTask.class.getSimpleName();

    /**
     * Result codes returned by doInBackground and switched on in onPostExecute; any other value
     * falls to the generic closed toast.
     */
    private static final int DOWNLOAD_SUCCESS = 0;
    private static final int ACTIVITY_NULL = 1;
    private static final int TASK_CANCELED = 2;
    private static final int WIFI_NO_CONNECT = 3;
    private static final int NET_EXCEPTION = 4;

    /**
     * Capacity of the bean queue; ArrayBlockingQueue.add and addAll throw IllegalStateException
     * once it holds this many items.
     */
    private static final int QUEUE_MAX = 100;
    private Context mContext;

    private NotifySyncWpListener mNotifySyncWpListener;
    /**
     * Shared handle to the sync task; both static entry points replace it whenever the held task
     * is not RUNNING.
     */
    public static UserFavPortraitWpDownloadTask USER_FAV_WP_DOWNLOAD_TASK;

    /**
     * Filled by requestfavdatas on the worker thread and by addWpBeanToQueue from callers; take()
     * in doInBackground blocks until an item arrives.
     */
    private ArrayBlockingQueue<PortraitWpBean> fairQueue =
            new ArrayBlockingQueue<PortraitWpBean>(QUEUE_MAX);

    private int mSuccessDownloadCount;
    private int mCopyRightCount;

    /**
     * Beans received so far. It is sent as the next page's skip offset and grows by each page's
     * size, so with limit 30 it goes 0, 30, 60.
     */
    private int mRequestSkip = 0;
    /**
     * Set once a page returns fewer than mRequestCount beans; it stops further requests and lets
     * the loop exit when the queue drains.
     */
    private boolean mNoMore;
    private boolean mRequesting = false;
    private int mCursorIndex = 0;
    private String mRequestURL;
    private int mRequestCount;
    private String mRequestOrder;

    /**
     * Returns a new, unstarted task and stores it in the shared handle, or returns null while the
     * held task is RUNNING; the caller must execute a non-null result and can set a listener
     * first.
     */
    public static UserFavPortraitWpDownloadTask getUserFavWpDownloadTask (
            Context context,
            String requestURL,
            int requestCount,
            String requestOrder) {
        if (USER_FAV_WP_DOWNLOAD_TASK == null ||
                (USER_FAV_WP_DOWNLOAD_TASK != null && USER_FAV_WP_DOWNLOAD_TASK.getStatus() != AsyncTaskNew.Status.RUNNING)) {
            USER_FAV_WP_DOWNLOAD_TASK = new UserFavPortraitWpDownloadTask(context,
                    requestURL, requestCount, requestOrder);
            return USER_FAV_WP_DOWNLOAD_TASK;
        }
        return null;
    }

    /**
     * Queues one favourite bean. With no task held, the bean is dropped. If the held task is not
     * RUNNING, it is cancelled and replaced by a fresh task, which fetches 30 favourites per page
     * in "new" order and starts at once; the bean goes into that new task's queue.
     */
    public static void addWpBeanToQueue(final Context context, PortraitWpBean wallpaperBean) {
        LogUtil.i(tag, "add item start task = " + USER_FAV_WP_DOWNLOAD_TASK);
        if (USER_FAV_WP_DOWNLOAD_TASK == null) {
            return;
        }
        if (USER_FAV_WP_DOWNLOAD_TASK.getStatus() != AsyncTaskNew.Status.RUNNING) {
            try {
                USER_FAV_WP_DOWNLOAD_TASK.cancel(true);
                USER_FAV_WP_DOWNLOAD_TASK = new UserFavPortraitWpDownloadTask(
                        context,
                        UrlUtil.getFavBeanUrl(
                                PortraitWpBean.getMetaInfo().module,
                                UserUtil.getInstance().getUid()
                        ),
                        30,
                        "new"
                );
                USER_FAV_WP_DOWNLOAD_TASK.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.i(tag, "add item excute");
        }
        LogUtil.i(tag, "add item success");
        USER_FAV_WP_DOWNLOAD_TASK.fairQueue.add(wallpaperBean);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        mSuccessDownloadCount = 0;
        mCopyRightCount = 0;
        mNoMore = false;
    }

    private UserFavPortraitWpDownloadTask(Context context, String requestURL,
                                          int requestCount, String requestOrder) {
        mRequestURL = requestURL;
        mRequestOrder = requestOrder;
        mRequestCount = requestCount;
        mContext = context;
    }

    /**
     * Fetches one page synchronously on the worker thread. first is 1 only for the initial call
     * and 0 for prefetches. An empty response leaves mRequestSkip and mNoMore unchanged, so a
     * later pass asks for the same page again.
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
        String response = NetUtil.requestPostData(mContext, mRequestURL, paramsMap);
        if (!TextUtils.isEmpty(response)) {
            ArrayList<PortraitWpBean> wallpaperBeans = PortraitWpBean.getMetaInfo().getItemListFromJson(response);
            // Example: limit 30 and a page of 12 beans sets mNoMore, so no further page is
            // requested.
            if (wallpaperBeans.size() < mRequestCount) {
                mNoMore = true;
            }
            fairQueue.addAll(wallpaperBeans);
            mRequestSkip += wallpaperBeans.size();
        }
        mRequesting = false;
    }

    @Override
    protected Integer doInBackground(Void... params) {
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

        PortraitWpBean wallpaperBean;
        String fileURL;
        String filePath;
        try {
            while (true) {
                if (isCancelled()) {
                    return TASK_CANCELED;
                }
                // With limit 30, the first page sets mRequestSkip to 30, so on pass 26 (26 + 5 >
                // 30) the next page is requested before the queue runs dry.
                mCursorIndex++;
                // 快到已请求数据末尾时预取下一页
                if (mCursorIndex + 5 > mRequestSkip) {
                    requestfavdatas(0);
                }

                // Exit only when nothing is queued and the last page has arrived; otherwise take()
                // waits, possibly for a bean from addWpBeanToQueue.
                if (fairQueue.size() <= 0 && mNoMore) {
                    break;
                }
                LogUtil.i(tag, "queue take item start ");
                wallpaperBean = fairQueue.take();
                LogUtil.i(tag, "queue take item end ");

                if (PortraitWpWallpaperUtil.wpExists(mContext, wallpaperBean.id)) {
                    mSuccessDownloadCount++;
                } else {
                    if (wallpaperBean.isCopyright) {
                        mCopyRightCount++;
                        continue;
                    }
                    if (!NetUtil.isWifiConnected(mContext)) {
                        return WIFI_NO_CONNECT;
                    }

                    // The id is published before the download, so syncOneWpFinish gets it ahead of
                    // the file being written.
                    publishProgress(wallpaperBean.id);
                    fileURL = getWallpaperURL(wallpaperBean);
                    String localFilePath = PortraitWpWallpaperUtil
                            .getPortraitWpPath(mContext, wallpaperBean.id);
                    String tempFilePath = PortraitWpWallpaperUtil.
                            getLocalPortraitWpTempPath(mContext, wallpaperBean.id);
                    filePath = NetUtil.downloadFileToPath(
                            mContext,
                            fileURL,
                            localFilePath,
                            tempFilePath
                    );
                    LogUtil.i(tag, "iamge url = " + fileURL + " localFilePath = " + localFilePath + " tempPath = " + tempFilePath);

                    // One failed download ends the whole sync; files saved so far stay counted for
                    // the toast.
                    if (TextUtils.isEmpty(filePath)) {
                        return NET_EXCEPTION;
                    }
                    mSuccessDownloadCount++;
                    // A failed album-database insert is logged and reported but does not undo the
                    // download or its count.
                    try {
                        SystemAlbumDb.insertAlbumDb(mContext, wallpaperBean.id, localFilePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CrashlyticsUtil.logException(e);
                    }
                }
            }
        } catch (InterruptedException e) {
            // An interrupt of the blocking take(), as from cancel(true), ends the task as
            // cancelled.
            e.printStackTrace();
            return TASK_CANCELED;
        } catch (Exception e) {
            // Any other exception leaves the loop and falls through to DOWNLOAD_SUCCESS.
            e.printStackTrace();
        }
        return DOWNLOAD_SUCCESS;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        super.onPostExecute(errorCode);
        publishProgress("");
        switch (errorCode) {
            case DOWNLOAD_SUCCESS:
                if (mSuccessDownloadCount + mCopyRightCount == mRequestSkip) {
                    String text = String.format(mContext.getResources().getString(R.string.sync_wallpaper_finished), mSuccessDownloadCount);
                    ToastUtil.showToast(mContext, text);
                } else {
                    String text = String.format(mContext.getResources().getString(R.string.sync_wallpaper_finished), mSuccessDownloadCount);
                    ToastUtil.showToast(mContext, text);
                }
                break;
            case ACTIVITY_NULL:
                break;
            case TASK_CANCELED:
                break;
            case WIFI_NO_CONNECT:
                ToastUtil.showToast(mContext, R.string.sync_wallpaper_wifi_closed);
                break;
            case NET_EXCEPTION:
                String text = String.format(mContext.getResources().getString(R.string.sync_wallpaper_network_error_finished), mSuccessDownloadCount);
                ToastUtil.showToast(mContext, text);
                break;
            default:
                ToastUtil.showToast(mContext, R.string.sync_wallpaper_closed);
                break;
        }
        // The listener is told the run ended whatever the result code.
        if (mNotifySyncWpListener != null)
            mNotifySyncWpListener.syncAllFinish();

    }


    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (mNotifySyncWpListener != null) {
            mNotifySyncWpListener.syncOneWpFinish(values[0]);
        }
    }

    private String getWallpaperURL(PortraitWpBean wallpaperBean) {
        return wallpaperBean.getWpUrl(
                mContext,
                DeviceUtil.getDisplayW(mContext),
                DeviceUtil.getDisplayH(mContext)
        );
    }

    public void setNotifySyncWpListener(NotifySyncWpListener notifySyncWpListener) {
        mNotifySyncWpListener = notifySyncWpListener;
    }

    /**
     * syncOneWpFinish gets each wallpaper id as its download begins; syncAllFinish fires once,
     * from onPostExecute.
     */
    public static interface NotifySyncWpListener {
        public void syncOneWpFinish(String wpId);

        public void syncAllFinish();
    }
}
