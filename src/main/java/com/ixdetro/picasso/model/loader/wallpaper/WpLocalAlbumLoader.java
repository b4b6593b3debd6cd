/*
 * Builds the list of local image albums from the media store on a background thread. One grouped
 * query returns each bucket name with its image count. For each kept bucket, a second query
 * fetches its newest image as the cover. Buckets named widget, temp or splash, and blank or empty
 * names, are dropped, and a few wallpaper and camera buckets are moved to the front. As in the
 * other wallpaper loaders, mAlbums holds the last delivered list so onStartLoading can deliver it
 * again, and onReset clears it.
 */
package com.ixdetro.picasso.model.loader.wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;

import com.ixdetro.picasso.model.bean.wallpaper.WpBean;
import com.ixdetro.picasso.model.bean.wallpaper.WpLocalAlbumBean;
import com.ixdetro.util.CtxUtil;

import java.util.ArrayList;
import java.util.List;

public class WpLocalAlbumLoader extends AsyncTaskLoader<List<WpLocalAlbumBean>>{
/**
 * Loader ID 2, distinct from the 0 and 1 used by the other wallpaper loaders.
 */
public static final int LOADID = 2;
	
	/**
	 * Last list passed to deliverResult; onStartLoading delivers it again and onReset clears it.
	 */
	List<WpLocalAlbumBean> mAlbums;

    public WpLocalAlbumLoader(Context context) {
        super(context);
    }

	@Override
	public List<WpLocalAlbumBean> loadInBackground() {
		List<WpLocalAlbumBean> albums = new ArrayList<WpLocalAlbumBean>();
        // count(*) is an aggregate; it yields a count per album only because of the GROUP BY
        // placed inside the selection below.
        String[] projection = new String[] {
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
                , "count(*)"};
        // Closes the provider's WHERE parenthesis to append a GROUP BY clause
        String selection = "0==0"+") GROUP BY ("+MediaStore.Images.Media.BUCKET_DISPLAY_NAME;
        Cursor cursor = null;
		try {
			// Once the provider wraps the selection as WHERE (…), the SQL reads WHERE (0==0) GROUP
			// BY (bucket_display_name). So each row is one bucket, sorted by name ascending, and
			// 0==0, always true, only fills the WHERE slot.
			cursor = MediaStore.Images.Media.query(getContext().getContentResolver(), 
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, 
                    selection,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " asc");
			if (cursor == null) {
	            return albums;
	        }
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
                String name = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Names are compared case-insensitively, so Temp or WIDGET are dropped as well; a
                // single space and the empty string count as unnamed buckets.
                if (name != null
                        && !name.equalsIgnoreCase("widget")
                        && !name.equalsIgnoreCase("temp")
                        && !name.equalsIgnoreCase("splash")
                        && !name.equalsIgnoreCase(" ")
                        && !name.equalsIgnoreCase("")) {
                    // The count comes from the grouped row, not from the cover query, so it counts
                    // media-store rows in the bucket even when some files are missing.
                    int count=cursor.getInt(cursor
                        .getColumnIndexOrThrow("count(*)"));
                    // This is one extra query per album; when it returns null (no rows or an
                    // error), the album is left out entirely.
                    WpBean file = getLatestAddImageFileByAlbumName(this.getContext(), name);
                    if (file != null) {
                        WpLocalAlbumBean albumInfo = new WpLocalAlbumBean();
                        albumInfo.setWpLocalBean(file);
                        albumInfo.setDbCount(count);
                        // setCover receives the bucket name, not an image path.
                        albumInfo.setCover(name);
                        // Preferred buckets are inserted at index 0, so they come before all
                        // others, but in reverse order among themselves: if camera is read before
                        // wallpapers, the list starts wallpapers, camera.
                        if (name.equalsIgnoreCase("wallpapers")
                                || name.equalsIgnoreCase("onekeywallpapers")
                                || name.equalsIgnoreCase("photowallpapers")
                                || name.equalsIgnoreCase("camera")) {
                            albums.add(0, albumInfo);
                        } else {
                            albums.add(albumInfo);
                        }
                    }
                }
                cursor.moveToNext();
            }
		} catch (Exception e) {
			// Errors are only logged, and the albums gathered so far are returned.
			e.printStackTrace();
		}finally{
			if (cursor!=null&&!cursor.isClosed()) {
				cursor.close();
			}
		}
		return albums;
	}
	
    /**
     * Fetches the newest image of the named bucket (DATE_ADDED descending, first row) with id,
     * path and orientation. Returns null for an empty bucket or on any exception, and does not
     * check that the file exists.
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

            // On an empty cursor moveToFirst leaves it after the last row, which the next check
            // turns into a null result.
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
            // The cursor is closed through CtxUtil on every path out, including the early null
            // return.
            CtxUtil.closeDBCursor(c);
        }
    }

	@Override 
    public void onCanceled(List<WpLocalAlbumBean> data) {    
        super.onCanceled(data);    
        onReleaseResources(data);    
    } 
	@Override   
	public void deliverResult(List<WpLocalAlbumBean> data) {    
		if (isReset()) {        
			// An async query came in while the loader is stopped.  We			
			// don't need the result.        
			if (data != null) {            
				onReleaseResources(data);        
			}    
		}    
		List<WpLocalAlbumBean> oldApps = data;    
		// The list is stored before delivery so a later onStartLoading can hand it back without
		// querying again.
		mAlbums = data;    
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
		// Dropping the stored list means the next start after a reset runs both queries again.
		if (mAlbums != null) {        
			onReleaseResources(mAlbums);       
			mAlbums = null;    
		}


	} 
	@Override    
	protected void onStartLoading() {        
		// A stored list is delivered at once; forceLoad starts loadInBackground only when nothing
		// is stored.
		if (mAlbums != null) {            
			// If we currently have a result available, deliver it            
			// immediately.            
			deliverResult(mAlbums);        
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
	protected void onReleaseResources(List<WpLocalAlbumBean> apps) {
	}
}
