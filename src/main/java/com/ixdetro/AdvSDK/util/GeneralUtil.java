/*
 * Returns the default time zone's short, non-daylight display name.
 */
package com.ixdetro.AdvSDK.util;

import java.util.TimeZone;

public class GeneralUtil {
	public static String getTimeZone(){
    	TimeZone tz = TimeZone.getDefault();
    	return tz.getDisplayName(false, TimeZone.SHORT);
	}
}
