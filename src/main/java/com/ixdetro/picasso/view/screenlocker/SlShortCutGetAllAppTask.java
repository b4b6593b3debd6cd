/*
 * Splits the installed apps returned by CtxUtil.getAllApp, on a background thread, into "my apps"
 * that match a saved entry by package and activity name and "other apps". Matches are appended in
 * place to the list passed as appList, or to a new list if that is null. Both lists go into a
 * HashMap under two private keys, which onPostExecute passes with the map to the listener on the
 * main thread. Order follows the getAllApp result, not the order of the saved entries.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.ixdetro.picasso.shortcut.AppItem;
import com.ixdetro.util.CtxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlShortCutGetAllAppTask extends AsyncTask<Void, Void, HashMap<String, Object>> {

	/**
	 * The keys are handed to the listener with the map, so callers never need the constants
	 * themselves.
	 */
	private static final String KEY_MY_APPS = "key_my_apps";
	private static final String KEY_OTHER_APPS = "key_other_apps";

	private Context mContext;
	private List<AppItem> mAppPackageNames;
	private List<AppItem> mAppList;
	public OnTaskListener onTaskListener;

	public SlShortCutGetAllAppTask(Context context, List<AppItem> appPackageNames, List<AppItem> appList) {
		mContext = context;
		mAppPackageNames = appPackageNames;
		mAppList = appList;
	}

	public void setOnTaskListener(OnTaskListener onTaskListener) {
		this.onTaskListener = onTaskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		HashMap<String, Object> res = new HashMap<String, Object>();
		
		List<AppItem> otherAppList = new ArrayList<AppItem>();
		// Guarantees the "my apps" key always maps to a list.
		if (mAppList == null) {
			mAppList = new ArrayList<AppItem>();
		}
		// Any exception stops the scan early, and both lists keep what was collected up to that
		// point.
		try {
			List<ResolveInfo> appInfoList = CtxUtil.getAllApp(mContext.getApplicationContext());
			for (int i = 0; i < appInfoList.size(); i++) {
				AppItem appItem = new AppItem();
				ResolveInfo appInfo = appInfoList.get(i);
			    String pkg = appInfo.activityInfo.packageName;
			    appItem.setPkgName(pkg);
			    appItem.setActivityName(appInfo.activityInfo.name);
			    appItem.setType(0);
			    // loadLabel gives the label the launcher shows for the activity.
			    appItem.setName(appInfo.activityInfo.loadLabel(mContext.getPackageManager()).toString());
			    if (!AppItemListContain(mAppPackageNames, appItem)) {
			    	otherAppList.add(appItem);
			    } else {
			    	// A match is kept only while mAppList holds fewer than size - 1 items; with
			    	// five saved entries and an empty start, the first four matches are kept and
			    	// later ones go to other apps.
			    	if (mAppPackageNames.size() > (mAppList.size() + 1)) {
			    		mAppList.add(appItem);
			    	} else {
			    		otherAppList.add(appItem);
			    	}
			    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		res.put(KEY_MY_APPS, mAppList);
		res.put(KEY_OTHER_APPS, otherAppList);
		return res;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.cancel(true);
	}

	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		if (onTaskListener != null) {
			onTaskListener.onFinish(result, KEY_MY_APPS, KEY_OTHER_APPS);
		}
	}
	
	/**
	 * Any null item or null package or activity name yields false, so entries lacking names never
	 * match.
	 */
	private boolean AppItemEquals(AppItem appItem1, AppItem appItem2) {
		if (appItem1 != null && appItem2 != null && appItem1.getPkgName() != null && 
				appItem2.getPkgName() != null && appItem1.getActivityName() != null && 
				appItem2.getActivityName() != null) {
			if (appItem1.getPkgName().equals(appItem2.getPkgName()) && appItem1.getActivityName().equals(appItem2.getActivityName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear scan over the saved entries for each installed app.
	 */
	private boolean AppItemListContain(List<AppItem> appItemList, AppItem appItem) {
		for (AppItem item : appItemList) {
			if (AppItemEquals(item, appItem)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 完成任务监听接口
	 */
	public interface OnTaskListener {
		public void onFinish(HashMap<String, Object> result, String keyMyApps, String keyOtherApps);
	}
}
