/*
 * Scales a bitmap so it covers the display, cuts a display-sized window starting at a horizontal
 * offset, and writes the result on a background thread as a quality-100 JPEG to
 * Const.LOCK.TEMP_LOCK_FILE. doInBackground calls the public cropBitmap, which runs
 * fitBitmapToWallpaper and then the protected four-argument cropBitmap. Each step returns null on
 * failure, and the chain stops there. The task's result is the temporary file path, or null when
 * cropping or saving fails.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.picasso.Const;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;

public class WpCropSingleWallpaperTask extends AsyncTaskNew<Void, Void, String> {
    private Context mContext;
    private Bitmap mBitmap;
    private float mScale;
    /**
     * Horizontal start of the crop before scaling; it is multiplied by mScale to get the left edge
     * in pixels of the scaled bitmap.
     */
    private int mXcoordate;

    public WpCropSingleWallpaperTask(Context context, Bitmap bitmap, int xcoordate, float scale) {
        mContext = context;
        mBitmap = bitmap;
        mXcoordate = xcoordate;
        mScale = scale;
    }

    @Override
    protected String doInBackground(Void... params) {
        String path = null;
        // The field now holds the cropped bitmap. When no scaling was needed, the bitmap the
        // caller passed in is the one recycled by the crop step, so it must not be reused
        // afterwards.
        mBitmap = cropBitmap(mContext, mBitmap, mScale, mXcoordate);
        if (mBitmap != null) {
            if (mBitmap == null) {
                LogUtil.e(this, "wallpaper is null");
            } else {
                // The result of mkdirs is not checked, so a failure to create the directory is not
                // reported at this point.
                File file = new File(Const.LOCK.TEMP_LOCK_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                boolean saveRs = ImgUtil.saveBitmap(mBitmap, Const.LOCK.TEMP_LOCK_FILE, Bitmap.CompressFormat.JPEG, 100);
                if (saveRs){
                    // The path is returned only when saveBitmap reports success; otherwise the
                    // result stays null.
                    path = Const.LOCK.TEMP_LOCK_FILE;
                }

            }
        }
        return path;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    public Bitmap cropBitmap(Context context, Bitmap bitmap, float scale, int mXcoordate) {
        // This local shadows the field, so this method leaves the task's own state untouched and
        // only returns its result.
        Bitmap mBitmap = null;
        // get wallpaper size
        int wallpaperW = DeviceUtil.getDisplayW(context);
        int wallpaperH = DeviceUtil.getDisplayH(context);

        // scale image to fit wallpaper
        try {
            // Example: a 2000x1500 bitmap on a 1080x1920 display is scaled to 2560x1920, giving an
            // exact height and extra width to pan across.
            mBitmap = fitBitmapToWallpaper(bitmap, wallpaperW, wallpaperH);

            if (mBitmap == null) {
                return mBitmap;
            }

            // Example: an offset of 100 with scale 1.5 gives startX 150; the cast truncates any
            // fraction.
            int startX = (int) (mXcoordate * scale);
            mBitmap = cropBitmap(mBitmap, wallpaperH, wallpaperW, startX);

        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        return mBitmap;
    }

    /**
     * Height comes before width in this signature, unlike the argument order of
     * fitBitmapToWallpaper.
     */
    protected Bitmap cropBitmap(Bitmap mBitmap, int wallpaperH, int wallpaperW, int startX) {
        try {

            // shift left until the crop fits; shrink the width once it can't move further
            while (startX + wallpaperW > mBitmap.getWidth()) {
                if (startX == 0) {
                    wallpaperW = mBitmap.getWidth();

                }
                startX -= 5;
                if(startX < 0){
                    startX = 0;
                }

            }
            int tmpHeight = wallpaperH > mBitmap.getHeight() ? mBitmap.getHeight() : wallpaperH;

            int tmpWidth = wallpaperW > mBitmap.getWidth() ? mBitmap.getWidth() : wallpaperW;
            // After the loop, startX plus the width already fits the bitmap; this line is a
            // further bound on the width.
            tmpWidth = tmpWidth + startX > mBitmap.getWidth() ? mBitmap.getWidth() : tmpWidth;

            // startX can still be negative only if a negative offset was passed and the loop never
            // ran.
            if(startX < 0){
                startX = 0;
            }
            // createBitmap can return the source object itself when the region covers the whole
            // source, so identity is checked before recycling.
            Bitmap newImg = Bitmap.createBitmap(mBitmap, startX, 0, tmpWidth, tmpHeight);
            if (newImg != null && mBitmap != null) {
                if (newImg != mBitmap && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                mBitmap = newImg;
            } else {
                mBitmap = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            mBitmap = null;
        } catch (Error e) {
            e.printStackTrace();
            mBitmap = null;
        }
        return mBitmap;
    }

    /**
     * scale is the smaller of the two size ratios. Dividing both sides by it makes one side match
     * the display exactly and leaves the other side at least as large. A ratio of exactly 1
     * returns the same bitmap object unchanged.
     */
    protected Bitmap fitBitmapToWallpaper(Bitmap bitmap, int wpW, int wpH) {
        if (bitmap == null) {
            return null;
        }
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
