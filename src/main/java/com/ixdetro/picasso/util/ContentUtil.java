/*
 * Computes a grid item width so that cols items plus cols+1 padding gaps fill the screen width.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixdetro.util.DeviceUtil;

/**
 * 内容相关的计算方法
 */
public class ContentUtil {
	private static final String TAG = ContentUtil.class.getSimpleName();
	
	/**
	 * 获取列表子项宽度
	 */
	public static int getItemWidth(Context context, int cols, int padding) {
		/**
		 * itemWidth * cols + (cols + 1) * padding = displayWidth 
		 */
		DisplayMetrics displayMetrics = DeviceUtil.getDisplayMetrics(context);
		// Padding is converted from dp to px, and integer division drops the remainder. Example:
		// at 1080 px width, 3 columns and 30 px padding, (1080-120)/3 = 320.
		int itemWidth = (displayMetrics.widthPixels - DeviceUtil.dip2px(context, padding) * (cols + 1)) / cols;
		return itemWidth;
	}
	
}
