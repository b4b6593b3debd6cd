/*
 * Downloads an image to a fixed share location through the wallpaper download task, showing a
 * cancelable loading dialog meanwhile. The subclass's doShare then receives the downloaded file,
 * or null when there was no URL. The dialog is closed in finish.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.task.wallpaper.WpDownloadFileTask;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public abstract class DownloadShareImageTask extends WpDownloadFileTask{

	private CustomAlertDialog mDialog;
	
	public DownloadShareImageTask(Context context, String url) {
		// Every instance downloads to the same constant destination path.
		super(context, url,Const.SHARE.TEMP_SHARE_FILE);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.loading_wait);
		builder.setIsLoadingDialog(true);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DownloadShareImageTask.this.cancel(true);
				dialog.dismiss();
			}
		});
		mDialog = builder.show();
	}
	
	@Override
	protected void onPostExecute(String path) {
		// With no URL, doShare is called with null and super.onPostExecute is skipped; only the
		// other branch calls it.
		if(TextUtils.isEmpty(mUrl)) {
			doShare(null);
		}else {
			if(path != null){
				File file = new File(path);
				if(file.exists()){
					doShare(file);
				}else{
					// The path was returned but no file exists there, so it is reported as a
					// failed download.
					ToastUtil.showToast(mContext, R.string.down_fail);
				}
			}else{
				ToastUtil.showToast(mContext, R.string.down_fail);
			}
			super.onPostExecute(path);
		}
	}
	
	@Override
	protected void finish(String result) {
		super.finish(result);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Receives either null (no URL) or a file that existed when checked.
	 */
	public abstract void doShare(File file);
}
