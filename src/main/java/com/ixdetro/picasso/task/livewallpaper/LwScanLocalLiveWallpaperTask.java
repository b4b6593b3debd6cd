/*
 * Collects third-party live wallpapers on a background thread and hands the list to a listener.
 * Subclasses decide the content through initData, which can call initLocalInstalledData for
 * wallpaper services already installed and initLocalNotInstalledData for APK files waiting in a
 * local directory. Both methods append to the same list and use getIconBitmap for a scaled icon.
 * finish passes the finished list to the listener, and onPostExecute only logs when it is empty.
 */
package com.ixdetro.picasso.task.livewallpaper;

import android.app.WallpaperInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixdetro.picasso.Const;
import com.ixdetro.picasso.model.bean.livewallpaper.LwLocalThirdBean;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CrashlyticsUtil;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.DeviceUtil;
import com.ixdetro.util.FileUtil;
import com.ixdetro.util.ImgUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public abstract class LwScanLocalLiveWallpaperTask extends AsyncTaskNew<Void, Void, List<LwLocalThirdBean>> {

    private static final String tag = LwScanLocalLiveWallpaperTask.class.getSimpleName();

    /**
     * Directory scanned for APK files that are not installed yet.
     */
    private static final String liveWallpaperDir = Const.Dir.LOCAL_LWT;

    protected Context mContext;
    
    /**
     * Icon size in dp, converted to pixels for the current screen before scaling.
     */
    private static final int ICON_W = 50;
    private static final int ICON_H = 50;
    
    public interface LoadFinishListener {
        public void finish(List<LwLocalThirdBean> beans);
    }

    protected LoadFinishListener mListener;

    public LwScanLocalLiveWallpaperTask(Context context) {
        this.mContext = context;
    }

    public void setListener(LoadFinishListener listener) {
        this.mListener = listener;
    }

    @Override
    protected List<LwLocalThirdBean> doInBackground(Void... params) {
        // The list handed to initData is the one returned, so a null result never comes from here
        // and onPostExecute can call isEmpty directly.
        List<LwLocalThirdBean> beans = new ArrayList<LwLocalThirdBean>();
        initData(beans);
        return beans;
    }

    @Override
    protected void finish(List<LwLocalThirdBean> beans) {
        super.finish(beans);
        if (mListener != null) {
            mListener.finish(beans);
        }
    }

    @Override
    protected void onPostExecute(List<LwLocalThirdBean> beans) {
        super.onPostExecute(beans);
        if (beans.isEmpty()) {
            LogUtil.i(tag, "refreshLiveWallpaper no local livewallpapers");
        }

    }
    
    /**
     * Returns null when the icon is not a BitmapDrawable, because the cast fails, or when scaling
     * fails. Errors such as running out of memory are also sent to crash reporting, while plain
     * exceptions are only printed.
     */
    protected Bitmap getIconBitmap(PackageManager pm,PackageInfo pi){
        Bitmap icon = null;
        try {
            Drawable iconDrawAble = pi.applicationInfo.loadIcon(pm);
            Bitmap originIcon = ((BitmapDrawable)iconDrawAble).getBitmap();
            int width = DeviceUtil.dip2px(mContext, ICON_W);
            int height = DeviceUtil.dip2px(mContext, ICON_H);
            
            icon = ImgUtil.getScaledBitmap(originIcon, width, height, false);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
            CrashlyticsUtil.logException(e);
        }
        return icon;
    }

    /**
     * Subclasses fill beans here on the background thread. The order of the list follows the order
     * in which they call the init methods.
     */
    protected abstract void initData(List<LwLocalThirdBean> beans);

    /**
     * Adds one bean per installed live wallpaper service, skipping this app's own package.
     * User-installed entries come first and system ones after.
     */
    protected void initLocalInstalledData(List<LwLocalThirdBean> beans) {
        LogUtil.i(tag, "start init data");
        List<LwLocalThirdBean> sysBeans = new ArrayList<LwLocalThirdBean>();

        PackageManager pm = mContext.getPackageManager();

        List<ResolveInfo> liveWallpaper = CtxUtil.getLiveWallpaper(mContext);

        // The try spans the whole loop, so one failing entry stops the scan and the system entries
        // gathered so far are not added. A failing entry is, for example, a service whose
        // wallpaper metadata cannot be read or a package that has been removed.
        try {
            List<ResolveInfo> liveWallappers = liveWallpaper;
            for (ResolveInfo ri : liveWallappers) {
                WallpaperInfo li = new WallpaperInfo(mContext, ri);
                String packageName = li.getPackageName();
                if (packageName.equalsIgnoreCase(mContext.getPackageName())) {
                    continue;
                }
                ComponentName cn = li.getComponent();
                PackageInfo pi = mContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);

                String name = (String) pi.applicationInfo.loadLabel(pm);
                Bitmap icon = getIconBitmap(pm, pi);

                LwLocalThirdBean bean = new LwLocalThirdBean();
                bean.name = name;
                bean.icon = icon;
                bean.packageName = packageName;
                bean.componentName = cn;
                bean.isInstalled = true;

                ApplicationInfo aii = pm.getApplicationInfo(packageName, 0);
                // FLAG_SYSTEM marks apps on the system image, including updated ones; these are
                // held back in sysBeans.
                boolean sysApk = (aii.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                if (sysApk) {
                    LogUtil.i(tag, "this is system app == " + packageName);
                    bean.isSystemApp = true;
                    sysBeans.add(bean);
                } else {
                    bean.isSystemApp = false;
                    beans.add(bean);
                }

            }
            // system wallpapers go after the user-installed ones
            beans.addAll(sysBeans);

        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.i(tag, "end init data --- size " + beans.size());

    }

    /**
     * Adds one bean per readable .apk file in the local directory. These beans carry a file path
     * instead of a component name.
     */
    protected void initLocalNotInstalledData(List<LwLocalThirdBean> beans) {
        LogUtil.i(tag, "livewallpaper dir path = " + liveWallpaperDir);
        File apksDir = new File(liveWallpaperDir);
        // The filter keeps only readable regular files whose extension is apk, in any letter case.
        File[] apks = apksDir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                if (!pathname.isFile() || !pathname.canRead()) {
                    return false;
                }
                if (FileUtil.getExtName(pathname).equalsIgnoreCase("apk")) {
                    return true;
                }
                return false;
            }
        });
        // listFiles returns null when the directory is missing or cannot be read, which leaves
        // beans unchanged.
        if (apks != null && apks.length > 0) {
            PackageManager pm = mContext.getPackageManager();
            for (File tempFile : apks) {
                try {
                    // getPackageArchiveInfo returns null for an archive it cannot parse. The next
                    // line then throws and the file is deleted below.
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(tempFile.getAbsolutePath(), 0);
                    // Pointing both source paths at the archive lets loadLabel and loadIcon read
                    // resources from the uninstalled file.
                    packageInfo.applicationInfo.sourceDir = tempFile.getAbsolutePath();
                    packageInfo.applicationInfo.publicSourceDir = tempFile.getAbsolutePath();
                    String packagename = packageInfo.packageName;

                    String name = (String) packageInfo.applicationInfo.loadLabel(pm);
                    Bitmap icon = getIconBitmap(pm, packageInfo);

                    LogUtil.i(tag, "package name = " + packagename);
                    LwLocalThirdBean b = new LwLocalThirdBean();
                    b.name = name;
                    b.packageName = packagename;
                    b.filePath = tempFile.getAbsolutePath();
                    b.icon = icon;

                    b.isSystemApp = false;
                    beans.add(b);
                } catch (Exception e) {
                    // unreadable archive: remove it
                    e.printStackTrace();
                    // A failed delete only prints the error, so the next file is still processed.
                    try {
                        tempFile.delete();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
}
