/*
 * Builds the intent that opens a live-wallpaper picker, and records that the help prompt was
 * dismissed. chooseIntent prefers the system picker's LiveWallpaperActivity, then
 * LiveWallpaperListActivity. Otherwise it wraps ACTION_SET_WALLPAPER in a chooser whose title
 * string differs for one device brand found in Build.BRAND.
 */
package com.ixdetro.picasso.util.livewallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixdetro.util.PrefUtil;
import com.ij.tuwwu.R;

public class LwHelpUtil {

    /**
     * Returns null when any step throws, so callers must check the result before starting it. The
     * two named activities are returned only after resolveActivity finds them.
     */
    public static Intent chooseIntent(Context ctx) {
        Intent pickWallpaper = null;//选择壁纸
        try {
            // 判断是否有内置的设置动态壁纸activity
            Intent intentOld = new Intent();
            intentOld
                    .setClassName(
                            "com.android.wallpaper.livepicker",
                            "com.android.wallpaper.livepicker.LiveWallpaperListActivity");
            Intent intentNew = new Intent();
            intentNew
                    .setClassName(
                            "com.android.wallpaper.livepicker",
                            "com.android.wallpaper.livepicker.LiveWallpaperActivity");
            if (ctx.getPackageManager().resolveActivity(intentNew, 0) != null) {
                pickWallpaper = intentNew;
            } else if (ctx.getPackageManager().resolveActivity(intentOld, 0) != null) {
                pickWallpaper = intentOld;
            } else {
                // 从所有已安装的壁纸程序里面寻找
                Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                // endsWith matches a brand string that has this suffix, not only one exactly equal
                // to it.
                boolean isSamsung = Build.BRAND.endsWith("samsung");
                if (isSamsung) {
                    pickWallpaper = Intent.createChooser(intent,
                            ctx.getResources().getString(R.string.select_livewallpaper_samsung));
                } else {
                    pickWallpaper = Intent.createChooser(intent,
                            ctx.getResources().getString(R.string.select_livewallpaper));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            pickWallpaper = null;
        }
        return pickWallpaper;
    }

    public static void hideHelp(Context ctx) {
        // isShowHelp false turns the help off, while ShowHelpClose true marks it closed for the
        // current session, as the next note says.
        PrefUtil.putBoolean(ctx, "isShowHelp", false);

        //本次登录关闭弹框
        PrefUtil.putBoolean(ctx, "ShowHelpClose", true);
    }

}
