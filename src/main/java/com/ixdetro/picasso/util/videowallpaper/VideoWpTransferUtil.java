/*
 * Decides whether to interrupt a flow with a dialog promoting a separate video wallpaper app, then
 * hands control back through OnContinueListener with the caller's resultPos unchanged.
 * showTransferDialog continues at once when SdkUtils.isTransferEnable is false or when the user
 * earlier ticked the dialog checkbox before choosing continue. Otherwise it shows an open-app
 * dialog if the package is installed and an install dialog if not. Both dialogs store the checkbox
 * state under KEY_OPEN_LIVEWALLPAPER on cancel, which is what later suppresses them.
 */
package com.ixdetro.picasso.util.videowallpaper;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.TransferDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class VideoWpTransferUtil {

    private static final String KEY_OPEN_LIVE = "key_transfer_open_live";
    private static final String KEY_OPEN_LIVEWALLPAPER = "key_transfer_open_livewallpaper";

    private static final String VideoWpAppPkg = "com.novv.resshare";

    private static final String sVideoWpDownloadURL = "http://downloads.example/videowp/video-wp-picasso-release.apk";

    /**
     * Called once the caller may proceed; resultPos is whatever value the caller passed in,
     * returned untouched.
     */
    public interface OnContinueListener {
        void onContinue(int resultPos);
    }

    public static void showTransferDialog(final Context context, final int resultPos, final OnContinueListener listener) {
        if (!SdkUtils.isTransferEnable(context)) {
            if (listener != null) {
                listener.onContinue(resultPos);
            }
        } else {
            // Checked before the install state, so a user who opted out never sees either dialog,
            // whether or not the app is installed.
            if (PrefUtil.getBoolean(context, KEY_OPEN_LIVEWALLPAPER, false)) {
                if (listener != null) {
                    listener.onContinue(resultPos);
                }
            } else {
                if (CtxUtil.isAppInstalled(context, VideoWpAppPkg)) {
                    showOpenAppDialog(context, resultPos, listener);
                } else {
                    showInstallDialog(context, resultPos, listener);
                }
            }
        }
    }

    private static void showOpenAppDialog(final Context context, final int resultPos, final OnContinueListener listener) {
        if (!SdkUtils.isTransferEnable(context)) {
            if (listener != null) {
                listener.onContinue(resultPos);
            }
        } else {
            new TransferDialog(context)
                    .setTransferTitle(R.string.notice)
                    .setTransferContent(R.string.transfer_notice_videowp_desc)
                    .setTransferCommit(R.string.transfer_dialog_open, new TransferDialog.OnTransferCommit() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean isChecked) {
                            // Opening the app ends the flow: the listener is not called on this
                            // branch, and a launch failure only shows op_failed.
                            dialog.dismiss();
                            try {
                                CtxUtil.launchAppFormPackage(context, VideoWpAppPkg);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            } catch (Error e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    })
                    .setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean isChecked) {
                            dialog.dismiss();
                            // Stores the checkbox as given, so the preference can turn off as well
                            // as on.
                            PrefUtil.putBoolean(context, KEY_OPEN_LIVEWALLPAPER, isChecked);
                            if (listener != null) {
                                listener.onContinue(resultPos);
                            }
                        }
                    })
                    .buildTransfer();
        }
    }


    private static void showInstallDialog(final Context context, final int resultPos, final OnContinueListener listener) {
        if (!SdkUtils.isTransferEnable(context)) {
            if (listener != null) {
                listener.onContinue(resultPos);
            }
        } else {
            // Reported each time the install dialog is about to appear, before the user makes any
            // choice.
            PageAnaUtil.handleCount(context,"selfad_videowp_show");

            new TransferDialog(context)
                    .setTransferTitle(R.string.notice)
                    .setTransferContent(R.string.transfer_notice_install_videowp_desc)
                    .setTransferCommit(R.string.transfer_dialog_download, new TransferDialog.OnTransferCommit() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean isChecked) {
                            dialog.dismiss();

                            PageAnaUtil.handleCount(context,"selfad_videowp_clickinstall");
                            try {
                                // downloadApkHttp catches its own exceptions, so the listener
                                // still runs when preparing the download fails. Unlike the open
                                // dialog, this commit path continues the flow.
                                downloadApkHttp(context);
                                if (listener != null) {
                                    listener.onContinue(resultPos);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            } catch (Error e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    })
                    .setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean isChecked) {
                            dialog.dismiss();
                            // Same preference write as the open dialog's cancel, so ticking the
                            // box on either dialog silences both.
                            PrefUtil.putBoolean(context, KEY_OPEN_LIVEWALLPAPER, isChecked);

                            PageAnaUtil.handleCount(context,"selfad_videowp_clickno");
                            if (listener != null) {
                                listener.onContinue(resultPos);
                            }
                        }
                    })
                    .buildTransfer();
        }
    }

    /**
     * Describes the app as an AppBean and hands it to ApkDownUtil.downApkWithNotification. The id
     * combines the fixed app name with CtxUtil.getVersionCode(context), so each version code maps
     * to its own save path via Const.Dir.AD_APK_PATH.
     */
    private static void downloadApkHttp(final Context context) {
        try {
            final AppBean appBeanGame = new AppBean();
            appBeanGame.apkURL = sVideoWpDownloadURL;
            appBeanGame.name = "光点视频桌面"; //视频壁纸中的app名称
            appBeanGame.id = appBeanGame.name + CtxUtil.getVersionCode(context);
            File appSaveFile = new File(String.format(Const.Dir.AD_APK_PATH, appBeanGame.id));
            // The file at that path is deleted first, so the download starts with no existing file
            // there rather than picking up an earlier one.
            if (appSaveFile.exists()) {
                appSaveFile.delete();
            }

            appBeanGame.installType = "app_ad_installed";
            // The start and the success of the download are each reported through AnalysisUtil
            // with the APK URL attached.
            ApkDownUtil.downApkWithNotification(context, appBeanGame, false, true, new ApkDownUtil.DownloadApkListener() {

                @Override
                public void onLocalExistInstall() {
                }

                @Override
                public void onStartDownload() {
                    AnalysisUtil.eventHasEventURL("splash_app_start_download", appBeanGame.apkURL);
                }

                @Override
                public void onDownloadSuccess() {
                    AnalysisUtil.eventHasEventURL("splash_app_start_success", appBeanGame.apkURL);
                }

                @Override
                public void onDownloadError() {

                }

                @Override
                public void onDownloadStop() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
