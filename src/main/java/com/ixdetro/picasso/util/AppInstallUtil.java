/*
 * Opens the system installer for an APK file with an ACTION_VIEW intent and the package-archive
 * MIME type. Problems are shown as toasts and returned as false rather than thrown. The path and
 * File overloads lead into the three-argument form. That form first records the APK in
 * LocalAPKManager when the file lies under one of the two local APK directories. The package-name
 * lookup for that record runs on its own thread, so it does not delay the install intent.
 */
package com.ixdetro.picasso.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.manager.LocalAPKManager;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

import java.io.File;

public class AppInstallUtil {
	/**
	 * A sentinel meaning "add no flags"; any other value passed to appInstall is added to the
	 * intent.
	 */
	private static final int INTENT_FLAG＿NONE = -1214;
	private static final String INSTALL_CMD = "application/vnd.android.package-archive";
	private static final String tag = AppInstallUtil.class.getSimpleName();
	public static boolean appInstall(Context context, String apkPath) {
		if (TextUtils.isEmpty(apkPath)) {
			ToastUtil.showToast(context, R.string.file_path_is_empty);
			return false;
		} else {
			File file = new File(apkPath);
			// A missing file gives file_not_exist here. The File overload checks again because it
			// can also be called directly.
			if (!file.exists()) {
				ToastUtil.showToast(context, R.string.file_not_exist);
				return false;
			}
			return appInstall(context, file);
		}
	}
	public static boolean appInstall(Context context, File apkFile) {
		return appInstall(context, apkFile, INTENT_FLAG＿NONE);
	}

	public static boolean appInstall(Context context, File apkFile, int intentFlag) {
		try {
			if (apkFile != null && apkFile.exists()) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				if (intentFlag != INTENT_FLAG＿NONE) {
					intent.addFlags(intentFlag);
				}
				// The APK is recorded before the activity starts, so the record is attempted even
				// if startActivity then fails.
				putLocalApkInfo(context, apkFile);
				intent.setDataAndType(Uri.fromFile(apkFile), INSTALL_CMD);
				context.startActivity(intent);
				return true;
			} else {
				ToastUtil.showToast(context, R.string.file_not_exist);
				return false;
			}
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(context, R.string.install_failed);
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			ToastUtil.showToast(context, R.string.op_failed);
			e.printStackTrace();
			return false;
		} catch (Error e) {
			ToastUtil.showToast(context, R.string.op_failed);
			e.printStackTrace();
			return false;
		}
	}
	
	private static void putLocalApkInfo(final Context context, final File apkFile) {
		try {
			if (context == null || apkFile == null || !apkFile.exists()) {
				LogUtil.i(tag, "putLocalApkInfo context or apkFile is null or apkFile not exists");
				return;
			}
			
			String apkPath = apkFile.getAbsolutePath();
			String apkDirPath = Const.Dir.LOCAL_APK;
			String scoreApkDirPath = Const.Dir.LOCAL_SCORE_APK;
			
			if (!TextUtils.isEmpty(apkPath)
					&& !TextUtils.isEmpty(apkDirPath)
					&& !TextUtils.isEmpty(scoreApkDirPath)) {
				
				// Only APKs whose absolute path starts with LOCAL_APK or LOCAL_SCORE_APK are
				// recorded.
				if (!apkPath.startsWith(apkDirPath) 
						 && !apkPath.startsWith(scoreApkDirPath)) {
					LogUtil.i(tag, "apkPath not start with apkDirPath apkPath = " + apkPath);
					return;
				}
				
				Thread t = new Thread() {
					public void run() {
						super.run();
						try {
							// The archive is parsed for its package name off the calling thread.
							// Failures are only printed, so the entry is simply missing from
							// LocalAPKManager.
							String pkgName = CtxUtil.getLocalApkPackageName(context, apkFile.getAbsolutePath());
							LogUtil.i(tag, "pkgname = " + pkgName);
							LocalAPKManager.put(pkgName, apkFile.getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						}
					}
				};
				
				t.start();
			} else {
				LogUtil.i(tag, "apkPath or apkDirPath is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
}
