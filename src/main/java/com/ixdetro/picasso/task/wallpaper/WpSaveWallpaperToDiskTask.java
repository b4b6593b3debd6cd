/*
 * Writes a bitmap to a file path as a quality-100 JPEG on an AsyncTask background thread, with no
 * result or callback.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;

public class WpSaveWallpaperToDiskTask extends AsyncTask<Void, Void, Void> {
    private String mFilePath;
    private Bitmap mBitmap;

    public WpSaveWallpaperToDiskTask(String filePath, Bitmap bitmap) {
        mFilePath = filePath;
        this.mBitmap = bitmap;

    }

    @Override
    protected Void doInBackground(Void... params) {
        saveWallpaperToDisk(mFilePath, mBitmap);
        return null;
    }

    protected void saveWallpaperToDisk(String filePath, Bitmap bitmap) {
        if (bitmap == null || filePath == null) {
            LogUtil.i(this, "bitmap is null or path is null");
            return;
        }
        File f = new File(filePath);
        // An existing file is never overwritten, and a recycled bitmap is not saved. The save
        // result is ignored, and the log line is printed either way.
        if (!f.exists() && bitmap != null && !bitmap.isRecycled()) {
            ImgUtil.saveBitmap(bitmap, filePath,
                    Bitmap.CompressFormat.JPEG, 100);

            LogUtil.i("WpPreviewImgActivity",  " save image ");
        }

    }

}
