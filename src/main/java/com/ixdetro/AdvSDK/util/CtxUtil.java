/*
 * Static helpers that query the package manager for installed apps and this app's version code,
 * read the telephony device id, and save or load one Java-serialized object in the app's private
 * files directory. serializableToFile and unSerializableFromFile pair up by file name: an object
 * written under a name is read back under that same name. Both route their streams through
 * closeStream, which prints and swallows any failure on close.
 */
package com.ixdetro.AdvSDK.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class CtxUtil {

	/**
	 * 检查手机上是否安装了指定的软件
	 * 
	 * @param packageName
	 *            ：应用包名
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// A null or empty package name returns false without asking the package manager.
		if (TextUtils.isEmpty(packageName))
			return false;
		try {
			// The GET_UNINSTALLED_PACKAGES flag widens the lookup beyond currently installed apps.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return info != null;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package is reported as not installed instead of throwing.
			return false;
		}
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
		// -1 means reading the package info failed with any Exception or Error.
		return -1;
	}

	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static void serializableToFile(Context context, String fileName, Object serial) {
		FileOutputStream outStream = null;
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name, so each call keeps only
			// the latest object.
			outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out = new ObjectOutputStream(outStream);
			out.writeObject(serial);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(outStream);
			closeStream(out);
		}
	}

	public static Object unSerializableFromFile(Context context, String fileName) {
		Object serial = null;
		File diskFile = new File(context.getFilesDir(), fileName);
		// A missing file returns null without opening a stream; a failed read also returns null,
		// so callers cannot tell the two cases apart.
		if (!diskFile.exists()) {
			return null;
		}
		FileInputStream inputStream = null;
		ObjectInputStream in = null;
		try {
			inputStream = context.openFileInput(fileName);
			in = new ObjectInputStream(inputStream);
			serial = in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeStream(inputStream);
			closeStream(in);
		}
		return serial;
	}

	/**
	 * Null is ignored, and any Exception or Error from close is printed and swallowed, so callers
	 * can pass streams that never opened.
	 */
	public static void closeStream(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
}
