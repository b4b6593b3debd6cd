package com.ixdetro.picasso.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One slot of the lock-screen shortcut bar. Type 0 is an app activity; type 1, the type of a new
 * item, is an empty slot, which the lock screen shows as "add" (SlShortcutActivity pads the chosen
 * apps with such blanks). The chosen list is stored as JSON; the icon is not stored but looked up
 * again when the list is read.
 */
public class AppItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private static final String tag = AppItem.class.getSimpleName();

	public static final int TYPE_APP = 0;
	public static final int TYPE_ADD = 1;

	private static final String PREF_NAME = "sl_shortcut";
	private static final String KEY_APPS = "shortcut_apps";

	private String pkgName;
	private String activityName;
	private String name;
	private int type = TYPE_ADD;
	private transient Drawable icon;

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	/**
	 * The stored shortcut list, with the icons of app items loaded. Before anything is stored it
	 * is the default list (dialer and SMS). Never null.
	 */
	public static List<AppItem> readJson(Context context) {
		String json = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_APPS, null);
		List<AppItem> items;
		if (json == null) {
			items = CtxUtil.getDefaultAppItem(context);
		} else {
			items = new ArrayList<AppItem>();
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					AppItem item = new AppItem();
					item.pkgName = obj.optString("pkgName", null);
					item.activityName = obj.optString("activityName", null);
					item.name = obj.optString("name", null);
					item.type = obj.optInt("type", TYPE_ADD);
					items.add(item);
				}
			} catch (JSONException e) {
				LogUtil.e(tag, "readJson", e.toString());
			}
		}
		for (AppItem item : items) {
			if (item.type == TYPE_APP && item.icon == null && !TextUtils.isEmpty(item.pkgName)
					&& !TextUtils.isEmpty(item.activityName)) {
				try {
					item.icon = context.getPackageManager().getActivityIcon(
							new ComponentName(item.pkgName, item.activityName));
				} catch (Exception e) {
					LogUtil.e(tag, "readJson", "no icon for " + item.pkgName);
				}
			}
		}
		return items;
	}

	/** Stores the list, in order, blanks included. A null list stores an empty one. */
	public static void writeJson(Context context, List<AppItem> items) {
		JSONArray array = new JSONArray();
		if (items != null) {
			try {
				for (AppItem item : items) {
					JSONObject obj = new JSONObject();
					if (item.pkgName != null) {
						obj.put("pkgName", item.pkgName);
					}
					if (item.activityName != null) {
						obj.put("activityName", item.activityName);
					}
					if (item.name != null) {
						obj.put("name", item.name);
					}
					obj.put("type", item.type);
					array.put(obj);
				}
			} catch (JSONException e) {
				LogUtil.e(tag, "writeJson", e.toString());
				return;
			}
		}
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_APPS, array.toString()).commit();
	}

	/** Same type, package and activity; name and icon are not compared. */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof AppItem)) {
			return false;
		}
		AppItem other = (AppItem) o;
		return type == other.type && TextUtils.equals(pkgName, other.pkgName)
				&& TextUtils.equals(activityName, other.activityName);
	}

	@Override
	public int hashCode() {
		int h = type;
		h = 31 * h + (pkgName == null ? 0 : pkgName.hashCode());
		h = 31 * h + (activityName == null ? 0 : activityName.hashCode());
		return h;
	}
}
