/*
 * Downloads one file in a started service. Builder packs the URL, target directory, file name,
 * progress step and broadcast flag into an intent and starts the service. onStartCommand reads
 * them on the first start only and runs an AsyncTask that streams the file to disk. The task
 * reports start, progress and result back to the service on the main thread. The service forwards
 * each report to the static UpdateProgressListener and, when enabled, to a local broadcast with
 * ACTION carrying the STATUS and PROGRESS extras. After success or error the service stops itself,
 * and onDestroy cancels the task.
 */
package com.ixdetro.http.config;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends Service {

    /**
     * STATUS values in the broadcast: progress updates use 0, success sends 1 with progress 100,
     * error sends -1 with progress -1.
     */
    public static final int UPDATE_PROGRESS_STATUS = 0;
    public static final int UPDATE_SUCCESS_STATUS = 1;
    public static final int UPDATE_ERROR_STATUS = -1;
    public static final String ACTION = "me.download.DOWNLOAD_APP";
    public static final String STATUS = "status";
    public static final String PROGRESS = "progress";
    private static final String DURL = "downloadUrl";
    private static final String STORE_DIR = "storeDir";
    private static final String STORE_FILE_NAME = "storeFileName";
    private static final String UPDATE_PROGRESS = "updateProgress";
    private static final String IS_SEND_BROADCAST = "isSendBroadcast";
    //大小更新率
    public static final int UPDATE_NUMBER_SIZE = 1;
    /**
     * Static so Builder can set it before the service exists; it is shared by every download and
     * stays set after the service ends.
     */
    private static UpdateProgressListener updateProgressListener;
    private LocalBinder localBinder = new LocalBinder();
    /**
     * Set on the first start and never reset, so one service instance runs only one download and
     * ignores later start commands.
     */
    private boolean startDownload;
    private DownloadTask downloadTask;
    /**
     * Last percentage reported; update compares new values against it, starting from 0.
     */
    private int lastProgressNumber;
    private String storeDir;
    private int updateProgress;
    private boolean isSendBroadcast;
    /**
     * One intent is reused for every broadcast, with its extras overwritten each time; it stays
     * null when broadcasts are off or after onDestroy.
     */
    private Intent localIntent;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, and then no download
        // starts.
        if (!startDownload && intent != null) {
            startDownload = true;
            String downloadUrl = intent.getStringExtra(DURL);
            storeDir = intent.getStringExtra(STORE_DIR);
            String storeName = intent.getStringExtra(STORE_FILE_NAME);
            // These defaults match the Builder's defaults for when the extras are absent.
            updateProgress = intent.getIntExtra(UPDATE_PROGRESS, UPDATE_NUMBER_SIZE);
            isSendBroadcast = intent.getBooleanExtra(IS_SEND_BROADCAST, false);
            buildBroadcast();
            downloadTask = new DownloadTask(this);
            downloadTask.execute(downloadUrl, storeDir, storeName);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // LocalBinder has no methods, so binding gives a client a connection but no access to the
        // service.
        return localBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when new clients bind later.
        return true;
    }

    @Override
    public void onDestroy() {
        if (downloadTask != null) {
            // cancel(true) interrupts the worker; a cancelled AsyncTask skips onPostExecute, so
            // neither success nor error is reported.
            downloadTask.cancel(true);
        }
        localIntent = null;
        super.onDestroy();
    }

    public class LocalBinder extends Binder {
    }

    private void buildBroadcast() {
        if (isSendBroadcast) {
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localIntent = new Intent(ACTION);
        }
    }

    private void sendLocalBroadcast(int status, int progress) {
        if (isSendBroadcast && localIntent != null) {
            localIntent.putExtra(STATUS, status);
            localIntent.putExtra(PROGRESS, progress);
            localBroadcastManager.sendBroadcast(localIntent);
        }
    }

    private void start() {
        if (updateProgressListener != null) {
            updateProgressListener.start();
        }
        // The start signal reuses status 0, the same status as progress updates, with progress 1.
        sendLocalBroadcast(0, 1);
    }

    private void update(int progress) {
        // Reports only when progress rose by more than the step. With step 1, after 10 is
        // reported, 11 is skipped and 12 is reported.
        if ((progress - lastProgressNumber) > updateProgress) {
            lastProgressNumber = progress;
            if (updateProgressListener != null) {
                updateProgressListener.update(progress);
            }
            sendLocalBroadcast(UPDATE_PROGRESS_STATUS, progress);
        }
    }

    /**
     * The file path is not passed on; the listener only learns that the download succeeded.
     */
    private void success(String filePath) {
        if (updateProgressListener != null) {
            updateProgressListener.success();
        }
        sendLocalBroadcast(UPDATE_SUCCESS_STATUS, 100);
        stopSelf();
    }

    private void error() {
        if (updateProgressListener != null) {
            updateProgressListener.error();
        }
        sendLocalBroadcast(UPDATE_ERROR_STATUS, -1);
        stopSelf();
    }

    /**
     * Static and holding only a weak reference, so the task does not keep a destroyed service in
     * memory; each callback checks for null and skips its report when the service is gone.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private WeakReference<DownloadService> updateServiceWeakReference;

        DownloadTask(DownloadService downloadService) {
            updateServiceWeakReference = new WeakReference<>(downloadService);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DownloadService downloadService = updateServiceWeakReference.get();
            if (downloadService != null) {
                downloadService.start();
            }
        }

        /**
         * Parameters arrive in the order url, dir, name, as passed to execute. Returns the
         * absolute path on success, or null for a non-200 status or any exception, which
         * onPostExecute turns into error().
         */
        @Override
        protected String doInBackground(String... params) {
            String downloadUrl = params[0];
            String downloadDir = params[1];
            String downloadName = params[2];
            HttpURLConnection urlConnection = null;
            String filePath = null;
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            File file = new File(downloadDir, downloadName);
            File f = file.getParentFile();
            // Creates any missing parent directories before the file is written.
            if (!f.exists())
                f.mkdirs();
            try {
                URL url = new URL(downloadUrl);
                urlConnection = (HttpURLConnection) url.openConnection();
                // 20-second connect and read timeouts; a timeout lands in the catch block and the
                // result stays null.
                urlConnection.setConnectTimeout(20 * 1000);
                urlConnection.setReadTimeout(20 * 1000);
                int responseCode = urlConnection.getResponseCode();
                // Only 200 counts; any other status falls through with filePath still null.
                if (responseCode == 200) {
                    long contentLength = urlConnection.getContentLength();
                    // reuse an existing file of the same size instead of downloading again
                    if (file.exists()) {
                        if (contentLength == file.length()) {
                            filePath = file.getAbsolutePath();
                            return filePath;
                        }
                        // A file of a different size is removed and downloaded again from scratch.
                        file.delete();
                    }
                    file.createNewFile();
                    inputStream = urlConnection.getInputStream();
                    outputStream = new FileOutputStream(file, false);
                    byte[] buffer = new byte[4096];
                    int readLength;
                    long contentLen = 0;
                    while ((readLength = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, readLength);
                        contentLen = contentLen + readLength;
                        // Percentage of the bytes received so far, for example 2,048,000 of
                        // 4,096,000 gives 50. Each 4096-byte chunk publishes a value, and update
                        // filters them by the step.
                        int progress = (int) (contentLen * 100 / contentLength);
                        publishProgress(progress);
                    }
                    // The path is set only after the loop ends normally, so an exception
                    // mid-stream returns null even though the partly written file stays on disk.
                    filePath = file.getAbsolutePath();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including the early return for an already complete
                // file, closing the connection and both streams.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return filePath;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            DownloadService downloadService = updateServiceWeakReference.get();
            if (downloadService != null) {
                downloadService.update(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DownloadService downloadService = updateServiceWeakReference.get();
            if (downloadService != null) {
                // A non-null path means success; null means error.
                if (s != null) {
                    downloadService.success(s);
                } else {
                    downloadService.error();
                }
            }
        }
    }

    /**
     * Call create(), then the setters, then build(). setUpdateProgressListener takes effect
     * immediately, not at build time.
     */
    public static class Builder {
        private String downloadUrl;
        private String storeDir;
        private String fileName;
        private int updateProgress = UPDATE_NUMBER_SIZE;
        private boolean isSendBroadcast;

        private Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * Only the URL is required; unset fields are sent as null extras, and the progress step
         * defaults to UPDATE_NUMBER_SIZE.
         */
        public static Builder create(String downloadUrl) {
            if (downloadUrl == null) {
                throw new NullPointerException("downloadUrl == null");
            }
            return new Builder(downloadUrl);
        }

        public Builder setUpdateProgress(int updateProgress) {
            // For example, setUpdateProgress(0) throws here.
            if (updateProgress < UPDATE_NUMBER_SIZE) {
                throw new IllegalArgumentException("updateProgress < " + UPDATE_NUMBER_SIZE);
            }
            this.updateProgress = updateProgress;
            return this;
        }

        public Builder setStoreFileName(String storeFileName) {
            this.fileName = storeFileName;
            return this;
        }

        public Builder setStoreDir(String storeDir) {
            this.storeDir = storeDir;
            return this;
        }

        public Builder setIsSendBroadcast(boolean isSendBroadcast) {
            this.isSendBroadcast = isSendBroadcast;
            return this;
        }

        public Builder setUpdateProgressListener(UpdateProgressListener updateProgressListener) {
            // Writes the static field, so it also replaces the listener of a download that is
            // already running.
            DownloadService.updateProgressListener = updateProgressListener;
            return this;
        }

        /**
         * Starts the service; if that instance is already downloading, onStartCommand ignores the
         * new intent.
         */
        public void build(Context context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
            Intent intent = new Intent();
            intent.setClass(context, DownloadService.class);
            intent.putExtra(DURL, downloadUrl);
            intent.putExtra(STORE_DIR, storeDir);
            intent.putExtra(STORE_FILE_NAME, fileName);
            intent.putExtra(UPDATE_PROGRESS, updateProgress);
            intent.putExtra(IS_SEND_BROADCAST, isSendBroadcast);
            context.startService(intent);
        }
    }


}
