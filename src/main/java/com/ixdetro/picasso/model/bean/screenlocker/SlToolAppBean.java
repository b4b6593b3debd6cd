/*
 * Models one app shortcut in the screen-locker tool bar and saves the whole bar as a JSON string
 * through SlPrefs. writeJson turns each bean into an object with type, package, activity and icon
 * fields and stores the array in one write. readJson either rebuilds beans from that array or,
 * when nothing has been saved yet, builds a default list. Type 4 beans are resolved through the
 * PackageManager to load a name and an activity icon. The type 6 bean is the add-more entry and
 * carries only a drawable resource.
 */
package com.ixdetro.picasso.model.bean.screenlocker;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.picasso.view.screenlocker.SlPrefs;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ij.tuwwu.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlToolAppBean extends SlToolBean {
	
	public String packageName;
	public String activityName;
	public Drawable iconDrawable;
	
	public SlToolAppBean() {
		super();
	}
	
	/**
	 * Builds an entry without any PackageManager lookup. The add-more entry (type 6) uses it
	 * because it needs only its icon resource.
	 */
	public SlToolAppBean(int type, int iconResId) {
		super();
		this.type = type;
		this.iconResId = iconResId;
	}

	public SlToolAppBean(Context context, int type, String packageName, String activityName) {
		super();
		this.type = type;
		this.packageName = packageName;
		this.activityName = activityName;
		// The lookup uses GET_UNINSTALLED_PACKAGES so uninstalled packages whose data was kept
		// still resolve. If the package or activity cannot be found, the stack trace is printed
		// and name and iconDrawable stay unset, so callers must handle a bean with no icon.
		final PackageManager pm = context.getPackageManager();
		try {
			final PackageInfo pkgInfo = pm.getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			this.name = pkgInfo.applicationInfo.name;
			final ComponentName componentName = new ComponentName(packageName, activityName);
			this.iconDrawable = pm.getActivityIcon(componentName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public Drawable getIconDrawable() {
		return iconDrawable;
	}
	
	public void setIconDrawable(Drawable iconDrawable) {
		this.iconDrawable = iconDrawable;
	}

	/**
	 * Replaces the stored list as a whole and keeps the list order, so the caller must pass every
	 * entry, not just the changed ones.
	 */
	public static void writeJson(Context context, List<SlToolAppBean> beans)
			throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < beans.size(); i++) {
			SlToolAppBean bean = beans.get(i);
			JSONObject jo = new JSONObject();
			jo.put("type", bean.getType());
			jo.put("packageName", bean.getPackageName());
			jo.put("activityName", bean.getActivityName());
			jo.put("iconResId", bean.getIconResId());
			jo.put("iconDrawable", bean.getIconDrawable());
			jsonArray.put(jo);
		}
		LogUtil.e(context, "writeJson", "-----> " + jsonArray.toString());
		SlPrefs.setToolApp(context, jsonArray.toString());
	}
	
	public static List<SlToolAppBean> readJson(Context context)
			throws JSONException {
		List<SlToolAppBean> beans = new ArrayList<SlToolAppBean>();
		String strJson = SlPrefs.getToolApp(context);
		// No saved string means nothing has been stored yet. The default list is then the dial
		// app, the sms app, this app's MainActivity and finally the add-more entry. Dial and sms
		// are each looked up in their own try, so if one fails the other is still added. These
		// defaults are returned but not saved here.
		if(strJson == null) {
			if(beans.isEmpty()) {
				// 6: "add more" entry
				SlToolAppBean addmore = new SlToolAppBean();
				addmore.setType(6);
				addmore.setIconResId(R.drawable.sl_tool_add_more);
				//add dial
				try {
					AppItem dial = CtxUtil.getDefaultDial(context);
					beans.add(new SlToolAppBean(context, 4,
							dial.getPkgName(), dial.getActivityName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				//add sms
				try {
					AppItem sms = CtxUtil.getDefaultSms(context);
					beans.add(new SlToolAppBean(context, 4,
							sms.getPkgName(), sms.getActivityName()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					beans.add(new SlToolAppBean(context, 4,
							context.getPackageName(), "com.ixdetro.picasso.view.MainActivity"));
					beans.add(addmore);
				} catch (Exception e) {
					e.printStackTrace();
				}		
			}
		}
		else {
			JSONArray jsonArray = new JSONArray(strJson);
			int type;
			String packageName;
			String activityName;
			// Entries keep their stored order. Any type other than 4 or 6 is dropped without
			// notice.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				packageName = jo.optString("packageName");
				activityName = jo.optString("activityName");
				type=jo.optInt("type");
				if(type==6) {
					beans.add(new SlToolAppBean(type,R.drawable.sl_tool_add_more));
				}
				else if(type == 4){
					// A stored activity named <this package>.lock.SlHomeLauncher is swapped for
					// MainActivity before it is resolved. For example, package "a.b" stored as
					// "a.b.lock.SlHomeLauncher" becomes "com.ixdetro.picasso.view.MainActivity".
					if(activityName.equals(context.getPackageName()+".lock.SlHomeLauncher"))
						activityName="com.ixdetro.picasso.view.MainActivity";
					beans.add(new SlToolAppBean(context,type, packageName,activityName));
				}
			}
		}
		return beans;
	}

}
