/*
 * Decides, before showing a live wallpaper or screen locker, whether to send the user to an
 * external app handled by TLAgent or to carry on inside this app. The three show methods share one
 * flow. They return on null input, and take the in-app path at once when transfer is disabled or
 * the user ticked the continue button's checkbox. Otherwise they build a TransferDialog whose
 * commit button opens, updates or downloads the external app, depending on whether TLAgent reports
 * it installed and supporting its scheme. Both preference keys are read by all three methods, so a
 * choice remembered in one dialog also applies to the others. configLiveTextAndListener applies
 * the same installed and supported tests to a plain TextView.
 */
package com.ixdetro.picasso.util;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdetro.analysis.AnalysisKey;
import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.TransferDialog;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.livewallpaper.LwBean;
import com.ixdetro.picasso.model.bean.screenlocker.SlBean;
import com.ixdetro.picasso.model.database.KeyValueDbAdapter;
import com.ixdetro.picasso.umevent.PageAnaUtil;
import com.ixdetro.picasso.util.screenlocker.SlUtil;
import com.ixdetro.picasso.view.livewallpaper.LwPreviewActivity;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.transferliveapp.TLAgent;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class LwTransferUtil {

    /**
     * Callback for the in-app path; onContinue receives the paras value given to
     * showTransferDetailDialog unchanged, whether it is reached from an early exit or from the
     * continue button.
     */
    public static interface OnContinueListener{
        public void onContinue(int paras);
    }

    /**
     * Written from the continue button's checkbox; when true, every show method skips the dialog
     * and takes its in-app path at once.
     */
    private static final String KEY_OPEN_IXDETRO = "key_transfer_open_ixdetro";
    /**
     * Written from the open button's checkbox; when true, the show methods launch the external
     * screen without a dialog. It is only read on the branch where TLAgent reports scheme support,
     * so it has no effect while the app is missing or outdated.
     */
    private static final String KEY_OPEN_LIVE = "key_transfer_open_live";

    /**
     * Only the early exits and the continue button call listener.onContinue; the open, update and
     * download buttons never do. The listener may be null, in which case the in-app path does
     * nothing. A null item returns with nothing done, not even the listener call.
     */
    public static void showTransferDetailDialog(final Context context, final ItemBean item,
                                                final int paras, final OnContinueListener listener){
        if(null == item){
            return;
        }

        // With transfer switched off, this continues in-app as if continue had been pressed, but
        // records no preference.
        if(!SdkUtils.isTransferEnable(context)){
            if(null != listener){
                listener.onContinue(paras);
            }
            return;
        }

        // A remembered continue choice wins over every external state, so it is checked before
        // TLAgent is queried.
        if(PrefUtil.getBoolean(context, KEY_OPEN_IXDETRO, false)){
            if(null != listener){
                listener.onContinue(paras);
            }
            return;
        }

        final String id = item.id;
        final int resType = item.resType;
        // Built up front for every branch, but only shown once buildTransfer runs at the end.
        TransferDialog dialog = new TransferDialog(context);
        dialog.setTransferTitle(R.string.notice);

        // 安装或者升级
        if(TLAgent.liveIsInstalled(context)) {

            // 分发 App 版本支持了 Scheme
            if(TLAgent.liveIsSupport(context)){

                // 判断选中“下次不在提示”
                if(PrefUtil.getBoolean(context, KEY_OPEN_LIVE, false)){
                    // This is the remembered open choice. It goes straight to the external detail
                    // screen, and the dialog built above is dropped without reaching
                    // buildTransfer.
                    TLAgent.launchLiveDetailActivity(context, id);
                    return;
                }

                // Only an exact match with the live wallpaper meta type selects the live text; any
                // other resType gets the screen-locker text. The same test is repeated in the
                // update and download branches.
                int resId = resType == LwBean.getMetaInfo().type ?
                        R.string.transfer_live_notice_open : R.string.transfer_sl_notice_open;
                dialog.setTransferContent(resId).setTransferCommit(R.string.transfer_dialog_open,
                        new TransferDialog.OnTransferCommit() {
                            @Override
                            public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                                dialog.dismiss();

                                // 存储选中“下次不在提示”
                                PrefUtil.putBoolean(context,KEY_OPEN_LIVE, checked);
                                TLAgent.launchLiveDetailActivity(context, id);
                            }
                        });

            } else {

                // Installed but without scheme support: the update button downloads again through
                // the detail scheme for this id.
                int resId = resType == LwBean.getMetaInfo().type ?
                        R.string.transfer_live_notice_update : R.string.transfer_sl_notice_update;
                dialog.setTransferContent(resId)
                .setTransferCommit(R.string.transfer_dialog_update, new TransferDialog.OnTransferCommit() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                        dialog.dismiss();
                        // Both Exception and Error are caught, so any failure thrown inside
                        // TLAgent ends in an op_failed toast instead of leaving the click handler.
                        try {
                            TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                        }catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        }catch (Error e) {
                            e.printStackTrace();
                            ToastUtil.showToast(context, R.string.op_failed);
                        }
                    }
                });
            }
        }else{
            // Counted when the download variant is prepared, before the dialog is shown; commit
            // then logs selfad_livewp_clickinstall.
            PageAnaUtil.handleCount(context, "selfad_livewp_show");
            int resId = resType == LwBean.getMetaInfo().type ?
                    R.string.transfer_live_notice_download : R.string.transfer_sl_notice_download;
            dialog.setTransferContent(resId).setTransferCommit(R.string.transfer_dialog_download,
                    new TransferDialog.OnTransferCommit() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                            dialog.dismiss();
                            PageAnaUtil.handleCount(context, "selfad_livewp_clickinstall");
                            try {
                                TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                            }catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }catch (Error e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    });
        }

        // The continue button is shared by the open, update and download states. Its checkbox
        // writes KEY_OPEN_IXDETRO, which later suppresses the dialog for every item type.
        dialog.setTransferCancel(R.string.transfer_dialog_continue,
                new TransferDialog.OnTransferCancel() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                        dialog.dismiss();

                        // 存储选中“下次不在提示”
                        PrefUtil.putBoolean(context, KEY_OPEN_IXDETRO, checked);
                        PageAnaUtil.handleCount(context, "selfad_livewp_clickno");

                        if(null != listener){
                            listener.onContinue(paras);
                        }
                    }
                }).buildTransfer();
    }

    /**
     * Live wallpaper variant of the flow. The in-app path is LwPreviewActivity for this item, the
     * external target is TLAgent's preview screen, and the dialog text is always the live
     * wallpaper wording. Unlike showTransferDetailDialog, it also returns early when context is
     * null.
     */
    public static void showTransferLivePreDialog(final Context context, final LwBean item){

        if (item == null || context == null){
            return;
        }

        if(!SdkUtils.isTransferEnable(context)) {
            LwPreviewActivity.launch(context, item.id, item);
            return;
        }

        if(PrefUtil.getBoolean(context, KEY_OPEN_IXDETRO, false)){
            LwPreviewActivity.launch(context, item.id, item);
            return;
        }

        final String id = item.id;
        TransferDialog dialog = new TransferDialog(context);
        dialog.setTransferTitle(R.string.notice);

        // 安装或者升级
        if(TLAgent.liveIsInstalled(context)) {

            // 分发 App 版本支持了 Scheme
            if(TLAgent.liveIsSupport(context)){

                // 判断选中“下次不在提示”
                if(PrefUtil.getBoolean(context, KEY_OPEN_LIVE, false)){
                    // This is the remembered open choice, so it goes straight to the external
                    // preview; buildTransfer is not reached.
                    TLAgent.launchLivePreActivity(context, id);
                    return;
                }

                int resId = R.string.transfer_live_notice_open;
                dialog.setTransferContent(resId).setTransferCommit(R.string.transfer_dialog_open,
                        new TransferDialog.OnTransferCommit() {
                            @Override
                            public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                                                dialog.dismiss();

                                // 存储选中“下次不在提示”
                                PrefUtil.putBoolean(context, KEY_OPEN_LIVE, checked);
                                TLAgent.launchLivePreActivity(context, id);
                            }
                        });

            } else {

                int resId = R.string.transfer_live_notice_update;
                dialog.setTransferContent(resId)
                        .setTransferCommit(R.string.transfer_dialog_update, new TransferDialog.OnTransferCommit() {
                            @Override
                            public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                                dialog.dismiss();
                                try {
                                    TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(context, R.string.op_failed);
                                }
                                catch (Error e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(context, R.string.op_failed);
                                }

                            }
                        });
            }
        }else{
            PageAnaUtil.handleCount(context, "selfad_livewp_show");
            int resId = R.string.transfer_live_notice_download;
            dialog.setTransferContent(resId).setTransferCommit(R.string.transfer_dialog_download,
                    new TransferDialog.OnTransferCommit() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                            dialog.dismiss();
                            PageAnaUtil.handleCount(context, "selfad_livewp_clickinstall");
                            try {
                                TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                            catch (Error e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    });
        }

        // Continue logs selfad_livewp_clickno in every state, not only after the download variant.
        dialog.setTransferCancel( R.string.transfer_dialog_continue,
                new TransferDialog.OnTransferCancel() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                        dialog.dismiss();
                        PageAnaUtil.handleCount(context, "selfad_livewp_clickno");
                        // The preview is launched before the preference is stored, the reverse of
                        // showTransferDetailDialog. The stored value is the checkbox state, so an
                        // unticked box writes false and the dialog keeps appearing.
                        LwPreviewActivity.launch(context, id, item);
                        // 存储选中“下次不在提示”
                        PrefUtil.putBoolean(context, KEY_OPEN_IXDETRO, checked);
                    }
                }).buildTransfer();
    }

    /**
     * Screen-locker variant keyed on a View. The context comes from the view, the in-app path is
     * applySl (which hides that view), and the external target is TLAgent's screen-locker preview.
     * The dialog still uses the live wallpaper strings and the same analytics event names as the
     * other two methods.
     */
    public static void showTransferSlPreDialog(final View view, final SlBean item){

        if (view == null || item == null){
            return;
        }

        // view.getContext() is used directly because the local context is only assigned after
        // these early exits.
        if(!SdkUtils.isTransferEnable(view.getContext())) {
            applySl(item, view);
            return;
        }

        if(PrefUtil.getBoolean(view.getContext(), KEY_OPEN_IXDETRO, false)){
            applySl(item, view);
            return;
        }

        final String id = item.id;
        final Context context = view.getContext();
        TransferDialog dialog = new TransferDialog(context);
        dialog.setTransferTitle(R.string.notice);

        // 安装或者升级
        if(TLAgent.liveIsInstalled(context)) {

            // 分发 App 版本支持了 Scheme
            if(TLAgent.liveIsSupport(context)){

                // 判断选中“下次不在提示”
                if(PrefUtil.getBoolean(context, KEY_OPEN_LIVE, false)){
                    // This is the remembered open choice, so it goes straight to the external
                    // screen-locker preview without a dialog.
                    TLAgent.launchSlPreActivity(context, id);
                    return;
                }

                int resId = R.string.transfer_live_notice_open;
                dialog.setTransferContent(resId).setTransferCommit(R.string.transfer_dialog_open,
                        new TransferDialog.OnTransferCommit() {
                            @Override
                            public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                                dialog.dismiss();

                                // 存储选中“下次不在提示”
                                PrefUtil.putBoolean(context, KEY_OPEN_LIVE, checked);
                                TLAgent.launchSlPreActivity(context, id);
                            }
                        });

            } else {

                int resId = R.string.transfer_live_notice_update;
                dialog.setTransferContent(resId)
                        .setTransferCommit(R.string.transfer_dialog_update, new TransferDialog.OnTransferCommit() {
                            @Override
                            public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                                dialog.dismiss();
                                try {
                                    TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(context, R.string.op_failed);
                                }
                                catch (Error e) {
                                    e.printStackTrace();
                                    ToastUtil.showToast(context, R.string.op_failed);
                                }

                            }
                        });
            }
        }else{
            PageAnaUtil.handleCount(context, "selfad_livewp_show");
            int resId = R.string.transfer_live_notice_download;
            dialog.setTransferContent(resId).setTransferCommit(R.string.transfer_dialog_download,
                    new TransferDialog.OnTransferCommit() {
                        @Override
                        public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                            dialog.dismiss();
                            PageAnaUtil.handleCount(context, "selfad_livewp_clickinstall");
                            try {
                                TLAgent.downloadLiveWallpaperHttp(context, TLAgent.getDetailScheme(id));
                            }catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }catch (Error e) {
                                e.printStackTrace();
                                ToastUtil.showToast(context, R.string.op_failed);
                            }
                        }
                    });
        }

        dialog.setTransferCancel( R.string.transfer_dialog_continue,
                new TransferDialog.OnTransferCancel() {
                    @Override
                    public void onClick(@NonNull TransferDialog dialog, boolean checked) {
                        dialog.dismiss();
                        PageAnaUtil.handleCount(context, "selfad_livewp_clickno");
                        // Applies locally the same way the early exits do, then records the
                        // checkbox so that later calls take that early exit.
                        applySl(item, view);

                        // 存储选中“下次不在提示”
                        PrefUtil.putBoolean(context, KEY_OPEN_IXDETRO, checked);
                    }
                }).buildTransfer();
    }

    /**
     * Applies the screen locker stored under LOCAL_SL and the item id. For example, id 42 gives
     * LOCAL_SL + separator + 42. The method logs the click and then shows one of three outcomes.
     * It shows has_set_sl when that path equals the stored sl_current_path and the locker is
     * enabled. It shows need_update_sl when CtxUtil reports that the engine needs an update for
     * the pack. Otherwise it calls SlUtil.applyDynamic.
     */
    private static void applySl(SlBean item, View view){
        AnalysisUtil.event("sl_dynamic_set_click",
                SlBean.getMetaInfo().module, AnalysisKey.URL_LOCAL, item.id);

        // Hidden before any check, so the view stays gone even when only a toast follows.
        view.setVisibility(View.GONE);
        String path = Const.Dir.LOCAL_SL + File.separator + item.id;
        String currentPath = KeyValueDbAdapter.getInstance().getString(view.getContext(),
                "sl_current_path");
        // Both conditions are needed: a matching path with the locker disabled falls through and
        // is applied again.
        if (path.equals(currentPath) && SlPrefs.isLockerEnabled(view.getContext())) {
            ToastUtil.showToast(view.getContext(), R.string.has_set_sl);
        }
        else {
            // Built the same way as path, so the update check looks at the same directory.
            String lwp = Const.Dir.LOCAL_SL + File.separator + item.id;
            boolean needUpdate = CtxUtil.checkEngineNeedUpdate(view.getContext(), lwp);
            if (needUpdate) {
                Toast.makeText(view.getContext(), R.string.need_update_sl, Toast.LENGTH_SHORT).show();
            }
            else {
                SlUtil.applyDynamic(view.getContext(), item.id);
            }
        }
    }

    /**
     * Sets the notice text once, from TLAgent's state at call time, while the click handler
     * queries support again on every tap. noticeTv must not be null, since its context is read
     * first.
     */
    public static void configLiveTextAndListener(final TextView noticeTv, int resType){
        Resources res = noticeTv.getContext().getResources();

        String lwTip = res.getString(R.string.notice_install_lw);
        String slTip = res.getString(R.string.notice_install_sl);
        // Support is tested before installation here, the reverse order of the show methods.
        // Support gives the open text, installed without support gives the update text, and
        // neither keeps the install defaults.
        if(TLAgent.liveIsSupport(noticeTv.getContext())) {
            lwTip = res.getString(R.string.notice_open_lw);
            slTip = res.getString(R.string.notice_open_sl);
        }else if(TLAgent.liveIsInstalled(noticeTv.getContext())){
            lwTip = res.getString(R.string.notice_update_lw);
            slTip = res.getString(R.string.notice_update_sl);
        }
        // Only resType 3 selects the screen-locker tip; every other value gets the live wallpaper
        // tip.
        String text = resType != 3 ?
                lwTip : slTip;
        noticeTv.setText(text);
        noticeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With support, the click launches the external app. Otherwise it downloads with a
                // null scheme, which covers both the missing and the outdated case. Unlike the
                // dialog buttons, nothing is caught here.
                if(TLAgent.liveIsSupport(v.getContext())){
                    TLAgent.launchLiveApp(v.getContext());
                }else{
                    TLAgent.downloadLiveWallpaperHttp(v.getContext(),null);
                }
            }
        });
    }
}
