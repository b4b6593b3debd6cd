/*
 * Turns a bitmap held in memory into the system wallpaper. It scales the bitmap to cover the
 * display, crops a display-sized window at a horizontal offset, optionally centers it on a black
 * canvas, and then passes it to WpWallpaperUtil. It reuses fitBitmapToWallpaper and the result
 * toast from WpSetWallpaperTask but replaces doInBackground.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixdetro.picasso.util.wallpaper.WpDisplayUtil;
import com.ixdetro.picasso.util.wallpaper.WpWallpaperUtil;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.LogUtil;

public class WpSetSingleWallpaperTask extends WpSetWallpaperTask {
  private Bitmap mBitmap;
  private int mXcoordate;
  private float mScale;
  private boolean mNeedBg;

  public WpSetSingleWallpaperTask(Context context, Bitmap bitmap, String filePath, boolean needBg, int xcoordate,
          float scale) {
    super(context, filePath);
    mBitmap = bitmap;
    mNeedBg = needBg;
    mXcoordate = xcoordate;
    mScale = scale;

  }

  @Override
  protected Boolean doInBackground(Void... params) {

    if (mBitmap == null) {
      return false;
    }

    // The crop may recycle the caller's bitmap when no scaling was needed, so callers should not
    // reuse that bitmap after execution.
    mBitmap = cropBitmap(mContext, mBitmap, mScale, mXcoordate);

    if (mBitmap == null) {
      return false;
    }
    
    // If adding the background throws, the assignment never happens and the cropped bitmap is set
    // without a background.
    if (mNeedBg) {
      try {
        mBitmap = addBlackBackground(mContext, mBitmap);
      } catch (Exception e) {
        e.printStackTrace();
      } catch (Error e) {
    	if(e instanceof OutOfMemoryError){
    		System.gc();
    	}
        e.printStackTrace();
      }
    }

    if (mBitmap == null) {
      LogUtil.e(this, "wallpaper is null");
      return false;
    }

    return WpWallpaperUtil.setWallpaper(mContext, mBitmap);
  }

  public Bitmap cropBitmap(Context context, Bitmap bitmap, float scale, int x) {
    // get wallpaper size
    int wallpaperW = DeviceUtil.getDisplayW(context);
    int wallpaperH = DeviceUtil.getDisplayH(context);

    // scale image to fit wallpaper; on failure keep the original bitmap
    try {
      bitmap = fitBitmapToWallpaper(bitmap, wallpaperW, wallpaperH);
    } catch (Exception e) {
      e.printStackTrace();
      CrashlyticsUtil.logException(e);
    } catch (Error e) {
      e.printStackTrace();
      CrashlyticsUtil.logException(e);
    }

    if (bitmap == null) {
      return null;
    }

    // Example: an offset of 400 with scale 2.0 gives startX 800 in the scaled bitmap.
    int startX = (int) (x * scale);
    //避免越界，向左移动
    while (startX + wallpaperW > bitmap.getWidth()){
      if(startX == 0){
        //如果不能向左移动了计算真实要裁剪的最大宽
        wallpaperW = bitmap.getWidth();

      }
      startX -= 5;
      if(startX < 0){
        startX = 0;
      }

    }

    // These clamps keep the crop inside the bitmap when it is smaller than the display in either
    // dimension.
    if (wallpaperH > bitmap.getHeight()) {
      wallpaperH = bitmap.getHeight();
    }
    if (wallpaperW > bitmap.getWidth()) {
      wallpaperW = bitmap.getWidth();
    }

    if (bitmap.isRecycled()) {
      return null;
    }

    Bitmap cropBitmap = null;
    try {
      cropBitmap = Bitmap.createBitmap(bitmap, startX, 0, wallpaperW, wallpaperH);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      if (e instanceof OutOfMemoryError) {
        System.gc();
      }
      e.printStackTrace();
    }

    // When a new crop is made, its scaled source is recycled. A crop that is missing or already
    // recycled becomes null, so the caller treats it as failure.
    if (cropBitmap != null && bitmap != null) {
      if (!cropBitmap.isRecycled()) {
        if (cropBitmap != bitmap && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      } else {
        cropBitmap = null;
      }
    } else {
      cropBitmap = null;
    }

    return cropBitmap;
  }

  /**
   * The canvas size comes from WpDisplayUtil's wallpaper dimensions, which can differ from the
   * display size DeviceUtil gave for cropping.
   */
  public Bitmap addBlackBackground(Context context, Bitmap source) {
    int wallpaperW = WpDisplayUtil.getInstance(context).getWallpaperWidth();
    int wallpaperH = WpDisplayUtil.getInstance(context).getWallpaperHeight();

    Bitmap result = null;
    try {
      result = Bitmap.createBitmap(wallpaperW, wallpaperH, android.graphics.Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      e.printStackTrace();
      System.gc();
      try {
        Thread.sleep(200);
      } catch (InterruptedException e1) {
        e1.printStackTrace();
      }
      result = Bitmap.createBitmap(wallpaperW, wallpaperH, android.graphics.Bitmap.Config.RGB_565);
    }

    Canvas canvas = new Canvas(result);

    // A default Paint fills with opaque black, so this paints the whole canvas black before the
    // image is drawn.
    canvas.drawRect(new Rect(0, 0, wallpaperW, wallpaperH), new Paint());
    canvas
    .drawBitmap(source, (wallpaperW - source.getWidth()) / 2, (wallpaperH - source.getHeight()) / 2, null);
    canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
            | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    canvas.restore();
    return result;
  }
}
