/*
 * Deletes a batch of video wallpaper items in the background, following the same dialog, cancel
 * flag and progress pattern as the general delete task. For each bean it removes the bean from
 * both caller lists, deletes its database row, and then deletes its mp4 file. The one exception is
 * the video saved as current while the video wallpaper service is running: its file is kept.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.model.bean.videowallpaper.VwBean;
import com.ixdetro.picasso.util.videowallpaper.DBUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.Iterator;

public class DeleteVideoLocalItemsTask extends AsyncTaskNew<Void, Integer, Void> {

	private static final String tag = DeleteVideoLocalItemsTask.class.getSimpleName();
	private Context mContext;
	private ArrayList mItems;
	private ArrayList mDeleteItems;
	private CustomAlertDialog mDialog;
	private float mProgress;
	private float mTotalSize;
	private boolean mCancel = false;

	public DeleteVideoLocalItemsTask(Context context, ArrayList items, ArrayList deleteItems) {
		mContext = context;
		mItems = items;
		mDeleteItems = deleteItems;
		// The size is taken once, so progress counts against the original batch even as
		// mDeleteItems shrinks.
		mTotalSize = mDeleteItems.size();
		mProgress = 0;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext);
		builder.setTitle(R.string.delete);
		builder.setIsProgressDialog(true);
		builder.setProgress(mContext.getString(R.string.deleting), 0);
		builder.setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteVideoLocalItemsTask.this.cancel(true);
				mCancel = true;
				dialog.dismiss();
			}
		});
		try {
			mDialog = builder.show();
		} catch (Exception e) {
			mDialog = null;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Iterator<VwBean> iterator = mDeleteItems.iterator();
			while (iterator.hasNext()) {
				LogUtil.i(tag, "doinbackground ------- ");
				// Checked before each item, so the item being deleted when Cancel is pressed still
				// completes.
				if (mCancel) {
					break;
				}
				VwBean bean = iterator.next();
				// The bean leaves both caller lists before deleteItem runs, including when its
				// file ends up being kept.
				iterator.remove();
				boolean removeRs = mItems.remove(bean);
				LogUtil.i(tag, "remove bean rs = " + removeRs + " id == " + bean.getUuid());
				mProgress++;
				deleteItem(mContext, bean);
				// For example, 1 of 3 items gives (1 / 3) * 100 = 33 after int truncation.
				int progress = (int) ((mProgress / mTotalSize) * 100);
				publishProgress(progress);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

	private void deleteItem(Context context, VwBean item) {
		// The database row is removed first, whatever happens to the file afterwards.
		DBUtil.deleteItem(item);
		// The empty default cannot equal an absolute path, so the keep check only applies when a
		// current video has been saved.
		String currentSetPath = PrefUtil.getString(context, "live_mp4_key", "");
		if (item.getMp4File().getAbsolutePath().equalsIgnoreCase(currentSetPath)) {
			// the video currently in use by the running wallpaper service is kept
			if (CtxUtil.isVideoWpServiceRun(context)) {
				LogUtil.i(tag, "used video wp can't delete");
				return;
			}
			// The service is not running, so the saved current path is replaced with a fixed file
			// name before this file is deleted.
			PrefUtil.putString(context, "live_mp4_key", "dilireba.mp4");
		}
		FileUtil.deleteFile(item.getMp4File().getAbsolutePath());
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.setProgressBarProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		mCancel = true;
	}
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	protected void finish(Void result) {
		super.finish(result);
		LogUtil.i(tag, "finish delete mDeleteIndexs == " + mDeleteItems.size());
	}
}
