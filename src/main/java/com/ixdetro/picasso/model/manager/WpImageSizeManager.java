/*
 * Derives wallpaper thumbnail and detail heights from the display width once initManager runs.
 * Before that, or when a computed height is not positive, the getters return the fixed defaults of
 * 360 and 480.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.DeviceUtil;

public class WpImageSizeManager {
	private static int sWpThumb_H = 360;
	private static int sWpDetail_H = 480;
	private int mWpThumb_H = sWpThumb_H;
	private int mWpDetail_H = sWpDetail_H;
	
	public static void initManager(Context context){
		getInstance().init(context);
	}
	
	public static int getWpThumbHeight(){
		return getInstance().getWpthumbH();
	}
	
	public static int getWpDetailHeight(){
		return getInstance().getWpDetailH();
	}
	
	private static class WpImageSizeManagerHolder{
		public final static WpImageSizeManager sInstance = new WpImageSizeManager();
	}
	
	private static WpImageSizeManager getInstance() {
		return WpImageSizeManagerHolder.sInstance;
	}
	
	private WpImageSizeManager(){}
	
	private void init(Context context){
		int w = DeviceUtil.getDisplayW(context);
		// Integer division: a width of 1080 with 3 columns gives 360.
		mWpThumb_H = w / WpBean.getMetaInfo().columns;
		// Three quarters of the width, truncated: 1080 gives 810.
		mWpDetail_H = (int) (w * 0.75f);
	}
	
	private int getWpthumbH(){
		// A zero width gives 0 here, which falls back to the default.
		return mWpThumb_H<=0?sWpThumb_H:mWpThumb_H;
	}
	
	private int getWpDetailH(){
		return mWpDetail_H<=0?sWpDetail_H:mWpDetail_H;
	}
}
