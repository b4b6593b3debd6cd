/*
 * Shows score-wall apps as list rows with an icon, a name, a rating, a size and a download button
 * labelled with the score, and starts downloads when that button is tapped. A lazily built
 * meta-info object supplies the row layout and the view holders. Every button shares one click
 * listener, which reads the row's bean from the button's tag. On a mobile connection it can first
 * show a confirmation dialog. A download records the bean with the receiver and the score manager,
 * then hands it to ApkDownUtil along with the bean's own listener.
 */
package com.ixdetro.picasso.model.bean.scorewall;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.ItemViewHolder;
import com.ixdetro.picasso.receiver.DownloadReceiver;
import com.ixdetro.picasso.util.AnalysisUtil;
import com.ixdetro.picasso.view.scroewall.SWScoreManager;
import com.ixdetro.util.ApkDownUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.NetUtil;
import com.ixdetro.util.PrefUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class SWListBean extends SWBean {
    private static final long serialVersionUID = -4454246553831515926L;
    /**
     * Shared across all instances; metaInfo() and the analytics calls in both bean classes read
     * its module.
     */
    private static ItemMetaInfo<SWListBean> sMetaInfo;

    @Override
    public ItemMetaInfo<SWListBean> metaInfo() {
        return getMetaInfo();
    }

    public static ItemMetaInfo<SWListBean> getMetaInfo() {
        if (sMetaInfo == null) {
            sMetaInfo = new ItemMetaInfo<SWListBean>(SWListBean.class,
                    26, "appList", "appList",
                    R.string.scorewall, R.layout.sw_item,
                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0.0F, 0) {
                private static final long serialVersionUID = -2656249671746947969L;
                // A single stateless listener serves every row, because each click finds its bean
                // through the view tag instead of a captured field.
                private DownloadOnClickListener downloadOnClickListener = new DownloadOnClickListener();

                @Override
                public View createItemView(LayoutInflater inflater,
                        int position, SWListBean t) {
                    // Only delegates, so rows use the default inflation of the layout given to the
                    // constructor.
                    return super.createItemView(inflater, position, t);
                }

                @Override
                public ItemViewHolder<SWListBean> createItemViewHolder(
                        View view, int position, SWListBean androidBean) {

                    final ImageView appIcon = (ImageView) view
                            .findViewById(R.id.sw_app_icon);

                    final TextView appName = (TextView) view
                            .findViewById(R.id.sw_app_name);

                    final RatingBar appRate = (RatingBar) view
                            .findViewById(R.id.sw_app_rate);
                    final TextView appSize = (TextView) view
                            .findViewById(R.id.sw_app_size);
                    final Button downloadImage = (Button) view
                            .findViewById(R.id.sw_app_download);

                    return new ItemViewHolder<SWListBean>() {

                        @Override
                        public void updateView(Context context, int position,
                                SWListBean bean) {

                            appName.setText(bean.name);
                            appRate.setRating(bean.rate);
                            appSize.setText(bean.getSize());
                            downloadImage.setText(bean.getScore(context));
                            // The tag is keyed by the button's id. Rebinding a recycled row
                            // replaces it, so a click always acts on the bean currently shown.
                            downloadImage.setTag(R.id.sw_app_download, bean);
                            downloadImage
                                    .setOnClickListener(downloadOnClickListener);
                            GlideUtil.loadImage(context, bean.iconURL,
                                    appIcon);
                        }
                    };
                }
            };
        }

        return sMetaInfo;
    }

    /**
     * Same behaviour as the grid bean's listener, apart from the log tag. Start and finish go to
     * analytics, while the other callbacks only log.
     */
    public ApkDownUtil.DownloadApkListener mDownloadListener = new ApkDownUtil.DownloadApkListener() {

        @Override
        public void onLocalExistInstall() {
            LogUtil.i("SWBean", "onLocalExistInstall");
        }

        @Override
        public void onStartDownload() {
            LogUtil.i("SWBean", "onStartDownload");
            AnalysisUtil.eventHasXd("score_wall_start_download",
                    name, apkURL, SWListBean.getMetaInfo().module, packageName);
        }

        @Override
        public void onDownloadSuccess() {
            LogUtil.i("SWBean", "onDownloadSuccess");
            AnalysisUtil.eventHasXd("score_wall_finish_download",
                    name, apkURL, SWListBean.getMetaInfo().module, packageName);
        }

        @Override
        public void onDownloadError() {
            LogUtil.i("SWBean", "onDownloadError");
        }

        @Override
        public void onDownloadStop() {
            LogUtil.i("SWBean", "onDownloadStop");
        }
    };

    /**
     * Declared static, so it holds no reference to any bean and can be shared through the meta
     * info.
     */
    private static class DownloadOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            SWListBean bean = (SWListBean) v.getTag(R.id.sw_app_download);
            // When the dialog is shown, the download is deferred to its positive button and the
            // click ends here.
            if (checkNetType(v, bean)) {
                return;
            }
            download(v.getContext(), bean);
        }

        private void download(Context context, SWListBean bean) {
            if (bean == null) {
                return;
            }
            // Downloads in progress are keyed by app name, so a second tap while one runs only
            // shows a toast.
            if (ApkDownUtil.mDownloadingApps.get(bean.name) != null) {
                ToastUtil.showToast(context, R.string.apk_has_downing);
                return;
            }

            bean.installType = "score_wall_installed";
            // The id is registered before the download starts so the receiver can recognise this
            // download.
            DownloadReceiver.downingList.add(bean.id);
            // Only apps not yet installed are tracked under their package name, which lets the
            // score manager match a later install back to this bean.
            if (!CtxUtil.checkApkExist(context, bean.packageName)) {
                SWScoreManager.getInstallingScoreApp().put(bean.packageName, bean);
            }
            ApkDownUtil.downloadScoreApkWithNotification(context, bean,
                    true, false, bean.mDownloadListener);
        }

        // Returns true when a mobile-network confirmation dialog was shown instead of downloading directly.
        private boolean checkNetType(final View v, final SWListBean bean) {
            // The preference defaults to true, so the tip keeps appearing until the user opts out.
            boolean isShowSw3GTip = PrefUtil.getBoolean(v.getContext(),
                    "show_sw_mobile_net_tip", true);
            // The dialog appears only when both hold. A Wi-Fi connection or an earlier opt-out
            // goes straight to download.
            if (NetUtil.isMobileConnected(v.getContext()) && isShowSw3GTip) {
                View messageView = LayoutInflater.from(v.getContext()).inflate(
                        R.layout.score_download_tip, null);
                TextView messageText = (TextView) messageView
                        .findViewById(R.id.message);
                final CheckBox noTipCheckBox = (CheckBox) messageView
                        .findViewById(R.id.no_tip);

                // The bean's size is inserted into the notice so the user sees how much mobile
                // data the download needs.
                String msg = String
                        .format(v.getResources().getString(
                                R.string.sw_downoad_size_notice), bean.size);
                messageText.setText(msg);

                CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                        v.getContext());
                builder.setTitle(R.string.tip);
                builder.setView(messageView);
                builder.setCancelable(true);
                builder.setPositiveButtonSelected(true);
                builder.setPositiveButton(R.string.download,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                                // The opt-out is saved only when the user confirms with the
                                // download button. Cancelling leaves the tip enabled even if the
                                // box is checked.
                                if (noTipCheckBox.isChecked()) {
                                    PrefUtil.putBoolean(v.getContext(),
                                            "show_sw_mobile_net_tip",
                                            false);
                                }
                                // Calls download directly rather than onClick, so the network
                                // check does not run again and show the dialog a second time.
                                download(v.getContext(), bean);
                            }
                        });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                return true;
            }
            // Reached when the connection is not mobile or the tip is switched off, letting
            // onClick download right away.
            return false;
        }
    }
}
