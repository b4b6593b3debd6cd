/*
 * Remembers in preferences whether the user agreement was accepted and shows the dialog that asks
 * for it. needShowUserProtocol reads the stored flag, which starts false, and only the accept
 * button of showUserProtocol sets it; nothing here clears it.
 */
package com.ixdetro.util;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.view.common.web.WebActivity;
import com.ij.tuwwu.R;

/**
 * The user agreement that must be accepted once before anything is downloaded, set or shared.
 */
public class AcceptUserProtocol {

    private static final String KEY_ACCEPTED = "user_protocol_accepted";
    private static final String PROTOCOL_URL = "http://docs.example/web_html/service_protocol.html";

    public interface OperationListener {
        void accept();

        void reject();
    }

    public static boolean needShowUserProtocol(Context context) {
        return !PrefUtil.getBoolean(context, KEY_ACCEPTED, false);
    }

    /**
     * Asks for the agreement. Accepting is stored before listener.accept() runs, so a caller that
     * replays its click from accept() is not asked again.
     */
    public static void showUserProtocol(final Context context, final OperationListener listener) {
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(context);
        builder.setTitle(R.string.notice);
        builder.setMessage("使用下载、设置和分享功能前，请阅读并同意《用户服务协议》。");
        // Not cancelable, so the dialog ends only through one of its three buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PrefUtil.putBoolean(context, KEY_ACCEPTED, true);
                if (listener != null) {
                    listener.accept();
                }
            }
        });
        builder.setNegativeButton("不同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Rejecting stores nothing, so needShowUserProtocol stays true.
                dialog.dismiss();
                if (listener != null) {
                    listener.reject();
                }
            }
        });
        builder.setNeutralButton("查看协议", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Viewing the agreement dismisses the dialog without calling the listener or
                // storing anything, so the next guarded action asks again.
                dialog.dismiss();
                WebActivity.launch(context, PROTOCOL_URL, false);
            }
        });
        // If the dialog cannot be shown the failure is only logged; the listener gets neither
        // accept nor reject.
        try {
            builder.show();
        } catch (Exception e) {
            LogUtil.e("AcceptUserProtocol", "showUserProtocol", e.toString());
        }
    }
}
