/*
 * One synchronized entry point that returns MultiProcessPreferences' default shared preferences
 * for a context, with no caching or state of its own.
 */
package com.ixdetro.picasso.provider;

import android.annotation.SuppressLint;
import android.content.Context;

public class MultiProcessPrefUtil {
    private static final String TAG = MultiProcessPrefUtil.class.getSimpleName();

    @SuppressLint("InlinedApi")
    public synchronized static MultiProcessPreferences.MultiProcessSharedPreferences getPref(Context context) {
        return MultiProcessPreferences.getDefaultSharedPreferences(context);
    }
}
