/*
 * Sets the lock-screen wallpaper from a file path on a background thread through
 * WpLockScreenWallpaper, then shows a success or failure toast in onPostExecute.
 */
package com.ixdetro.picasso.task.wallpaper;

import android.content.Context;

import com.ixdetro.picasso.util.wallpaper.WpLockScreenWallpaper;
import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.ToastUtil;
import com.ij.tuwwu.R;

public class WpSetScreenLockWallpaperTask extends AsyncTaskNew<Void, Void, Boolean> {

    private String mFilePath;
    private Context mContext;

    public WpSetScreenLockWallpaperTask(Context context, String filePath){
        mFilePath = filePath;
        mContext = context;
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        WpLockScreenWallpaper lockScreenWallpaper = new WpLockScreenWallpaper(mContext);

        // A new WpLockScreenWallpaper is built on each run. Its primitive result is boxed on
        // return, so onPostExecute never receives null.
        boolean setRs = lockScreenWallpaper.setLockWallaper(mFilePath);

        return setRs;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        if (aBoolean) {
            ToastUtil.showToast(mContext, R.string.set_lockwallpaper_success);
        } else {
            ToastUtil.showToast(mContext, R.string.set_lockwallpaper_failed);
        }


    }


}
