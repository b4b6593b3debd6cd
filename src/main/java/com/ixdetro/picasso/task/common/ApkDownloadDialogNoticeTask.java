package com.ixdetro.picasso.task.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.AppInstallUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

/**
 * Downloads an APK in front of the user, with a progress dialog that can cancel it, then installs it (optionally
 * after asking, optionally telling mHandler to leave the app first).
 */
public class ApkDownloadDialogNoticeTask extends ApkDownloadBaseTask {
	private final boolean mInstallAfterDownload;
	private final boolean mAskForInstall;
	private final boolean mExitBeforeInstall;
	private final Handler mHandler;
	private ProgressDialog mDialog;

	public ApkDownloadDialogNoticeTask(Context ctx, String downloadURL, boolean installAfterDownload,
			boolean askForInstall, boolean exitBeforeInstall, Handler handler) {
		mContext = ctx;
		mDownloadURL = downloadURL;
		mInstallAfterDownload = installAfterDownload;
		mAskForInstall = askForInstall;
		mExitBeforeInstall = exitBeforeInstall;
		mHandler = handler;
	}

	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setMax(100);
		mDialog.setMessage(mContext.getString(R.string.start_download));
		mDialog.setCancelable(true);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		try {
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		mDialog.setProgress(progress[0]);
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismiss();
		switch (result) {
		case Const.OP.SUCC:
			if (!mInstallAfterDownload) {
				break;
			}
			if (mAskForInstall) {
				CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
				builder.setTitle(R.string.notice);
				builder.setMessage(R.string.install_now);
				builder.setPositiveButton(R.string.alert_option_install_apk_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						install();
					}
				});
				builder.setNegativeButton(R.string.alert_option_install_apk_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			} else {
				install();
			}
			break;
		case IO_ERROR:
			ToastUtil.showToast(mContext, R.string.alert_download_io_error);
			break;
		case NETWORK_ERROR:
			ToastUtil.showToast(mContext, R.string.alert_download_network_error);
			break;
		case NO_SPACE:
			ToastUtil.showToast(mContext, R.string.toast_download_outof_sd_store);
			break;
		case SDCARD_NOT_MOUNTED:
			ToastUtil.showToast(mContext, R.string.sdcard_no_mount);
			break;
		}
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void install() {
		AppInstallUtil.appInstall(mContext, new File(Const.Dir.LOCAL_APK, mLocalFileStr), Intent.FLAG_ACTIVITY_NEW_TASK);
		if (mExitBeforeInstall && mHandler != null) {
			mHandler.sendMessage(Message.obtain());
		}
	}
}
