/*
 * Registers, finds and removes image files in the system media store, matching each row by its
 * file path in Images.Media.DATA. insertAlbumDb calls hasImageByPathDb first, so a path is added
 * once, and it returns the new media row id or 0. Errors from the content resolver are logged and
 * turned into 0 or false instead of reaching the caller.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

import java.io.File;
import java.util.Date;

public class SystemAlbumDb {
	public static long insertAlbumDb(Context mContext,String name,String path) throws Exception{
		// A path that is already registered returns 0, the same value as a failed insert, so 0
		// alone does not tell the two cases apart.
		if(hasImageByPathDb(mContext, path))
			return 0;
		long insertId = 0;
		long size = 0;
		// A missing file is still registered, with SIZE 0.
		File wpFile = new File(path);
		if(wpFile.exists())
			size = wpFile.length();
		try{
			// 创建一个ContentValues
			ContentValues values = new ContentValues(7);
			// 设置文件的标题
			values.put(Images.Media.TITLE, name);
			values.put(Images.Media.DISPLAY_NAME, name);
			// 设置文件的时间
			values.put(Images.Media.DATE_ADDED, System.currentTimeMillis());
			// The MIME type is always image/jpeg, whatever the file's actual format.
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			// 设置文件的路径
			values.put(Images.Media.DATA, path);
			values.put(Images.Media.SIZE, size);
			// 设置文件的时间
			values.put(Images.Media.DATE_TAKEN, new Date().getTime());

			ContentResolver cr = mContext.getContentResolver();
			Uri newUri = cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
			if (newUri == null) {
				insertId = 0;
			} else {
				// The id is the last path segment of the returned URI, for example 42 from a URI
				// ending in /media/42.
				insertId = ContentUris.parseId(newUri);
				LogUtil.i(mContext,"inseart id = "+insertId);
			}
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e, "insertAlbumDb");
			insertId = 0;
		}
		return insertId;
	}

	/**
	 * 按照绝对路径删除相册中相应的图片
	 * @param mContext
	 * @param fullFileName : 图片的绝对路径
	 * @return false if the deletion threw, true otherwise (also for an empty path)
	 */
	public static boolean deleteAlbumByPathDb(Context mContext,String fullFileName) throws Exception{
		if (TextUtils.isEmpty(fullFileName)) {
			LogUtil.e(mContext, "path is null");
			return true;
		}

		try {
			String where = MediaStore.Images.Media.DATA + "=?";
			String[] selectionArgs = new String[] {fullFileName};
			// The row count returned by delete is not checked, so the method returns true even
			// when no image had this path.
			mContext.getContentResolver().delete(Images.Media.EXTERNAL_CONTENT_URI, where, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e, "deleteAlbumDb");
			return false;
		}
		return true;
	}
	
	/**
	 * 按照绝对路径判断数据库中是否存在
	 * @param mContext
	 * @param fullFileName
	 * @return true if the media store has an image with this path
	 * @throws Exception
	 */
	public static boolean hasImageByPathDb(Context mContext,String fullFileName) throws Exception{
		if (TextUtils.isEmpty(fullFileName))
			return false;
		Cursor c = null;
		try{
			c = mContext.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media.TITLE}, 
					Images.Media.DATA + "=?", new String[] { fullFileName }, null);
			// A null cursor, an empty result or any exception all give false.
			if (c != null && c.getCount() > 0) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e, "hasImageByPathDb");
		}finally{
			CtxUtil.closeDBCursor(c);
		}
		return false;
	}
}
