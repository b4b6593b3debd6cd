/*
 * Shows only a dialog, with no content view set here, that asks what to do with a downloaded APK.
 * The APK path, the app name and the notification id arrive as Intent extras. onCreate reads the
 * extras and shows the dialog. Showing the dialog also cancels the notification and drops the app
 * name from ApkDownUtil's downloading list. The back key and each of the three choices record an
 * analytics event, close the dialog and finish the activity.
 */
package com.ixdetro.picasso.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.FileUtil;
import com.ij.tuwwu.R;

public class ApkSelectActivity extends GeneralActivity implements View.OnClickListener {

    private CustomAlertDialog dialog;
    private int notifyId;
    private String apkPath;
    private String appName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // -1 marks that no notification id was sent, which dismissNotification treats as nothing
        // to cancel.
        this.notifyId = intent.getIntExtra("notifyId", -1);
        this.apkPath = intent.getStringExtra("apkPath");
        this.appName = intent.getStringExtra("appName");

        initSelectApkShow(this);
    }

    private void initSelectApkShow(final Context context) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.tip));
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and logged the same way as the later-choice button. It finishes
                // the activity as well as closing the dialog. Other keys fall through to default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (dialog != null) {
                        analytic(context, "apk_install_notification_next", appName);

                        dialog.dismiss();
                        finish();

                        return true;
                    }
                }
                return false;
            }
        });
        builder.setView(dialogContentView());

        // Keeps the shown dialog in the field so onClick can dismiss it later.
        this.dialog = builder.show();

        // The notification and the downloading-list entry are removed as soon as the dialog
        // appears, whichever option is chosen later.
        dismissNotification();

        // 从正在下载的应用列表中移除
        ApkDownUtil.mDownloadingApps.remove(appName);
    }

    public void dismissNotification() {
        if (notifyId != -1) {
            NotificationManager nManager = (NotificationManager) getApplicationContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);

            nManager.cancel(notifyId);
        }
    }

    /**
     * Skips a null dialog or one that is no longer showing.
     */
    public void dismissDialog(CustomAlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    private View dialogContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.apk_select, null);

        view.findViewById(R.id.install_app).setOnClickListener(this);
        view.findViewById(R.id.not_tip_again).setOnClickListener(this);
        view.findViewById(R.id.not_tip_forever).setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View v) {
        // Stays empty for unknown ids, and analytic skips empty keys, so such clicks log nothing
        // but still close the screen.
        String analyticKey = "";
        switch (v.getId()) {
            case R.id.install_app:
                AppInstallUtil.appInstall(v.getContext(), apkPath);
                analyticKey = "apk_install_notification_install";
                break;
            case R.id.not_tip_again:
                // Only logs the choice; the APK file stays in place.
                analyticKey = "apk_install_notification_next";
                break;
            case R.id.not_tip_forever:
                // Deletes the downloaded file at apkPath before logging the choice.
                FileUtil.deleteFile(apkPath);
                analyticKey = "apk_install_notification_delete";
                break;
            default:
                break;
        }

        analytic(this, analyticKey, appName);

        dismissDialog(dialog);
        finish();
    }

    private void analytic(Context context, String analyticKey, String appName) {
        // An event is sent only when both a key and an app name are present; the context is only
        // checked for null.
        if (context != null && !TextUtils.isEmpty(analyticKey) && !TextUtils.isEmpty(appName)) {
            AnalysisUtil.eventHasEventURL(analyticKey, appName);
        }
    }

}
