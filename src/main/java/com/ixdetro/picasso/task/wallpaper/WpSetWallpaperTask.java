/*
 * Base AsyncTask that sets the system wallpaper from a file path and shows a success or failure
 * toast when done. The mIsHuaweiPortrait flag, false unless the three-argument constructor sets
 * it, chooses which WpWallpaperUtil setter runs. WpSetSingleWallpaperTask overrides doInBackground
 * and reuses fitBitmapToWallpaper and the toast.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class WpSetWallpaperTask extends AsyncTask<Void, Void, Boolean> {

  protected Context mContext;
  protected String mFilePath;
  protected boolean mIsHuaweiPortrait = false;

  public WpSetWallpaperTask(Context context, String filePath) {
    this(context, filePath, false);
  }

  public WpSetWallpaperTask(Context context, String filePath, boolean isHuaweiPortrait) {
    mContext = context;
    mFilePath = filePath;
    mIsHuaweiPortrait = isHuaweiPortrait;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return mIsHuaweiPortrait ? WpWallpaperUtil.setHuaweiWallpaper(mContext, mFilePath) : WpWallpaperUtil.setWallpaper(mContext, mFilePath);
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {
    super.onPostExecute(aBoolean);

    if (aBoolean) {
      ToastUtil.showToast(mContext, R.string.set_wallpaper_success);
    } else {
      ToastUtil.showToast(mContext, R.string.set_wallpaper_failed);
    }

  }

  /**
   * There is no null check here, so callers must pass a non-null bitmap. Example: a 540x960 bitmap
   * on a 1080x1920 display gives scale 0.5 and is scaled up to 1080x1920. A bitmap already at
   * display size returns the same object.
   */
  protected Bitmap fitBitmapToWallpaper(Bitmap bitmap, int wpW, int wpH) {
    float scaleH = (float) bitmap.getHeight() / wpH;
    float scaleW = (float) bitmap.getWidth() / wpW;

    float scale = scaleW > scaleH ? scaleH : scaleW;

    LogUtil.i(this, "fitBitmapToWallpaper scale = " + scale);

    if (scale == 1.0f) {
      return bitmap;
    }

    LogUtil.i(this, "fitBitmapToWallpaper scale = " + scale);

    int w = (int) (bitmap.getWidth() / scale);
    int h = (int) (bitmap.getHeight() / scale);

    Bitmap newBmp = ImgUtil.getScaledBitmap(bitmap, w, h, true);
    return newBmp;
  }

}
