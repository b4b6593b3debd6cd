/*
 * Crops a bitmap for a custom lock wallpaper whose width is 0.6 of the screen height, overriding
 * both crop steps of its parent task.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetro.util.DeviceUtil;

public class WpCropCustomLockWallpaperTask extends WpCropSingleWallpaperTask {
	private final static float ASPECTRATIO = 0.6f;

	public WpCropCustomLockWallpaperTask(Context context, Bitmap bitmap,
			int centerX, float scale) {
		super(context, bitmap, centerX, scale);
	}

	@Override
	public Bitmap cropBitmap(Context context, Bitmap bitmap, float screenScale,
			int centerX) {
		// The target size is the screen height by 0.6 of it. On a 1080x1920 screen that is
		// 1152x1920, so xOffset is (1152 - 1080) / 2 = 36; it is clamped to 0 when the target is
		// narrower than the screen.
		int deviceHeight = DeviceUtil.getDisplayH(context);
		int newHeight = deviceHeight;
		int newWidth = (int) (deviceHeight * ASPECTRATIO);
		int xOffset = (newWidth - DeviceUtil.getDisplayW(context)) / 2;
		if (xOffset < 0) {
			xOffset = 0;
		}
		Bitmap fitBitmap = null;
		Bitmap retResizedBitmap = null;
		try {
			fitBitmap = fitBitmapToWallpaper(bitmap, newWidth, newHeight);
			if (fitBitmap == null) {
				// 生成适配后的图片失败
				return null;
			}
			// centerX is scaled to the fitted bitmap and shifted back by xOffset, then used as the
			// crop's left edge.
			centerX = (int) (screenScale * centerX) - xOffset;
			retResizedBitmap = cropBitmap(fitBitmap, newHeight, newWidth,
					centerX);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {  
			e.printStackTrace();
		}
		return retResizedBitmap;
	}

	/**
	 * 切割图片
	 */
	@Override
	protected Bitmap cropBitmap(Bitmap fitBitmap, int deviceHeight,
			int deviceWidth, int centerX) {
		Bitmap retResizedBitmap = null;
		int localWidth = deviceWidth;
		int localHeight = deviceHeight;
		int centerY = 0;
		try {
			// 起点左移，直到裁剪区域落在图片宽度内
			while (true) {
				if (centerX + localWidth > fitBitmap.getWidth()) {
					if (centerX == 0) {
						localWidth = fitBitmap.getWidth();
					}
					centerX -= 5;
					if (centerX < 0) {
						centerX = 0;
					}
					continue;
				}
				break;
			}
			if (localHeight > fitBitmap.getHeight()) {
				localHeight = fitBitmap.getHeight();
			}
			if (localWidth > fitBitmap.getWidth()) {
				localWidth = fitBitmap.getWidth();
			}
			if (centerX < 0) {
				centerX = 0;
			}
			if (centerX + localWidth > fitBitmap.getWidth()) {
				localWidth = fitBitmap.getWidth();
			}
			if (centerY + localHeight > fitBitmap.getHeight()) {
				localHeight = fitBitmap.getHeight();
			}

			if (fitBitmap != null && !fitBitmap.isRecycled()) {
				retResizedBitmap = Bitmap.createBitmap(fitBitmap, centerX,
						centerY, localWidth, localHeight);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return retResizedBitmap;
	}
}
