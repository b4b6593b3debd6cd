/*
 * Runs on its own thread and sets one wallpaper picked at random from an array of path strings or
 * File objects. mPreviousIndex is static, so a pick avoids the index chosen by the last instance
 * that had more than one element, even when the arrays differ.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.util.Random;

/**
 * Sets a randomly chosen wallpaper, avoiding the previously chosen index.
 */
public class WpRandomSetWallpaperTask extends Thread {
  private Context mContext;
  /**
   * -1 means no earlier pick; the value changes only for arrays with two or more elements.
   */
  private static int mPreviousIndex = -1;
  private Object[] mArray;
  private static final String tag = WpRandomSetWallpaperTask.class.getSimpleName();

  /**
   * @param context
   * @param array
   *          String or File
   */
  public WpRandomSetWallpaperTask(Context context, Object[] array) {
    mContext = context;
    mArray = array;
  }

  @Override
  public synchronized void run() {
    super.run();
    if (mArray != null && mArray.length > 0) {
      int index = 0;
      if (mArray.length > 1) {
        Random random = new Random();
        index = random.nextInt(mArray.length);
        // With at least two elements, each redraw can land on another index, so the loop ends once
        // one differs from the previous pick.
        while (mPreviousIndex == index) {
          index = random.nextInt(mArray.length);
          LogUtil.i(tag, "reindex random index = " + index);
        }
        mPreviousIndex = index;
        LogUtil.i(tag, "random index = " + index);
      }

      // An element that is neither a String nor a File is skipped, and no wallpaper is set for it.
      if (mArray[index] instanceof String) {
        WpWallpaperUtil.setWallpaper(mContext, (String) mArray[index]);
      } else if (mArray[index] instanceof File) {
        WpWallpaperUtil.setWallpaper(mContext, ((File) mArray[index]).getAbsolutePath());
      }
    }

  }
}
