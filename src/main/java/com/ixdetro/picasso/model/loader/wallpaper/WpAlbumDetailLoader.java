/*
 * Loads, on a background thread, the images of one media-store album (bucket) chosen at
 * construction, newest first, as WpBean entries whose files still exist on disk. loadInBackground
 * runs the query and filters the rows. The lifecycle overrides keep the last delivered list in
 * mWpLocals, so a restart delivers it again without a new query, and a reset clears it. The
 * AsyncTaskLoader framework drives onStartLoading, onStopLoading and onReset.
 */
package com.ixdetro.picasso.model.loader.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.util.CtxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WpAlbumDetailLoader extends AsyncTaskLoader<List<WpBean>> {
	/**
	 * Loader ID 0, distinct from the 1 and 2 used by the other wallpaper loaders.
	 */
	public static final int LOADID = 0;
	
	/**
	 * Bucket name matched against the media store's bucket_display_name column; only the
	 * two-argument constructor sets it.
	 */
	private String mName;
	
	/**
	 * Last list passed to deliverResult; onStartLoading delivers it again and onReset clears it.
	 */
	private List<WpBean> mWpLocals;

    public WpAlbumDetailLoader(Context context,String name) {
        super(context);
        this.mName = name;
    }
    
    public WpAlbumDetailLoader(Context context) {    
    	super(context);    
    }

	@Override
	public List<WpBean> loadInBackground() {
		List<WpBean> beans = new ArrayList<WpBean>();
		
		String[] projection = new String[] {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,"orientation"};
        // The name is bound as a ? argument rather than pasted into the SQL, so quotes or other
        // SQL characters in an album name are matched literally.
        String selection = " bucket_display_name = ?";
        String[] selectionArgs = new String[] { String.valueOf(mName) };
        Cursor cursor = null;
		try {
			// Rows come back sorted by DATE_ADDED descending, so the resulting list is newest
			// first.
			cursor = MediaStore.Images.Media.query(getContext().getContentResolver(), 
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.Images.Media.DATE_ADDED + " desc");
			if (cursor == null) {
	            return beans;
	        }
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				WpBean bean = new WpBean();
				String id = cursor.getString(cursor.getColumnIndexOrThrow(
	                        MediaStore.Images.Media._ID));
				String path = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA));
				// A null DATA value makes new File throw; the catch below then ends the loop and
				// the list gathered so far is returned.
				File file = new File(path);
				// Rows whose file is gone from disk are skipped, so the list can be shorter than
				// the cursor; thumbURL reuses the file path.
				if (file != null&&file.exists()) {
					bean.id = id;
					bean.filePath = path;
					bean.thumbURL = path;
					beans.add(bean);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// Failures are only logged; the caller still receives whatever was added before the
			// error.
			e.printStackTrace();
		} finally {
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return beans;
		
	}
	
    /**
     * Returns the newest image of the named bucket with its id, path and orientation, or null when
     * the bucket is empty or the query fails; unlike loadInBackground it does not check that the
     * file exists.
     */
    private WpBean getLatestAddImageFileByAlbumName(Context context, String name) {
        Cursor c = null;
        try {
            String[] projection = new String[] {
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,"orientation"};
            String selection = " bucket_display_name = ?";
            String[] selectionArgs = new String[] { String.valueOf(name) };
            c = MediaStore.Images.Media.query(context.getContentResolver(), 
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            selection,
                            selectionArgs,
                            MediaStore.Images.Media.DATE_ADDED + " desc");

            c.moveToFirst();
            if (c.isAfterLast()) {
            	return null;
            }
            String id = c.getString(c.getColumnIndexOrThrow(
                    MediaStore.Images.Media._ID));
            String path = c.getString(c.getColumnIndexOrThrow(
                    MediaStore.Images.Media.DATA));
            int orientation = c.getInt(c.getColumnIndexOrThrow(
                    MediaStore.Images.Media.ORIENTATION));
            WpBean bean = new WpBean();
            bean.id = id;
            bean.filePath = path;
            bean.orientation = orientation;
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            CtxUtil.closeDBCursor(c);
        }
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
		// The list is stored before delivery so a later onStartLoading can hand it back without
		// querying again.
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
		// Dropping the stored list means the next start after a reset queries the media store
		// again.
		if (mWpLocals != null) {        
			onReleaseResources(mWpLocals);       
			mWpLocals = null;    
		}


	} 
	@Override    
	protected void onStartLoading() {        
		// A stored list is delivered at once; forceLoad starts loadInBackground only when nothing
		// is stored.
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

	/**
	 * Cancelling the running task means a result that finishes after a stop goes to onCanceled
	 * instead of deliverResult.
	 */
	@Override    
	protected void onStopLoading() {        
		// Attempt to cancel the current load task if possible.        
		cancelLoad();   
		super.onStopLoading();
	}    

	/**
	 * Hook for freeing a list's resources; its body is empty, so each call to it does nothing.
	 */
	protected void onReleaseResources(List<WpBean> apps) {
	}
}
