/*
 * Deletes a batch of local items in the background while a progress dialog is shown. Each item is
 * removed from both lists the caller passed in, and then from the content database, the download
 * records and the system audio or album store, depending on its bean type. After that its file or
 * directory and any temp file are deleted. The Cancel button and onCancelled both set mCancel,
 * which the loop checks before it takes each item, so an item already in progress is always
 * finished.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.DialogInterface;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.download.DownloadCommonUtils;
import com.ixdetro.picasso.model.bean.EntityItemBean;
import com.ixdetro.picasso.model.bean.ItemBean;
import com.ixdetro.picasso.model.bean.avatar.AvatarBean;
import com.ixdetro.picasso.model.bean.ringtone.RtBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.DbBaseAdapter;
import com.ixdetro.picasso.model.database.SystemAlbumDb;
import com.ixdetro.picasso.util.RingsUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class DeleteLocalItemsTask<T> extends AsyncTaskNew<Void, Integer, Void> {

	private static final String tag = DeleteLocalItemsTask.class.getSimpleName();
	private Context mContext;
	/**
	 * The caller's own lists are held by reference and changed in place: mItems loses each deleted
	 * bean, and mDeleteItems is emptied as its items are processed.
	 */
	private ArrayList mItems;
	private ArrayList mDeleteItems;
	private DbBaseAdapter mDbAdapter;
	private CustomAlertDialog mDialog;
	private float mProgress;
	/**
	 * Fixed at construction and used as the progress denominator. It is a float so the division is
	 * not truncated. If the list is empty, the loop never runs and nothing is divided by zero.
	 */
	private float mTotalSize;
	private boolean mCancel = false;

 

	public DeleteLocalItemsTask(Context context, ArrayList items, ArrayList deleteItems, DbBaseAdapter dbAdapter) {
		mContext = context;
		mItems = items;
		mDeleteItems = deleteItems;
		mDbAdapter = dbAdapter;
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
		// Back and outside taps are disabled, so only the Cancel button can stop the task.
		builder.setCancelable(false);
		builder.setPositiveButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteLocalItemsTask.this.cancel(true);
				mCancel = true;
				dialog.dismiss();
			}
		});
		// If show() throws, mDialog stays null, and both onProgressUpdate and onPostExecute check
		// for null before using it.
		try {
			mDialog = builder.show();
		} catch (Exception e) {
			mDialog = null;
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			Iterator<EntityItemBean> iterator = mDeleteItems.iterator();
			ArrayList<String> eids = new ArrayList<String>();
			while (iterator.hasNext()) {
				LogUtil.i(tag, "doinbackground ------- ");
				// When cancelled, the items not yet taken stay in mDeleteItems.
				if (mCancel) {
					break;
				}
				EntityItemBean bean = iterator.next();
				// Removing through the iterator lets the list shrink while it is being iterated.
				iterator.remove();
				// This matches by the bean's equals. The boolean result is only logged, so an item
				// missing from mItems is still deleted.
				boolean removeRs = mItems.remove(bean);
				LogUtil.i(tag, "remove bean rs = " + removeRs + " id == " + bean.id);
				mProgress++;

				String id = bean.id;
				eids.add(id);
				// A database failure is caught so that the download record, system entry and file
				// are still deleted.
				try {
					if (mDbAdapter != null) {
						if (mDbAdapter != null && mDbAdapter.hasContent(mContext, id)) {
							mDbAdapter.deleteContent(mContext, id);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 下载相关
				deleteTask(id, bean);
				// 删除系统相关
				if(bean instanceof RtBean){
					// Ringtones clear their system audio entry by file path, while wallpapers and
					// avatars clear their system album entry by the same path.
					RingsUtil.deleteAudioId(mContext, bean.filePath);
				}else if(bean instanceof WpBean){
					try {
						SystemAlbumDb.deleteAlbumByPathDb(mContext, bean.filePath);
					}catch(Exception e) {
						e.printStackTrace();
					}
				}else if(bean instanceof AvatarBean){
					try {
						SystemAlbumDb.deleteAlbumByPathDb(mContext, bean.filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// With a null filePath, only the temp-file step below does anything.
				File file = null;
				if (bean.filePath != null) {
					file = new File(bean.filePath);
				}
				if (file != null && file.exists()) {
					if (file.isFile()) {
						file.delete();
					} else if (file.isDirectory()) {
						FileUtil.deleteDir(file);
					}
				}

				deleteTempFile(bean);

				// For example, after 2 of 4 items: (2 / 4) * 100 = 50.
				int progress = (int) ((mProgress / mTotalSize) * 100);
				publishProgress(progress);
			}
		} catch (Exception e) {
			// Any Exception or Error ends the whole loop. Items not yet reached remain in
			// mDeleteItems.
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return null;
	}

	private void deleteTask(String id, ItemBean bean) {
		// Clears the download record for this id under the item's metaInfo type.
		DownloadCommonUtils.delete(mContext, id, bean.metaInfo().type);
	}

	private void deleteTempFile(EntityItemBean bean) {
		String tempPath = null;
		
		// Only types 2, 3 and 4 have a temp directory. For them the path is dir/id.temp; any other
		// type skips this step.
		if(bean.metaInfo().type == 2){
			tempPath = Const.Dir.TEMP_LW;
		}else if(bean.metaInfo().type == 3){
			tempPath = Const.Dir.TEMP_SL;
		}else if(bean.metaInfo().type == 4){
			tempPath = Const.Dir.TEMP_RT;
		}
		
		if(tempPath != null){
			tempPath = tempPath + File.separator + bean.id + ".temp";
			LogUtil.i(tag, "tempPath = " + tempPath);
			File file = new File(tempPath);
			if(file.isFile()){
				file.delete();
			}else if(file.isDirectory()){
				FileUtil.deleteDir(file);
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// The dialog may be null, or already dismissed by the Cancel button.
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
		// Logs how many items were left unprocessed; this is zero when the loop ran to the end.
		LogUtil.i(tag, "finish delete mDeleteIndexs == " + mDeleteItems.size());
	}
}
