package com.ixdetro.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ij.tuwwu.R;

/**
 * Asks for a store rating. The dialog appears at most once per process and once a day, from the
 * third launch on, until the user has rated. A rating counts when the user went to the store and
 * stayed there at least MIN_STORE_TIME before coming back (checked by checkSuccess).
 */
public class RateTLUtils {

    private static final String KEY_LAUNCH_COUNT = "rate_launch_count";
    private static final String KEY_RATED = "rate_rated";
    private static final String KEY_LAST_SHOW = "rate_last_show_time";
    private static final String KEY_GO_TIME = "rate_go_store_time";

    static final int MIN_LAUNCHES = 3;
    static final long SHOW_INTERVAL = 24 * 60 * 60 * 1000L;
    static final long MIN_STORE_TIME = 10 * 1000L;

    private static boolean sShownThisProcess = false;

    /** Counts a launch of the app. */
    public static void init(Activity activity) {
        int count = PrefUtil.getInt(activity, KEY_LAUNCH_COUNT, 0);
        PrefUtil.putInt(activity, KEY_LAUNCH_COUNT, count + 1);
    }

    /** Shows the dialog if it is due; true if it was shown. */
    public static boolean showRateDialog(final Activity activity) {
        if (activity == null || activity.isFinishing() || sShownThisProcess) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (PrefUtil.getBoolean(activity, KEY_RATED, false)
                || PrefUtil.getInt(activity, KEY_LAUNCH_COUNT, 0) < MIN_LAUNCHES
                || now - PrefUtil.getLong(activity, KEY_LAST_SHOW, 0L) < SHOW_INTERVAL) {
            return false;
        }

        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(activity);
        builder.setTitle(R.string.notice);
        builder.setMessage("喜欢这个应用吗？去应用市场给我们评个分吧！");
        builder.setCancelable(true);
        builder.setPositiveButton("去评分", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToStore(activity);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        try {
            builder.show();
        } catch (Exception e) {
            LogUtil.e("RateTLUtils", "showRateDialog", e.toString());
            return false;
        }
        sShownThisProcess = true;
        PrefUtil.putLong(activity, KEY_LAST_SHOW, now);
        return true;
    }

    /** Called when the activity comes back after the dialog; records a rating if the user went to the store long enough. */
    public static void checkSuccess(Activity activity) {
        long goTime = PrefUtil.getLong(activity, KEY_GO_TIME, 0L);
        if (goTime <= 0) {
            return;
        }
        PrefUtil.putLong(activity, KEY_GO_TIME, 0L);
        if (System.currentTimeMillis() - goTime >= MIN_STORE_TIME) {
            PrefUtil.putBoolean(activity, KEY_RATED, true);
            ToastUtil.showToast(activity, "感谢您的评分！");
        }
    }

    private static void goToStore(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            PrefUtil.putLong(activity, KEY_GO_TIME, System.currentTimeMillis());
        } catch (Exception e) {
            LogUtil.e("RateTLUtils", "goToStore", e.toString());
            ToastUtil.showToast(activity, "没有找到应用市场");
        }
    }
}
