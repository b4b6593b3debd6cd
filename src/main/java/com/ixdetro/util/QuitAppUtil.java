/*
 * Handles "press back twice to quit" for Activities. A second back press within 1000 ms of the
 * previous one finishes the Activity through quit. On a first press it shows a quit-ad dialog, or
 * a toast if ads are masked or none is available. The static pressBackTime, quitCount and mDialog
 * are shared by every caller in the process.
 */
package com.ixdetro.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetro.ad.bean.ixdetro.AdBean;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AdUtil;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ij.tuwwu.R;

import java.util.Calendar;

/**
 * 退出程序公共类
 *
 */
public class QuitAppUtil {

    private static Long pressBackTime = 0L;

    private static int quitCount = 0;

    private static CustomAlertDialog mDialog = null;

    /**
     * Returns true, meaning no quit ad should be shown, when the online config is missing or
     * contains "all,". It also returns true when the config contains this install's channel
     * followed by a comma; for example, "a,b," masks channel "b".
     */
    private static boolean markQuitAd(Context context) {
        String maskChannelStr = UmengOnlineUtil.getConfigParam(context, "quit_ad_mask_channel_new");
        if ((maskChannelStr == null) ||
                (maskChannelStr.contains("all,")) ||
                (maskChannelStr.contains(CtxUtil.getUmengChannel(context) + ","))) {
            return true;
        }
        return false;
    }

    /**
     * @param flag 当前是否有浮层或dialog出现,如果是,则为true
     */
    public static void quitApp(final Activity ctx, boolean flag, QuitAppListener listener) {
        // More than 1000 ms since the last press restarts the count, so two presses 1500 ms apart
        // both count as first presses.
        if ((Calendar.getInstance().getTimeInMillis() - QuitAppUtil.pressBackTime) > 1000) {
            QuitAppUtil.quitCount = 0;
        }
        // The press time is recorded even when flag is true, so the timing window always starts
        // from the most recent press.
        QuitAppUtil.pressBackTime = Calendar.getInstance().getTimeInMillis();
        // quitCount is 1 only when the previous press was a counted first press within the last
        // second.
        if (quitCount == 1) {
            quit(ctx, listener);
        } else {
            /**
             * 如果浮层或dialog正显示着,并且第一次点击返回时
             * 则需要首先处理关闭浮层或dialog的处理
             */
            if (flag) {
                // Returns before the increment, so quitCount stays 0 and this press only closes
                // the overlay; the next press is treated as a new first press.
                mDialog = null;
                return;
            } else {
                String quitNotice = ctx.getResources().getString(R.string.pressed_back_quit);
                if (!ctx.isFinishing()) {
                    // The ad dialog is tried only when the channel is not masked; if it cannot be
                    // shown, the same toast is used as a fallback.
                    if (markQuitAd(ctx)) {
                        ToastUtil.showToast(ctx, quitNotice);
                    }else {
                        if (!showQuitDialog(ctx, listener)) {
                            ToastUtil.showToast(ctx, quitNotice);
                        }
                    }
                }
            }

        }
        QuitAppUtil.quitCount++;

    }

    /**
     * Returns true only when an ad exists for the quit slot and showing, impression analytics and
     * AdUtil.showAd all finish without throwing. Any Exception or Error leaves it false, so the
     * caller shows the toast instead.
     */
    private static boolean showQuitDialog(final Activity ctx, final QuitAppListener listener) {
        boolean isShowQuitDialog = false;
        int pos = AdUtil.adQuitIndex();
        final AdBean advItem = AdUtil.getAd(pos, AdUtil.AdType.QUIT, null);
        if (advItem != null) {
            try {
                showQuitAdDialog(ctx, listener, advItem, pos);
                AdUtil.analyticsShow(ctx, advItem, pos);
                AdUtil.showAd(pos, advItem);
                isShowQuitDialog = true;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        return isShowQuitDialog;
    }


    /**
     * Does nothing without material. A missing width or height falls back to 480 or 320. The view
     * is sized to the dialog width and keeps the image's aspect ratio; for example, 480x320 gives
     * a rate of 1.5, so a 600 px dialog width yields a 400 px tall ad.
     */
    private static void showQuitAdDialog(final Activity ctx, final QuitAppListener listener,
                                         final AdBean advItem, final int pos) {
        if (advItem != null && advItem.getMaterialBean() != null) {
            View adView = LayoutInflater.from(ctx).inflate(R.layout.ad_quit_view, null);
            int imgw = advItem.getMaterialBean().getW();
            int imgh = advItem.getMaterialBean().getH();
            if (imgw == 0) {
                imgw = 480;
            }
            if (imgh == 0) {
                imgh = 320;
            }
            float rate = (float) imgw / (float) imgh;
            int imgWidth = ctx.getResources().getDimensionPixelSize(R.dimen.dialog_width);
            float imgHeightFloat = (float) ((float) imgWidth / (float) rate);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(imgWidth, (int) imgHeightFloat);
            adView.setLayoutParams(params);
            ImageView adImgView = (ImageView) adView.findViewById(R.id.ad_iv);
            String imgurl = advItem.getMaterialBean().getImg();
            GlideUtil.loadImage(ctx, imgurl, adImgView);

            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(ctx);
            builder.setMessage(R.string.quit_ad_msg);
            builder.setViewInWidtherSpeace(adView);
            builder.setNegativeButtonSelected(true);
            builder.setCancelWithTouchOutside(true);

            builder.setPositiveButton(R.string.quit_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    QuitAppUtil.quit(ctx, listener);
                }
            });
            // Ads that are APKs show a download label on the browse button; all other ads show the
            // browse label.
            int negativeButtonRes = R.string.quit_browse;
            if (advItem.isApk()) {
                negativeButtonRes = R.string.download;
            }
            builder.setNegativeButton(negativeButtonRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Resetting the count means that after visiting the ad, the next back press
                    // shows the prompt again instead of quitting.
                    QuitAppUtil.quitCount = 0;
                    dialog.dismiss();
                    AdUtil.adClickAction(ctx, advItem, pos, null);
                }
            });
            // mDialog is kept in a static field so the image click handler below can dismiss the
            // dialog it belongs to.
            mDialog = builder.show();

            adImgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (QuitAppUtil.mDialog != null && QuitAppUtil.mDialog.isShowing()) {
                        QuitAppUtil.mDialog.dismiss();
                    }
                    // Unlike the negative button, an image click does not reset quitCount.
                    AdUtil.adClickAction(ctx, advItem, pos, null);
                }
            });

        }
    }


    /**
     * The listener runs before finish(), so callers can do their shutdown work while the Activity
     * is still alive.
     */
    private static void quit(Activity ctx, QuitAppListener listener) {
        if (null != listener) {
            listener.quitApp(ctx);
        }
        ctx.finish();
    }

    public interface QuitAppListener {
        void quitApp(Context ctx);

    }

}
