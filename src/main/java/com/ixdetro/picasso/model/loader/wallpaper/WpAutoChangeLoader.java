package com.ixdetro.picasso.model.loader.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.database.WpAutoChangeDbAdapter;
import com.ixdetro.util.CtxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the wallpapers stored for automatic change from WpAutoChangeDbAdapter and removes the
 * entries whose file is gone.
 */
public class WpAutoChangeLoader extends AsyncTaskLoader<List<WpBean>> {
	public static final int LOADID = 1;
	
	List<WpBean> mWpLocals;

	public WpAutoChangeLoader(Context context) {
		super(context);
	}

	@Override
	public List<WpBean> loadInBackground() {
		List<WpBean> beans = new ArrayList<WpBean>();
		WpAutoChangeDbAdapter adapter=WpAutoChangeDbAdapter.getInstance();
		Cursor cursor = null;
		try {
		    cursor =adapter.findAll(getContext());
			if (cursor==null) {
				return beans;
			}
			// Entries whose files no longer exist are removed from the database
			ArrayList<String> willDeleteId=new ArrayList<String>();
			// Walks from the last row to the first, so the list comes out in reverse of findAll's
			// order. On an empty cursor the position stays before the first row, so the loop never
			// runs.
			cursor.moveToLast() ;
	        while(!cursor.isBeforeFirst()){
	            WpBean wpBean=new WpBean();
	        	String id = cursor.getString(cursor.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_ID));
	        	String path = cursor.getString(cursor.getColumnIndexOrThrow(WpAutoChangeDbAdapter.TABLE_KEY_PATH));
				File file = new File(path);
				if (file!=null&&file.exists()) {
					wpBean.id = id;
					wpBean.filePath = path;
					wpBean.thumbURL = path;
					// Thumbnail, image and file path all point at the same local file.
					wpBean.imageURL = path;
					beans.add(wpBean);
				}else{
				    willDeleteId.add(id);
				}
                cursor.moveToPrevious();
	        }
	        // Deletes run only after the walk, so no rows are removed while the cursor is still
	        // being read. An exception in one delete skips the rest until the next load.
	        for (String string : willDeleteId) {
	        	adapter.deleteContent(getContext(), string);
			}
	        
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			CtxUtil.closeDBCursor(cursor);
		}
		return beans;
	}
	@Override 
    public void onCanceled(List<WpBean> data) {    
        super.onCanceled(data);    
        onReleaseResources(data);    
    } 

	@Override   
	public void deliverResult(List<WpBean> data) {    
		if (isReset()) {        
			// An async query came in while the loader is stopped.  We			
			// don't need the result.        
			if (data != null) {            
				onReleaseResources(data);        
			}    
		}    
		List<WpBean> oldApps = data;    
		mWpLocals = data;    
		if (isStarted()) {        
			// If the Loader is currently started, we can immediately        
			// deliver its results.    
			super.deliverResult(data);    
		}   
		if (oldApps != null) {        
			onReleaseResources(oldApps);    
		}

	} 

	@Override    
	protected void onReset() {    
		super.onReset();     
		// Ensure the loader is stopped    
		onStopLoading();    
		if (mWpLocals != null) {        
			onReleaseResources(mWpLocals);       
			mWpLocals = null;    
		}


	} 
	@Override    
	protected void onStartLoading() {        
		if (mWpLocals != null) {            
			// If we currently have a result available, deliver it            
			// immediately.            
			deliverResult(mWpLocals);        
		} else {
			// If the data is not currently available, start a load.
			forceLoad();
		}
		super.onStartLoading();
	} 

	@Override    
	protected void onStopLoading() {        
		// Attempt to cancel the current load task if possible.        
		cancelLoad();    
	}    

	protected void onReleaseResources(List<WpBean> apps) {
	}
}
