/*
 * Builds one view intent for the address and hands it either to the pin request or to the legacy
 * install broadcast. Both paths use the same app-icon fallback.
 */
package com.ixdetro.picasso.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;

import com.ixdetro.util.LogUtil;

/**
 * Home-screen shortcuts that open a web address. Android 8 and later pin them through ShortcutManager (the user
 * confirms); older launchers take the INSTALL_SHORTCUT broadcast, as WpOnekeyChangeSetActivity sends it.
 */
public class ShortCutUtil {
	private static final String tag = "ShortCutUtil";

	/** A null icon falls back to the app's own icon. */
	public static void addShortcut(Context context, String url, String name, Bitmap icon) {
		Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The launcher starts this intent from outside any activity, so it needs its own task.
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Return here so Android 8+ never also sends the legacy broadcast.
			pinShortcut(context, url, name, icon, openIntent);
			return;
		}
		Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, openIntent);
		if (icon != null) {
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
		} else {
			addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		}
		// This asks the launcher not to add a second shortcut with the same name.
		addIntent.putExtra("duplicate", false);
		context.sendBroadcast(addIntent);
	}

	@TargetApi(Build.VERSION_CODES.O)
	private static void pinShortcut(Context context, String url, String name, Bitmap icon, Intent openIntent) {
		ShortcutManager manager = context.getSystemService(ShortcutManager.class);
		// When pinning is unavailable, only a log line results; there is no fallback to the
		// broadcast.
		if (manager == null || !manager.isRequestPinShortcutSupported()) {
			LogUtil.i(tag, "launcher cannot pin shortcuts");
			return;
		}
		// The same url always gives the same id, so pinning it again targets the same shortcut.
		// Urls whose hashes collide share an id.
		ShortcutInfo info = new ShortcutInfo.Builder(context, "web_" + url.hashCode())
				.setShortLabel(name)
				.setIcon(icon != null ? Icon.createWithBitmap(icon)
						: Icon.createWithResource(context, context.getApplicationInfo().icon))
				.setIntent(openIntent)
				.build();
		// With no callback, the app never learns whether the user accepted.
		manager.requestPinShortcut(info, null);
	}
}
