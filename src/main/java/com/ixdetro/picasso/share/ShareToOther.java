/*
 * Opens the system share chooser with an ACTION_SEND intent that carries either an image file plus
 * text, or text alone. Both methods build the body text the same way, and both show an op_failed
 * toast when the chooser cannot be started.
 */
package com.ixdetro.picasso.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.util.ToastUtil;

import java.io.File;

import org.litepal.R;

public class ShareToOther {
    private static final String shareTo = "other";

    public static void share(Context ctx, File shareImg, ShareContentModel shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        String s = "";
        // The body is the description, followed by a newline and the display URL when that URL is
        // non-empty; a null model leaves the text empty.
        if (shareContent != null) {
            s = shareContent.getDesc();
            if (!TextUtils.isEmpty(shareContent.getShowTartgUrl())) {
                s = s + "\n" + shareContent.getShowTartgUrl();
            }

        }

        intent.putExtra(Intent.EXTRA_TEXT, s);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareImg));

        // Errors from starting the chooser are caught and reported by a toast rather than thrown
        // to the caller.
        try {
            ctx.startActivity(
                    Intent.createChooser(intent, ctx.getString(com.ij.tuwwu.R.string.share_dialog_title))
            );
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, com.ij.tuwwu.R.string.op_failed);
        }

    }

    public static void shareText(Context ctx, ShareContentModel shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
        String s = "";
        if (shareContent != null) {
            s = shareContent.getDesc();
            if (!TextUtils.isEmpty(shareContent.getShowTartgUrl())) {
                s = s + "\n" + shareContent.getShowTartgUrl();
            }
        }
        intent.putExtra(Intent.EXTRA_TEXT, s);

        try {
            ctx.startActivity(
                    Intent.createChooser(intent, ctx.getString(com.ij.tuwwu.R.string.share_dialog_title))
            );
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(ctx, com.ij.tuwwu.R.string.op_failed);
        }
    }

}
