/*
 * Throttles toasts per instance: a toast is shown only when at least toastFrequency ms have passed
 * since the last one this instance showed. Calls that come sooner are dropped, not queued.
 */
package com.ixdetro.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 控制toast频率
 *
 */
public class MyToast {

    /**
     * Holds the time of the last shown toast. Because it starts at 0, the first call always shows.
     */
    private long currentToastMills = 0;

    /**
     * 规定提示频率
     * 单位是毫秒
     */
    private int toastFrequency = 0;

    //规定1分钟内只能出现一次提示信息
    public static final int TOAST_FREQUENCY_LONG = 60 * 1000;
    //规定两秒钟一次
    public static final int TOAST_FREQUENCY_SHORT = 2 * 1000;

    public MyToast(int toastFrequency) {
        super();
        this.toastFrequency = toastFrequency;
    }

    /**
     * For example, with offset 2000 and a last toast at 10000, a call at 11500 gives 1500 < 2000
     * and returns true (suppressed). A call at 12000 gives exactly 2000 and returns false.
     */
    private boolean isToastIn(int toastOffset) {

        long currentTimeMills = System.currentTimeMillis();
        if (currentTimeMills - currentToastMills < toastOffset) {
            return true;
        } else {
            return false;
        }

    }

    public void toast(Context ctx, int msg, int duration) {

        if (!isToastIn(toastFrequency)) {

            Toast.makeText(ctx, msg, duration).show();
            // The timestamp is updated only when a toast is actually shown, so suppressed calls do
            // not extend the quiet window.
            currentToastMills = System.currentTimeMillis();
        }
    }

    public void toast(Context ctx, String msg, int duration) {
        if (!isToastIn(toastFrequency)) {
            Toast.makeText(ctx, msg, duration).show();
            currentToastMills = System.currentTimeMillis();
        }
    }

}
