/*
 * Turns an image file or drawable resource into a thumbnail whose encoded byte size is at most
 * MaxSizeOfBtm. Both public methods load a bitmap and hand it to the private scaler, which returns
 * null when the load produced null.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetro.util.ImgUtil;

public class ShareUtil {
	private static final int MaxSizeOfBtm = 32767;

	public static Bitmap createThumbImage(String filePath){
		Bitmap bitmap = ImgUtil.loadBitmapFromFile(filePath);
		return createThumbImage(bitmap);
	}
	public static Bitmap createThumbImage(Context context,int resID){
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resID);
		return createThumbImage(bitmap);
	}
	
	// 缩小到一半，再按0.8倍逐步缩小，直到字节数不超过MaxSizeOfBtm
	private static Bitmap createThumbImage(Bitmap bmp){
		Bitmap thumbBmp = null;
        if(bmp!=null){
        	// The names are swapped, but the net effect halves each side: a 1000x800 source first
        	// becomes 500x400.
        	double THUMB_SIZE_W = bmp.getHeight()/2.0;
        	double THUMB_SIZE_H = bmp.getWidth()/2.0;

        	thumbBmp = Bitmap.createScaledBitmap(bmp, (int)THUMB_SIZE_H, (int)THUMB_SIZE_W, true);
        	int BytesOfBtm = ImgUtil.getBytesFromBitmap(thumbBmp, false).length;
        	// Each pass shrinks both sides to 0.8 of the previous target and rescales from the
        	// original bitmap, so rounding errors do not build up. For example, 500x400 becomes
        	// 400x320 and then 320x256, until the encoded bytes no longer exceed MaxSizeOfBtm.
        	while (BytesOfBtm > MaxSizeOfBtm) {
        		THUMB_SIZE_W *=0.8;
        		THUMB_SIZE_H *=0.8;
        		thumbBmp = Bitmap.createScaledBitmap(bmp, (int)THUMB_SIZE_H, (int)THUMB_SIZE_W, true);
        		BytesOfBtm = ImgUtil.getBytesFromBitmap(thumbBmp, false).length;
			}
        	// The source bitmap is recycled here, so callers receive only the thumbnail.
        	bmp.recycle();
        }
        return thumbBmp;
	}
}
