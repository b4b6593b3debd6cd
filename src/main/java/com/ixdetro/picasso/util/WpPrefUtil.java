/*
 * Stores and reads one boolean preference under the key show_wp_time_rank through PrefUtil;
 * showTimeRank returns defVal when nothing has been stored.
 */
package com.ixdetro.picasso.util;

import android.content.Context;

import com.ixdetro.util.PrefUtil;

public class WpPrefUtil {


    private static final String KEY_SHOW_WP_TIME_RANK = "show_wp_time_rank" ;

    public static void setShowTimeRank(Context context , boolean show){
        PrefUtil.putBoolean(context , KEY_SHOW_WP_TIME_RANK , show);
    }

    public static boolean showTimeRank(Context context , boolean defVal){
        return PrefUtil.getBoolean(context , KEY_SHOW_WP_TIME_RANK , defVal) ;
    }
}
