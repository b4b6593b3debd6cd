package com.ixdetro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers. Where a method takes needRecycle, a true value recycles the source bitmap once
 * a different bitmap has been made from it.
 */
public class ImgUtil {
    private static final String tag = ImgUtil.class.getSimpleName();

    /** The bitmap scaled by the factors; the source itself when both are 1 or it is null/recycled. */
    public static Bitmap getScaledBitmap(Bitmap bitmap, float scaleX, float scaleY, boolean needRecycle) {
        if (bitmap == null || bitmap.isRecycled() || (scaleX == 1f && scaleY == 1f)) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return recycleIfReplaced(bitmap, scaled, needRecycle);
    }

    /** The bitmap scaled to width x height pixels. */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height, boolean needRecycle) {
        if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return recycleIfReplaced(bitmap, scaled, needRecycle);
    }

    /** The width x height part starting at (x, y), clipped to the bitmap. */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean needRecycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return bitmap;
        }
        int left = Math.max(0, x);
        int top = Math.max(0, y);
        int w = Math.min(width, bitmap.getWidth() - left);
        int h = Math.min(height, bitmap.getHeight() - top);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, w, h);
        return recycleIfReplaced(bitmap, cropped, needRecycle);
    }

    private static Bitmap recycleIfReplaced(Bitmap source, Bitmap result, boolean needRecycle) {
        if (needRecycle && result != source) {
            source.recycle();
        }
        return result;
    }

    /** PNG bytes of the bitmap. */
    public static byte[] getBytesFromBitmap(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    public static Bitmap loadBitmapFromFile(String path) {
        return loadBitmapFromFile(path, 1);
    }

    /** Decodes the file at 1/sampleSize of its size; null when it cannot be decoded. */
    public static Bitmap loadBitmapFromFile(String path, int sampleSize) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = Math.max(1, sampleSize);
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            LogUtil.e(tag, "loadBitmapFromFile", e.toString());
        }
        return null;
    }

    public static Bitmap loadBitmapFromRes(Context context, int resId) {
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            LogUtil.e(tag, "loadBitmapFromRes", e.toString());
        }
        return null;
    }

    /** Size and mime type of the image file, without decoding its pixels. */
    public static BitmapFactory.Options getBitmapInfo(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, CompressFormat format, int quality) {
        return path != null && saveBitmap(bitmap, new File(path), format, quality);
    }

    /** Writes the bitmap compressed, creating the folder; false when nothing was written. */
    public static boolean saveBitmap(Bitmap bitmap, File file, CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return false;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            boolean ok = bitmap.compress(format, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LogUtil.e(tag, "saveBitmap", e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
}
