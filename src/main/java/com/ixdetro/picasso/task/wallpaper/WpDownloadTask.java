/*
 * Extends the byte download so it also writes the downloaded bytes to mFilePath before the result
 * is delivered. The bytes are still returned and passed to the listener, so callers get both the
 * file and the copy in memory.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;

public class WpDownloadTask extends WpDownloadBytesTask {

    private static final String TAG = WpDownloadTask.class.getSimpleName();
    private String mFilePath;

    public WpDownloadTask(Context context, String url, String filePath) {
        super(context, url);
        mFilePath = filePath;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        // Runs the parent's network check, storage check and retry; a null result skips the write.
        byte[] bytes = super.doInBackground();

        if (bytes != null) {
            // The outcome of the write is ignored, so the bytes are reported even if saving them
            // failed.
            FileUtil.saveFileFromByte(bytes, mFilePath);
        }
        return bytes;
    }

    @Override
    protected void onPostExecute(byte[] result) {
        super.onPostExecute(result);
        LogUtil.i(TAG, "onPostExecute");
        if (mDownloadlistener != null) {
            mDownloadlistener.downloadFinish(result);
        }
    }

    @Override
    protected void finish(byte[] result) {
        super.finish(result);
    }

}
