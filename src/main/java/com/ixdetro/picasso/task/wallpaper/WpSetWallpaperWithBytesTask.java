/*
 * Sets the system wallpaper from encoded image bytes through WpWallpaperUtil on a background
 * thread, then shows a short Toast with the outcome.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ij.tuwwu.R;

public class WpSetWallpaperWithBytesTask extends AsyncTask<Void, Void, Boolean> {

  protected Context mContext;
  /**
   * The array is kept by reference from the constructor, so changes the caller makes before
   * doInBackground runs are what gets set.
   */
  protected byte[] mBytes;

  public WpSetWallpaperWithBytesTask(Context context, byte[] bytes) {
    mContext = context;
    mBytes = bytes;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return WpWallpaperUtil.setWallpaper(mContext, mBytes);
  }

  @Override
  protected void onPostExecute(Boolean aBoolean) {
    super.onPostExecute(aBoolean);

    if (aBoolean) {
      Toast.makeText(mContext, R.string.set_wallpaper_success, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(mContext, R.string.set_wallpaper_failed, Toast.LENGTH_SHORT).show();
    }

  }

}
