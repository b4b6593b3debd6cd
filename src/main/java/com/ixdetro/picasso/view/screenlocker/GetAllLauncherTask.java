/*
 * Fetches home-screen apps from CtxUtil.getAllLaunchers in the background, optionally removes some
 * entries, and passes the list to the registered listener from onPostExecute.
 */
package com.ixdetro.picasso.view.screenlocker;

import android.content.Context;
import android.content.pm.ResolveInfo;

import com.ixdetro.task.AsyncTaskNew;
import com.ixdetro.util.CtxUtil;

import java.util.Iterator;
import java.util.List;

public class GetAllLauncherTask extends AsyncTaskNew<Void, Void, List<ResolveInfo>>{

	private Context mContext;
	private boolean mCancel = false;
	private OnTaskListener mOnTaskListener;
	private String mFilter;
	/**
	 * This package is removed together with mFilter, but only when a filter has been set.
	 */
	private String needFilterDefault = "com.android.settings";
	
	public GetAllLauncherTask(Context context){
		this.mContext = context;
	}
	
	public void setOnTaskListener(OnTaskListener listener){
		this.mOnTaskListener = listener;
	}
	
	/**
	 * Call before the task runs, because doInBackground reads the filter once it starts.
	 */
	public void setFitler(String fitler){
		this.mFilter = fitler;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected List<ResolveInfo> doInBackground(Void... params) {
        List<ResolveInfo> appInfoList = CtxUtil.getAllLaunchers(mContext);// 查询所有桌面应用
        // Without a filter the list is returned unchanged, default package included. With one,
        // each entry whose package name exactly equals either name is removed in place through the
        // iterator.
        if(null != mFilter){
        	Iterator<ResolveInfo> it = appInfoList.iterator();
        	while (it.hasNext()) {
        		ResolveInfo value = it.next();
    			if(value.activityInfo.packageName.equals(mFilter) || value.activityInfo.packageName.equals(needFilterDefault)){
    				it.remove();
    			}
    		}
        }
        return appInfoList;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		mCancel = true;
	}
	
	@Override
	protected void onPostExecute(List<ResolveInfo> result) {
		super.onPostExecute(result);
		// Without a listener the result is dropped.
		if(null != mOnTaskListener){
			mOnTaskListener.onFinish(result);
		}
	}
	
	public interface OnTaskListener{
		void onFinish(List<ResolveInfo> result);
	}
}
