/*
 * Stores VIP status in preferences and mirrors it into the global Const.PARAMS flags, where ads
 * are on exactly when the user is not VIP. A user counts as VIP only when the stored flag is true
 * and TimeUtil says the end time has not expired. saveVipInfo writes that combined value, and
 * setVipInfoLocal recomputes it from storage.
 */
package com.ixdetro.picasso.model.manager;

import android.content.Context;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.util.TimeUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;

public class VipManager {
	private final static String tag = "VipManager";
	public static void setVipInfo(boolean isvip){
		// The two flags are always set to opposite values.
		Const.PARAMS.HAS_AD = !isvip;
		Const.PARAMS.IS_VIP = isvip;
	}
	
	public static void setVipInfoLocal(Context context){
		boolean isvip = isVipLocal(context);
		setVipInfo(isvip);
	}
	
	public static String getEndTimeLocal(Context context){
		LogUtil.i(tag, "end time = "+PrefUtil.getString(context, "vipendtime", ""));
		return PrefUtil.getString(context, "vipendtime", "");
	}
	
	public static void saveVipInfo(Context context,boolean isvip,String endTime){
		// The combined value is stored, so saving true with an expired end time stores false,
		// while the end time is kept as given.
		boolean relvip = isVip(isvip, endTime);
		LogUtil.i(tag, "isrelvip = "+relvip);
		PrefUtil.putBoolean(context, "isvip", relvip);
		PrefUtil.putString(context, "vipendtime", endTime);
		setVipInfo(relvip);
	}
	
	public static boolean isVipLocal(Context context){
		boolean isvip = PrefUtil.getBoolean(context, "isvip", false);
		String endTime = PrefUtil.getString(context, "vipendtime", "");
		LogUtil.i(tag, "islocal vip = "+isVip(isvip, endTime));
		return isVip(isvip, endTime);
	}
	
	/**
	 * For example isVip(true, t) is false when t has expired, and isVip(false, t) is always false.
	 */
	public static  boolean isVip(boolean isvip,String endTime){
		boolean expired = TimeUtil.isExpired(endTime);
		return !expired && isvip;
	}
}
