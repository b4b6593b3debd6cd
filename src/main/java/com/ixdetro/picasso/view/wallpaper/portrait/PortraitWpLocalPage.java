/*
 * Lists the local portrait wallpapers and lets the user move their files into a folder on external
 * storage. A static factory builds the page and passes the meta info through the arguments bundle,
 * and initView wires the move control. A click opens a confirmation dialog, and its OK button
 * checks the external target folder before starting a background task. That task walks the
 * inherited mItems list and moves each file that lies under the local portrait folder. While it
 * runs, a progress dialog follows the item index and has a Cancel button that stops the task.
 */
package com.ixdetro.picasso.view.wallpaper.portrait;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemMetaInfo;
import com.ixdetro.picasso.model.bean.wallpaper.portrait.PortraitWpBean;
import com.ixdetro.picasso.view.common.LocalPage;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ixdetro.util.VerUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class PortraitWpLocalPage extends LocalPage<PortraitWpBean> implements
        View.OnClickListener {

    private static final String TAG = PortraitWpLocalPage.class.getSimpleName();

    /**
     * Returns a factory bound to the portrait wallpaper meta info, so a generic host can create
     * this page without naming its class; each instancePage call yields a new page from newWpPage.
     */
    public static Factory<PortraitWpBean> getWpFactory() {
        return new Factory<PortraitWpBean>(PortraitWpBean.getMetaInfo()) {

            @Override
            public Fragment instancePage(ItemMetaInfo<PortraitWpBean> metaInfo) {
                return newWpPage(metaInfo);
            }
        };
    }

    /**
     * The meta info goes into the arguments bundle under the "MetaInfo" key rather than into a
     * constructor, because fragment arguments are kept when the system recreates the fragment.
     */
    public static <T extends EntityItemBean> Fragment newWpPage(
            ItemMetaInfo<T> metaInfo) {
        PortraitWpLocalPage pf = new PortraitWpLocalPage();
        Bundle args = new Bundle();
        args.putSerializable("MetaInfo", metaInfo);
        pf.setArguments(args);
        return pf;
    }

    protected View mTransferView;
    protected View mMoveView;
    /**
     * Kept in a field so that both the Cancel button of the progress dialog and the loop in
     * doInBackground can reach the running task.
     */
    protected AsyncTaskNew<Void, Integer, Void> mTransferTask;

    @Override
    protected int viewLayout() {
        return R.layout.local_wp_page;
    };

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mTransferView = contentView.findViewById(R.id.transfer_wp_rl);
        mMoveView = contentView.findViewById(R.id.transfer_wp_tv);
        mMoveView.setOnClickListener(this);
        // The move container starts hidden, and nothing in this class makes it visible again.
        mTransferView.setVisibility(View.GONE);
    };

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "on click");
        switch (v.getId()) {
        // Only the move text view registers this listener here.
        case R.id.transfer_wp_tv:
            transferWp();
        default:
            break;
        }
    };

    /**
     * 转移壁纸
     */
    private void transferWp() {

        // Builds a confirmation dialog, and nothing is moved unless the user presses OK.
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                getActivity());
        builder.setTitle(R.string.notice);
        String msg = getString(R.string.transfer_msg);
        if (VerUtil.sdkSupport(19)) { // 4.4.以后
            msg += getString(R.string.transfer_msg_desc_44);
        }
        builder.setMessage(msg);
        // 取消
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });
        // 确定
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts the move before dismissing the dialog; getActivity() supplies the
                        // context used for the toasts, the folder lookup and the progress dialog.
                        transferWpToExternalStorage(getActivity());

                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.show();
    }

    /**
     * 转移到外置sd卡
     */
    private void transferWpToExternalStorage(final Context context) {
        // Three checks run before any work: external storage must exist, the target path must be
        // non-empty, and the path must end up as a directory. Each failure shows a toast and
        // starts no task.
        if (!DeviceUtil.hasExternalStorage(context)) {
            ToastUtil.showGeneralToast(context, R.string.external_sd_not_exist);
        } else {
            String exTransferDir = Const.Dir
                    .getExteranlLocalPortraitWp(context); // 壁纸目标文件夹
            if (TextUtils.isEmpty(exTransferDir)) { // 目录获取出错
                ToastUtil.showGeneralToast(context, R.string.external_sd_error);
            } else {
                File exFile = new File(exTransferDir);
                // When the path is missing or holds a plain file, mkdirs is tried. mkdirs does not
                // replace an existing plain file, so the check below then reports the error.
                if (!exFile.exists() || exFile.isFile()) {
                    exFile.mkdirs();
                }
                // The result of mkdirs is ignored above, so the folder is checked again here.
                if (!exFile.exists() || !exFile.isDirectory()) {
                    ToastUtil.showGeneralToast(context,
                            R.string.external_sd_error);
                } else {
                    mTransferTask = new AsyncTaskNew<Void, Integer, Void>() {

                        protected CustomAlertDialog mTransferDialog;

                        @Override
                        protected void onPreExecute() {
                            super.onPreExecute();

                            // The bar maximum is the item count, read once here. With 5 items the
                            // maximum is 5, and the loop publishes 0 to 4, each just before that
                            // item is handled.
                            int count = mItems == null ? 0 : mItems.size();
                            CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(
                                    context);
                            builder.setTitle(R.string.notice);
                            // The dialog cannot be dismissed by the back key or by touching
                            // outside, which leaves its Cancel button as the way to stop the move.
                            builder.setIsProgressDialog(true);
                            builder.setCancelWithTouchOutside(false);
                            builder.setCancelable(false);
                            builder.setProgress(
                                    getString(R.string.transfer_wp_ing), 0);
                            builder.setPositiveButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            if (mTransferTask != null) {
                                                // Cancelling sets the flag that the loop in
                                                // doInBackground checks before each item, so no
                                                // further item is started.
                                                mTransferTask.cancel(true);
                                            }
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    });
                            mTransferDialog = builder.show();
                            mTransferDialog.setProgressBarMAX(count);
                        }

                        @Override
                        protected Void doInBackground(Void... params) {

                            if (mItems != null) {
                                // The target folder is looked up again on the worker thread, and
                                // if the path is now empty, no file is moved.
                                String exTransferDir = Const.Dir
                                        .getExteranlLocalPortraitWp(context);
                                if (!TextUtils.isEmpty(exTransferDir)) {
                                    for (int i = 0; i < mItems.size()
                                            && !mTransferTask.isCancelled(); i++) {

                                        // The index is published before the move, so the bar
                                        // counts items started, not items finished.
                                        publishProgress(i);

                                        PortraitWpBean bean = mItems.get(i);
                                        String filePath = bean.filePath;
                                        // Only files under the local portrait folder are moved;
                                        // other entries are skipped but still counted in the
                                        // progress.
                                        if (filePath
                                                .startsWith(Const.Dir.getLocalProtraitWp())) {
                                            File wpFile = new File(filePath);
                                            File destFile = new File(
                                                    exTransferDir, wpFile
                                                            .getName());
                                            // If a file with the same name already exists in the
                                            // target, it is not overwritten and the source file
                                            // stays where it is.
                                            if (!destFile.exists()) {
                                                // The result of the move is only logged, so a failed
                                                // move does not stop the loop.
                                                boolean moveRs = FileUtil
                                                        .moveFile(wpFile,
                                                                destFile);
                                                LogUtil.i(TAG, "moveRs = "
                                                        + moveRs);
                                            } else {
                                                LogUtil.i(TAG,
                                                        "desFile exists");
                                            }
                                        }
                                    }
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onProgressUpdate(Integer... values) {
                            super.onProgressUpdate(values);

                            if (values != null && values.length != 0) {
                                int current = values[0];
                                mTransferDialog.setProgressBarProgress(current);
                            }
                        }

                        @Override
                        protected void finish(Void o) {
                            super.finish(o);
                            // Dismisses the progress dialog only if it is still showing, then
                            // reports completion with a toast.
                            if (mTransferDialog != null
                                    && mTransferDialog.isShowing()) {

                                mTransferDialog.dismiss();
                            }

                            ToastUtil.showGeneralToast(context,
                                    R.string.transfer_finish);
                        }

                    };

                    mTransferTask.execute();

                }
            }
        }
    }
}
