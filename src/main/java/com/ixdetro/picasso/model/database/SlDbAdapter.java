/*
 * Keeps screen-lock records in a local SQLite table keyed by the text column cid, through one
 * shared instance, with the same layout of methods as the live-wallpaper adapter but a flag column
 * in place of auto and conf. Each call opens the database through
 * DbHelper.getInstance(mContext).getWritableDatabase(). safeInsertScreenLock asks hasContent,
 * which counts the rows returned by findScreenLock, before inserting. Cursors from findScreenLock
 * and findAll stay open for the caller to close.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class SlDbAdapter extends DbBaseAdapter {
	/**
	 * The holder class is initialised once, on the first getInstance call, so there is only a
	 * single SlDbAdapter.
	 */
	private static class SingletonHolder {  
		private static final SlDbAdapter INSTANCE = new SlDbAdapter();  
	}  
	public static final SlDbAdapter getInstance() {  
		return SingletonHolder.INSTANCE;  
	}
	
	private SlDbAdapter() {}
		
	public static String TABLE_NAME ="ScreenLock";
	
	public static String TABLE_SCREENLOCK_KEY_ID = "_id";
	public static String TABLE_SCREENLOCK_KEY_CID = "cid";
	public static String TABLE_SCREENLOCK_KEY_NAME = "name";
	public static String TABLE_SCREENLOCK_KEY_IMAGE_URL = "image_url";
	public static String TABLE_SCREENLOCK_KEY_ZIP_URL = "zip_url";
	public static String TABLE_SCREENLOCK_KEY_IS_FLAG = "flag";


	/**
	 * Extra columns of the ScreenLock table; they carry the same names as the live-wallpaper
	 * columns, without a flag column of their own, since flag is already declared above.
	 */
	public static String TABLE_LIVEWALLPAPER_KEY_ENGLISH_NAME = "english_name";
	public static String TABLE_LIVEWALLPAPER_KEY_AUTHOR = "author";
	public static String TABLE_LIVEWALLPAPER_KEY_LINK = "link";
	public static String TABLE_LIVEWALLPAPER_KEY_RANK = "rank";
	public static String TABLE_LIVEWALLPAPER_KEY_VIEW = "view";
	public static String TABLE_LIVEWALLPAPER_KEY_COS = "cos";
	public static String TABLE_LIVEWALLPAPER_KEY_FAVS = "favs";
	public static String TABLE_LIVEWALLPAPER_KEY_TAG = "tag";
	public static String TABLE_LIVEWALLPAPER_KEY_CONF = "conf";
	public static String TABLE_LIVEWALLPAPER_KEY_CONFVER = "confver";
	public static String TABLE_LIVEWALLPAPER_KEY_DESC = "desc";

	/**
	 * cid, name, image_url and zip_url are NOT NULL and _id autoincrements; the schema does not
	 * make cid unique.
	 */
	public static String TABLE_SCREENLOCK = "create table " + TABLE_NAME
			+ "(" + TABLE_SCREENLOCK_KEY_ID
			+ " integer primary key autoincrement," + TABLE_SCREENLOCK_KEY_CID
			+ " text not null," + TABLE_SCREENLOCK_KEY_NAME
			+ " text not null," + TABLE_SCREENLOCK_KEY_IMAGE_URL
			+ " text not null," + TABLE_SCREENLOCK_KEY_ZIP_URL
			+ " text not null," + TABLE_SCREENLOCK_KEY_IS_FLAG
			+ " INTEGER," + TABLE_LIVEWALLPAPER_KEY_ENGLISH_NAME + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_AUTHOR + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_LINK + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_RANK + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_VIEW + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_COS + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_FAVS + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_TAG + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_CONF + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_CONFVER + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_DESC + " text)";
	
	// create ScreenLock
	public boolean insertScreenLock(Context mContext, String cid, String name,
			String imgUrl, String zipUrl, int FLAG) throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_SCREENLOCK_KEY_CID, cid);
		initialValues.put(TABLE_SCREENLOCK_KEY_NAME, name);
		initialValues.put(TABLE_SCREENLOCK_KEY_IMAGE_URL, imgUrl);
		initialValues.put(TABLE_SCREENLOCK_KEY_ZIP_URL, zipUrl);
		initialValues.put(TABLE_SCREENLOCK_KEY_IS_FLAG, FLAG);

		// Only the first five data columns are filled; insert returns -1 on error, for example a
		// null name or URL, and the method then returns false.
		return DbHelper.getInstance(mContext).getWritableDatabase().insert(TABLE_NAME, null, initialValues) != -1 ? true
				: false;
	}
	//update screenLock by cid
	public boolean updateScreenLock(Context mContext, String cid, String name,
			String imgUrl, String zipUrl, int FLAG) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_SCREENLOCK_KEY_CID, cid);
		contentValues.put(TABLE_SCREENLOCK_KEY_NAME, name);
		contentValues.put(TABLE_SCREENLOCK_KEY_IMAGE_URL, imgUrl);
		contentValues.put(TABLE_SCREENLOCK_KEY_ZIP_URL, zipUrl);
		contentValues.put(TABLE_SCREENLOCK_KEY_IS_FLAG, FLAG);
		// Matches by cid and rewrites all five columns; false when no row has this cid.
		return DbHelper.getInstance(mContext).getWritableDatabase().update(TABLE_NAME, contentValues,
				TABLE_SCREENLOCK_KEY_CID + "=?", new String[]{cid}) > 0 ? true : false;
	}

	public boolean safeInsertScreenLock(Context mContext, String cid,
			String name, String imgUrl, String zipUrl, int FLAG) throws Exception {
		// False without writing when the cid is already stored; otherwise the result of
		// insertScreenLock.
		if (hasContent(mContext,cid))
			return false;
		else
			return insertScreenLock(mContext, cid, name, imgUrl, zipUrl, FLAG);
	}

	

	// delete ScreenLock by id
	@Override
	public boolean deleteContent(Context mContext,
			String screenLockId) throws Exception {
		LogUtil.i(this,"db delete", "start");
		// Despite the parameter name, the value is matched against cid, not _id.
		return DbHelper.getInstance(mContext).getWritableDatabase().delete(TABLE_NAME,
				TABLE_SCREENLOCK_KEY_CID + "=?", new String[]{screenLockId}) > 0;
	}

	// find ScreenLock by id
	public Cursor findScreenLock(Context mContext, String screenLockId)
			throws Exception {
		// Cursor columns come back as 0 _id, 1 cid, 2 name, 3 image_url, 4 zip_url, 5 flag, so
		// image_url sits before zip_url here, unlike in the live-wallpaper cursor.
		return DbHelper.getInstance(mContext).getWritableDatabase().query(TABLE_NAME, new String[] {
						TABLE_SCREENLOCK_KEY_ID, TABLE_SCREENLOCK_KEY_CID,
						TABLE_SCREENLOCK_KEY_NAME,
						TABLE_SCREENLOCK_KEY_IMAGE_URL,
						TABLE_SCREENLOCK_KEY_ZIP_URL,
						TABLE_SCREENLOCK_KEY_IS_FLAG }, TABLE_SCREENLOCK_KEY_CID
						+ "=?", new String[]{screenLockId}, null, null, null);
	}

	// find all ScreenLock
	public Cursor findAll(Context mContext) throws Exception {
		return DbHelper.getInstance(mContext).getWritableDatabase().query(TABLE_NAME, new String[] {
						TABLE_SCREENLOCK_KEY_ID, TABLE_SCREENLOCK_KEY_CID,
						TABLE_SCREENLOCK_KEY_NAME,
						TABLE_SCREENLOCK_KEY_IMAGE_URL,
						TABLE_SCREENLOCK_KEY_ZIP_URL,
						TABLE_SCREENLOCK_KEY_IS_FLAG }, null, null, null,
				null, null);
	}

	/**
	 * 根据图片id,判断是否存在本地数据库
	 * @param mContext
	 * @param Cid
	 * @return true为存在，false为不存在
	 * @throws Exception
	 */
	@Override
	public boolean hasContent(Context mContext,String Cid) throws Exception{
		// findScreenLock runs before the try, so its exceptions propagate; errors while counting
		// are printed and give false, and the cursor is closed either way.
		Cursor cursor = findScreenLock(mContext, Cid);
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0)
					return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
		return false;
	}
}
