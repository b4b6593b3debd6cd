/*
 * Clears the app's caches in the background while a loading dialog with a cancel button is shown.
 * doInBackground clears Glide's disk cache and empties several wallpaper, ringtone and preview
 * directories. clearVideoWp then removes local video-wallpaper MP4s that DBUtil has no item for,
 * but keeps the file that is currently set. onPostExecute shows a toast and dismisses the dialog;
 * the cancel button dismisses the dialog by itself.
 */
package com.ixdetro.picasso.task.common;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.dialog.CustomAlertDialog;
import com.ixdetro.picasso.util.videowallpaper.DBUtil;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.GlideUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClearCacheTask extends AsyncTaskNew<Void, Void, Void> {
	private final static String tag = ClearCacheTask.class.getSimpleName();
	/**
	 * Stays null when the dialog could not be shown, which is why onPostExecute checks it before
	 * dismissing.
	 */
	private CustomAlertDialog mDialog;
	private Context mContext;
	
	public ClearCacheTask(Context context) {
		this.mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(mContext); 
		builder.setIsLoadingDialog(true);
		builder.setCancelable(false);
		builder.setCancelWithTouchOutside(false);
		builder.setTitle(R.string.notice);
		builder.setMessage(R.string.clear_cache_ing);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ClearCacheTask.this.cancel(true);
				dialog.dismiss();
			}
		});
		try {
			mDialog = builder.show();
		} catch (Exception e) {
			e.printStackTrace();
			mDialog = null;
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		// All steps run in one try block, so an exception or error in one step skips the steps
		// after it; for example, a failing GlideUtil.clearCache leaves every directory untouched,
		// yet the task still completes.
		try {
			LogUtil.i(tag, "start clear glide disk cache");
			GlideUtil.clearCache(mContext);
			LogUtil.i(tag, "end clear glide disk cache");
			File sjkDir = new File(Const.Dir.LOCAL_WP_SJK);
			FileUtil.deleteAllFilesIn(sjkDir);

			File ringToneDir = new File(Const.Dir.TEMP_RT);
			FileUtil.deleteAllFilesIn(ringToneDir);

			File lwMP4Dir = new File(Const.Dir.PREVIEW_LW);
			File slMP4Dir = new File(Const.Dir.PREVIEW_SL);
			FileUtil.deleteAllFilesIn(lwMP4Dir);
			FileUtil.deleteAllFilesIn(slMP4Dir);

			clearVideoWp();
			
		} catch (Exception e) {

			e.printStackTrace();
		} catch (Error e) {

			e.printStackTrace();
		}


		return null;
	}

	private void clearVideoWp() {
		File videoMP4Dir = new File(Const.Dir.PREVIEW_VIDEO);
		FileUtil.deleteAllFilesIn(videoMP4Dir);
		File localVideoMP4Dir = new File(Const.Dir.LOCAL_VIDEO);
		// The filter accepts only files whose name matches the pattern below and whose path is not
		// the wallpaper currently stored under live_mp4_key (compared ignoring case).
		File[] files = localVideoMP4Dir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean isMp4 = false;
				if (pathname != null) {
					String currentMp4Path = PrefUtil.getString(mContext, "live_mp4_key", "");
					if (pathname.getAbsolutePath().equalsIgnoreCase(currentMp4Path)) {
						LogUtil.i(tag, "this file is used by videowp pathname = " + pathname.getAbsolutePath());
					} else {
						// The pattern is anchored only at the start, so any name that begins with
						// 24 lowercase hex digits, one more character and mp4 is accepted, for
						// example 0123456789abcdef01234567.mp4.
						String mp4NameRegex = "^[0-9a-f]{24}.mp4";
						Pattern pattern = Pattern.compile(mp4NameRegex);
						Matcher matcher = pattern.matcher(pathname.getName());
						if (matcher.find()) {
							LogUtil.i(tag, "group = " + matcher.group() + " group count = " + matcher.groupCount());
							isMp4 = true;
						}
					}
				}
				return isMp4;
			}
		});
		
		// listFiles returns null when LOCAL_VIDEO is missing or unreadable; the resulting
		// NullPointerException is caught in doInBackground and ends the clean-up there.
		LogUtil.i(tag, "files count == " + files.length);
		ArrayList<File> needDeleteFiles = new ArrayList<>();
		for (File file : files) {
			// The resource id is the file name with .mp4 removed; files whose id DBUtil.hasItem
			// reports are kept.
			String resid = file.getName().replace(".mp4", "");
			if (!DBUtil.hasItem(resid)) {
				needDeleteFiles.add(file);
			}
		}
		// The candidates are collected first and deleted afterwards, so the DBUtil checks all run
		// before any file is removed.
		for (File file : needDeleteFiles) {
			if (file.exists()) {
				file.delete();
			}
		}
		LogUtil.i(tag, "need delete files size = " + needDeleteFiles.size());
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The toast text is fixed and is shown even if a step above failed.
		Toast.makeText(mContext, "缓存已清空", Toast.LENGTH_SHORT).show();
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	

}
