/*
 * Posts toast requests to the main thread, running them at once when already on it. showToast
 * keeps the last toast it made in sToast and cancels it before showing the next. The other public
 * variants build a fresh toast for each call through show, with a long or short duration and, for
 * the lock-screen hint, centred gravity. Null contexts and empty messages are dropped before
 * anything is posted.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts that may be requested from any thread. showToast reuses one toast, so a new message
 * replaces the one on screen instead of queueing behind it; the general variants queue as usual.
 */
public class ToastUtil {

    /**
     * Only read and written inside runnables run on the main thread, so the cancel-then-replace
     * step never races with itself.
     */
    private static Toast sToast;
    /**
     * Bound to the main looper at class load, so posts from any thread run on the UI thread.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        // getString throws Resources.NotFoundException for an unknown id, before any toast is
        // made.
        showToast(context, context.getString(resId));
    }

    public static void showToast(final Context context, final String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (sToast != null) {
                    // Cancelling hides the previous message right away instead of letting it
                    // finish its duration first.
                    sToast.cancel();
                }
                // The application context is used so the toast does not keep a reference to the
                // caller, which may be an activity.
                sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    public static void showGeneralToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_SHORT, false);
    }

    public static void showGeneralToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT, false);
    }

    public static void showGeneralToastLongTime(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, false);
    }

    public static void showLongTimeToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        show(context, context.getString(resId), Toast.LENGTH_LONG, false);
    }

    public static void showLongTimeToast(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG, false);
    }

    /**
     * The lock screen hints: centred so they are not hidden behind the unlock controls.
     */
    public static void showSlCustomToast(Activity activity, int resId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        show(activity, activity.getString(resId), Toast.LENGTH_SHORT, true);
    }

    private static void show(final Context context, final String msg, final int duration,
            final boolean center) {
        // The resId overloads check the context first because they need it for getString; this
        // check also covers the String overloads.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A new toast per call means these go into the system's toast queue one after
                // another, unlike showToast.
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                if (center) {
                    toast.setGravity(Gravity.CENTER, 0, 0);
                }
                toast.show();
            }
        });
    }

    private static void runOnMain(Runnable r) {
        // On the main thread the runnable runs synchronously; from any other thread it is posted
        // and shows later, in queue order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            sHandler.post(r);
        }
    }
}
