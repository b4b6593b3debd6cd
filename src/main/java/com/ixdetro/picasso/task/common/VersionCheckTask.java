/*
 * Checks the update endpoint for a newer app version and reports the outcome on the main thread.
 * doInBackground fetches and parses the upgrade JSON, compares its version code with the installed
 * one read at construction, and returns a state code. onPostExecute turns that code into a toast
 * or, for an available update, a dialog whose confirm button hands the download URL to UpdateUtil.
 * The fields newVersionCode, apkURL and updateNotice are filled in the background step and read
 * later by showUpdates.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.UpgradeBean;
import com.ixdetro.picasso.util.UpdateUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class VersionCheckTask extends AsyncTaskNew<Void, Void, Integer> {

    private static final int UNKNOW = -1;
    private static final int NO_NETWORK = 1;

    private static final int CANCEL = 2;
    private static final int NO_UPDATE = 3;
    private static final int UPDATE = 4;

    private Context ctx;

    private int state;

    private int oldVersionCode;

    private int newVersionCode;

    private boolean isAutoCheck;

    private String apkURL;
    
    private String updateNotice;

    /**
     * isAuto marks a check the user did not ask for, which may be kept silent. The installed
     * version code is captured once here.
     */
    public VersionCheckTask(Context ctx, boolean isAuto) {
        this.ctx = ctx;
        isAutoCheck = isAuto;
        oldVersionCode = CtxUtil.getVersionCode(ctx);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!NetUtil.isNetworkAvailable(ctx)) {
            state = NO_NETWORK;
        }

        if (isCancelled()) {
            state = CANCEL;
        }

        long currTime = System.currentTimeMillis();
        // Time of the last update notice, read from preferences. The default 0 means no earlier
        // notice, so an automatic check then always shows the update.
        long lastTime = PrefUtil.getLong(ctx, "lastNotifyTime", 0L);

        String checkURL = Const.URL.APP_UPDATE;

        String jsonString = NetUtil.requestData(ctx, checkURL);

        // A null body from the request is reported as UNKNOW, which shows the no-data toast.
        if (jsonString == null) {
            state = UNKNOW;
        } else {
            UpgradeBean bean = null;
            try {
                // Reads the "upgrade" object under "res". A parse failure or a null result leaves
                // bean null, which is reported as NO_UPDATE rather than as an error.
                bean = (UpgradeBean) UpgradeBean.getMetaInfo().getItemFromJson(jsonString, "res", "upgrade");
                LogUtil.i(this , "bean url = " + bean.url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bean == null) {
                state = NO_UPDATE;
                return state;
            }

            newVersionCode = bean.code;
            apkURL = bean.url;
            updateNotice = bean.notice;
            // Only a strictly higher server code counts as an update; an equal or lower one gives
            // NO_UPDATE.
            if (oldVersionCode < newVersionCode) {
                // have new version
                state = UPDATE;
                // 86400000 ms is 24 hours. For example, lastTime 1,000,000 and currTime 50,000,000
                // give 87,400,000 > 50,000,000, so the update is kept silent. 277 matches no case
                // in onPostExecute, so the default branch shows nothing, and manual checks skip
                // this window entirely.
                if (isAutoCheck && lastTime + 86400000L > currTime) {
                    // auto check within 24 hours of the last notification: stay silent
                    state = 277;
                }
            } else {
                state = NO_UPDATE;
            }
        }
        return state;
    }

    @Override
    protected void onPostExecute(Integer result) {
        LogUtil.d(this , "-----",
                "result=" + result);
        // NO_UPDATE shows the latest-version toast for automatic checks as well as manual ones.
        switch (result) {
            // 此方法已为主线程
        case UNKNOW:
            ToastUtil.showToast(ctx, R.string.alert_get_data_null);
            break;
        case NO_NETWORK:
            ToastUtil.showToast(ctx, R.string.no_connection);
            break;

        case NO_UPDATE:
            ToastUtil.showToast(ctx, R.string.is_lastest_version);
            break;
        case UPDATE:
            // Exceptions and Errors while building or showing the dialog are printed and logged to
            // crash reporting instead of propagating.
            try {
                showUpdates();
            } catch (Exception e) {
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            } catch (Error e) {
                e.printStackTrace();
                CrashlyticsUtil.logException(e);
            }
            break;

        default:
            break;
        }
    }

    /**
     * The notice text from the server is appended under the fixed question, and the cancel button
     * only closes the dialog.
     */
    private void showUpdates() {
        final CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
        builder.setCancelable(false);
        builder.setCancelWithTouchOutside(false);
        builder.setTitle("有可用的更新");
        builder.setMessage("是否现在升级?\r\n\r\n" + updateNotice);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Starts the update with the APK URL taken from the server reply.
                UpdateUtil.update(ctx, apkURL);
            }
        });
        builder.show();
    }

    /**
     * Cancels the task and records CANCEL in state.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        cancel(true);
        state = CANCEL;
    }
}
