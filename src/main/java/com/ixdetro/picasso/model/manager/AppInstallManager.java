/*
 * Keeps a single, lazily created map from package name to DownloadApkBean that every static method
 * works on. Adding a package that is already present replaces its bean, and removePkg returns null
 * for an absent package.
 */
package com.ixdetro.picasso.model.manager;

import com.ixdetro.picasso.model.bean.DownloadApkBean;

import java.util.HashMap;

public class AppInstallManager {
    private HashMap<String, DownloadApkBean> HashMap = new HashMap<>();

    public static AppInstallManager getInstance() {
        return AppInstallManagerHodler.INSTANCE;
    }

    private static class AppInstallManagerHodler {
        public static final AppInstallManager INSTANCE = new AppInstallManager();
    }

    public static void addPkg(String pkg, DownloadApkBean value) {
        getInstance().HashMap.put(pkg, value);
    }

    public static boolean contains(String pkg) {
        return getInstance().HashMap.containsKey(pkg);
    }

    public static DownloadApkBean removePkg(String key) {
        return getInstance().HashMap.remove(key);
    }

    public static void clear() {
        getInstance().HashMap.clear();
    }
}
