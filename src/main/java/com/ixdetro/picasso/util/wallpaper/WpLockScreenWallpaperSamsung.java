/*
 * Does not write the lock wallpaper itself. It starts a chooser for an ATTACH_DATA intent on the
 * image file so that the user picks the app that applies it, and a true result only means the
 * chooser started. checkSupport accepts any device whose brand equals BRAND.
 */
package com.ixdetro.picasso.util.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.ij.tuwwu.R;

import java.io.File;

public class WpLockScreenWallpaperSamsung extends WpLockScreenWallpaper {

	public static final String BRAND = "samsung";

	public WpLockScreenWallpaperSamsung(Context context)
			throws SecurityException, NoSuchMethodException {
		super(context, BRAND);
	}

	@Override
	public boolean setLockWallaper(String path) {
		boolean result = false;
		try {
			// image/jpeg is only the default; createSetAsIntent replaces it with a type derived
			// from the file extension.
			Intent intent = createSetAsIntent(Uri.fromFile(new File(path)), "image/jpeg");
			intent.addFlags(0);
			// Chooser title is taken from a string resource.
			context.startActivity(Intent.createChooser(intent, context
					.getResources()
					.getString(R.string.choose_operation)));
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * For a file URI the type comes from the extension: the path /x/a.PNG gives png, then
	 * image/png. A path with no dot keeps the given type, and an extension MimeTypeMap does not
	 * know leaves it null.
	 */
	public static Intent createSetAsIntent(Uri paramUri, String paramString) {
        // for file uris the mime type is taken from the file extension
        if (paramUri.getScheme().equals("file")) {
            String str2 = paramUri.getPath();
            int i = str2.lastIndexOf('.');
            if (i != -1) {
                String str3 = str2.substring(1 + i).toLowerCase();
                paramString = MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension(str3);
            }
        }
        // The type goes both into the intent data and into a separate mimeType extra.
        Intent localIntent = new Intent("android.intent.action.ATTACH_DATA");
        localIntent.setDataAndType(paramUri, paramString);
        localIntent.putExtra("mimeType", paramString);
        return localIntent;
    }

	public boolean checkSupport(){
		boolean result = false;
		try {
			// True whenever the device brand equals BRAND, ignoring case.
			if (brand.equalsIgnoreCase(Build.BRAND)) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void distory() {
		super.distory();
	}
}
