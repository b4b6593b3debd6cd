/*
 * Holds a singleton map from package name to local APK path; apkPath returns the stored path and
 * removes it, so each put can be read at most once.
 */
package com.ixdetro.picasso.model.manager;

import java.util.HashMap;

public class LocalAPKManager {

	private static class LocalAPKManagerHolder {
		public static final LocalAPKManager	INSTANCE	= new LocalAPKManager();
	}

	private static LocalAPKManager getInstance() {
		return LocalAPKManagerHolder.INSTANCE;
	}

	private HashMap<String, String>	localApkMap	= new HashMap<String, String>();

	/**
	 * Returns null when no path is stored for the name.
	 */
	public static synchronized String apkPath(String packageName) {
		return getInstance().localApkMap.remove(packageName);
	}

	public static synchronized void put(String packageName, String apkPath) {
		getInstance().localApkMap.put(packageName, apkPath);
	}
}
