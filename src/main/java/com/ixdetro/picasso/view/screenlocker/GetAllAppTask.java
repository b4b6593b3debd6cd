/*
 * Loads the list of apps from CtxUtil.getAllApp on a background thread and marks each app whose
 * package is in the given list as selected. The result map holds three entries. "AllAppList" has
 * every app, "PkgList" the selected package names, and "SelectedList" the selected AppBeans.
 * onPostExecute hands the map to the listener on the UI thread.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import com.ixdetro.picasso.model.bean.screenlocker.AppBean;
import com.ixdetro.util.CtxUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetAllAppTask extends AsyncTask<Void, Void, HashMap<String, Object>>{

	private Context mContext;
	private List<String> mAppPackageNames;
	private boolean mCancel = false;
	private OnTaskListener mOnTaskListener;
	
	public GetAllAppTask(Context context, List<String> mAppPackageNames){
		this.mContext = context;
		this.mAppPackageNames = mAppPackageNames;
	}
	
	public void setOnTaskListener(OnTaskListener listener){
		this.mOnTaskListener = listener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected HashMap<String, Object> doInBackground(Void... params) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		List<String> pkgList = new ArrayList<String>();
		List<AppBean> selectedList = new ArrayList<AppBean>();
		// Final so that later edits cannot rebind it; the list itself still grows in the loop.
		final List<AppBean> list = new ArrayList<AppBean>();
        List<ResolveInfo> appInfoList = CtxUtil.getAllApp(mContext);// 通过包管理器查询所有应用程序的包

        for (int i = 0, weight = 1; i < appInfoList.size(); i++) {
        	AppBean item = new AppBean();
            ResolveInfo info = appInfoList.get(i);
            String packageName = info.activityInfo.packageName;
            item.setPckName(packageName);
            item.setActName(info.activityInfo.name);
            // Matching is by package name alone, so every entry from a listed package is selected.
            // Selected apps get weights 1, 2, 3 in scan order and are inserted at the front.
            // AllAppList therefore holds them in reverse scan order ahead of the others, while
            // PkgList and SelectedList keep scan order. Example: scanning A (listed), B, C
            // (listed) gives AllAppList C(2), A(1), B.
            if(mAppPackageNames.contains(packageName)){
            	item.setSelected(true);
            	item.setWeight(weight ++);
            	list.add(0, item);
            	pkgList.add(packageName);
            	selectedList.add(item);
            }else{
            	item.setSelected(false);
            	// Unselected apps get the largest possible int weight, above every selected one.
            	item.setWeight(Integer.MAX_VALUE);
            	list.add(item);
            }
        }
        map.put("AllAppList", list);
        map.put("PkgList", pkgList);
        map.put("SelectedList", selectedList);
        return map;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mCancel = true;
	}
	
	@Override
	protected void onPostExecute(HashMap<String, Object> result) {
		super.onPostExecute(result);
		if(null != mOnTaskListener){
			mOnTaskListener.onFinish(result);
		}
	}
	
	public interface OnTaskListener{
		void onFinish(HashMap<String, Object> result);
	}
}
