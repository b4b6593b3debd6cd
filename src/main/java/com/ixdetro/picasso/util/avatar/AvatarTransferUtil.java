/*
 * Decides whether an action should pass straight through or first show a dialog offering another
 * app, identified by VideoWpAppPkg. showTransferDialog checks the device setting, an online click
 * threshold, a saved opt-out and whether that app is installed. It then either calls the listener
 * at once or shows the open or install dialog. Both dialogs save the checkbox state as the opt-out
 * when the user chooses to continue, and the install dialog starts a notified APK download. The
 * listener receives the caller's center value unchanged.
 */
package com.ixdetro.picasso.util.avatar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.TransferDialog;
import com.ixdetro.picasso.model.bean.AppBean;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.util.SdkUtils;
import com.ixdetro.picasso.util.UmengOnlineUtil;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class AvatarTransferUtil {

    private final static String tag = AvatarTransferUtil.class.getSimpleName() ;


    /**
     * Saved opt-out: once true, showTransferDialog skips both dialogs and continues directly.
     */
    private static final String KEY_CONTINUE_AVATAR = "key_transfer_open_avatar";

    /**
     * The listener is called at once on each early exit. On the dialog paths it is called only
     * from the user's choice, and never from the open button.
     */
    public static void showTransferDialog(Context context , int center , OnContinueListener listener){
        //当前设备是否允许弹去去中转 , 如果不允许弹窗直接跳转
        if(!SdkUtils.isTransferEnable(context)){
            if(listener != null) listener.onContinue(center);
            return ;
        }

        String transfer_count = "open_transfer_avatar_count";

        String openAvatarTransferCount = UmengOnlineUtil.getConfigParam(context,transfer_count);
        LogUtil.i(tag,"openAvatarTransferCount === " + openAvatarTransferCount);
        // The threshold falls back to 100 when the config value is empty or not all digits.
        if(TextUtils.isEmpty(openAvatarTransferCount) || !TextUtils.isDigitsOnly(openAvatarTransferCount)){
            openAvatarTransferCount = "100";
        }

        String click_item_count = "click_item_count";

        // The counter grows on every call past the device check, whether or not a dialog follows,
        // and the comparison uses the value before this increment. With threshold 100, calls 1 to
        // 100 read 0 to 99 and pass through; the 101st reads 100 and goes on to the dialog checks.
        int setCount = PrefUtil.getInt(context, click_item_count, 0);
        PrefUtil.putInt(context, click_item_count, setCount + 1);

        LogUtil.i(tag,"setCount === " + setCount);

        if (setCount < Integer.parseInt(openAvatarTransferCount)) {
            if (listener != null) listener.onContinue(center);
            return;
        }

        boolean isContinue = PrefUtil.getBoolean(context, KEY_CONTINUE_AVATAR , false) ;
        if(isContinue){
            if(listener != null) listener.onContinue(center);
            return ;
        }

        // An installed app gets the dialog that launches it; otherwise the user gets the dialog
        // that downloads it.
        boolean isInstallAvatar = CtxUtil.isAppInstalled(context, VideoWpAppPkg) ;
        if(isInstallAvatar){
            showOpenAppDialog(context ,center , listener) ;
        }else{
            showInstallDialog(context , center ,listener) ;
        }
    }


    private static void showOpenAppDialog(final Context context , final int center , final OnContinueListener listener){
        //当前设备是否允许弹去去中转 , 如果不允许弹窗直接跳转
        if(!SdkUtils.isTransferEnable(context)){
            if(listener != null) listener.onContinue(center);
            return ;
        }

        new TransferDialog(context).setTransferTitle(R.string.notice)
                .setTransferContent(R.string.transfer_notice_avatar_desc).setTransferCommit(R.string.transfer_dialog_open, new TransferDialog.OnTransferCommit() {
            @Override
            public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                dialog.dismiss();
                try {
                    // A failed launch only shows a failure toast; this button does not call the
                    // listener.
                    CtxUtil.launchAppFormPackage(context , VideoWpAppPkg);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(context, R.string.op_failed);
                } catch (Error error){
                    error.printStackTrace();
                    ToastUtil.showToast(context,R.string.op_failed);
                }
            }
        }).setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
            @Override
            public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                dialog.dismiss();
                // Saves the checkbox as the opt-out, so a checked box suppresses both dialogs on
                // later calls.
                PrefUtil.putBoolean(context, KEY_CONTINUE_AVATAR , isCheck);
                if (listener != null) listener.onContinue(center);
            }
        }).buildTransfer();
    }


    private static void showInstallDialog(final Context context , final int center , final OnContinueListener listener){
        //当前设备是否允许弹去去中转 , 如果不允许弹窗直接跳转
        if(!SdkUtils.isTransferEnable(context)){
            if(listener != null) listener.onContinue(center);
            return ;
        }

        // Counts each display of the install dialog; the button handlers count clicks under their
        // own event names.
        PageAnaUtil.handleCount(context, "selfad_headshow_show");

        new TransferDialog(context).setTransferTitle(R.string.notice).setTransferContent(R.string.transfer_notice_install_avatar_desc)
                .setTransferCommit(R.string.transfer_dialog_download, new TransferDialog.OnTransferCommit() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                        dialog.dismiss();
                        PageAnaUtil.handleCount(context, "selfad_headshow_clickinstall");
                        try {
                            // The listener is called only after downloadApkHttp returns, so a
                            // throw here skips it and shows the toast instead.
                            downloadApkHttp(context);
                            if (listener != null) listener.onContinue(center);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        } catch (Error error){
                            error.printStackTrace();
                            ToastUtil.showToast(context,R.string.op_failed);
                        }
                    }
                }).setTransferCancel(R.string.transfer_dialog_continue, new TransferDialog.OnTransferCancel() {
            @Override
            public void onClick(@NonNull TransferDialog dialog, boolean isCheck) {
                dialog.dismiss();
                PrefUtil.putBoolean(context, KEY_CONTINUE_AVATAR , isCheck);
                PageAnaUtil.handleCount(context, "selfad_headshow_clickno");
                if (listener != null) listener.onContinue(center);
            }
        }).buildTransfer();

    }

    /**
     * Package name checked for installation and launched by the open dialog.
     */
    private static final String VideoWpAppPkg = "com.ants.avatar";

    /**
     * Fixed source of the APK fetched by downloadApkHttp.
     */
    private static final String sVideoWpDownloadURL = "http://s.apkhost.example/third_apk/Avatar-release-picasso.apk";

    private static void downloadApkHttp(Context context){
        try {
            final AppBean appBean = new AppBean();
            appBean.apkURL = sVideoWpDownloadURL;
            appBean.name = "哈喽头像";

            // The id joins the fixed name with this app's version code and also names the file
            // under Const.Dir.AD_APK_PATH.
            appBean.id = appBean.name + CtxUtil.getVersionCode(context);

            File appSaveFile = new File(String.format(Const.Dir.AD_APK_PATH, appBean.id));
            // An existing file at that path is deleted first so the download starts from nothing.
            if (appSaveFile.exists()) {
                appSaveFile.delete();
            }

            appBean.installType = "app_ad_installed";

            // Only the start and success callbacks report events, each tagged with the APK URL;
            // the other callbacks do nothing.
            ApkDownUtil.downApkWithNotification(context, appBean,false,true, new ApkDownUtil.DownloadApkListener() {
                @Override
                public void onLocalExistInstall() {

                }

                @Override
                public void onStartDownload() {
                    AnalysisUtil.eventHasEventURL("splash_app_start_download", appBean.apkURL);
                }

                @Override
                public void onDownloadSuccess() {
                    AnalysisUtil.eventHasEventURL("splash_app_start_success", appBean.apkURL);
                }

                @Override
                public void onDownloadError() {

                }

                @Override
                public void onDownloadStop() {

                }
            });
        } catch (Exception e) {
            // Failures while preparing or starting the download are printed and not rethrown.
            e.printStackTrace();
        }
    }


    /**
     * Callback for going on with the original action; center is the value given to
     * showTransferDialog.
     */
    public interface OnContinueListener{
        void onContinue(int center) ;
    }

}
