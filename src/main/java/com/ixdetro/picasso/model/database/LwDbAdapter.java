/*
 * Stores and looks up live-wallpaper records in a local SQLite table keyed by the text column cid,
 * through one shared instance of the class. Every method opens the database through
 * DbHelper.getInstance(mContext).getWritableDatabase(), so a Context must be passed on each call.
 * safeInsertLiveWallpaper first asks hasContent, which runs findLiveWallpaper and counts the rows,
 * and only inserts when no row has that cid. The auto column acts as a 0/1 mark: getAutoChangeAll
 * reads the rows set to 1, clearAllAutoChange resets them to 0 and addAutoChange sets one row by
 * cid to 1. The query methods hand back open cursors, and closing them is left to the caller.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class LwDbAdapter extends DbBaseAdapter {
	
	/**
	 * Holder-class singleton: the JVM initialises SingletonHolder only when getInstance first
	 * reads INSTANCE, and class initialisation runs once, so a single LwDbAdapter is created
	 * lazily.
	 */
	private static class SingletonHolder {  
		private static final LwDbAdapter INSTANCE = new LwDbAdapter();  
	}  
	public static final LwDbAdapter getInstance() {  
		return SingletonHolder.INSTANCE;  
	}
	
	private LwDbAdapter() {}

	public static String TABLE_NAME = "LiveWallpaper";

	public static String TABLE_LIVEWALLPAPER_KEY_ID = "_id";
	public static String TABLE_LIVEWALLPAPER_KEY_CID = "cid";
	public static String TABLE_LIVEWALLPAPER_KEY_NAME = "name";
	public static String TABLE_LIVEWALLPAPER_KEY_IMAGE_URL = "image_url";
	public static String TABLE_LIVEWALLPAPER_KEY_ZIP_URL = "zip_url";
	public static String TABLE_LIVEWALLPAPER_KEY_IS_AUTO = "auto";
	

	public static String TABLE_LIVEWALLPAPER_KEY_ENGLISH_NAME = "english_name";
	public static String TABLE_LIVEWALLPAPER_KEY_AUTHOR = "author";
	public static String TABLE_LIVEWALLPAPER_KEY_LINK = "link";
	public static String TABLE_LIVEWALLPAPER_KEY_RANK = "rank";
	public static String TABLE_LIVEWALLPAPER_KEY_FLAG = "flag";
	public static String TABLE_LIVEWALLPAPER_KEY_VIEW = "view";
	public static String TABLE_LIVEWALLPAPER_KEY_COS = "cos";
	public static String TABLE_LIVEWALLPAPER_KEY_FAVS = "favs";
	public static String TABLE_LIVEWALLPAPER_KEY_TAG = "tag";
	public static String TABLE_LIVEWALLPAPER_KEY_CONF = "conf";
	public static String TABLE_LIVEWALLPAPER_KEY_CONFVER = "confver";
	public static String TABLE_LIVEWALLPAPER_KEY_DESC = "desc";

	/**
	 * CREATE TABLE statement built from the column-name fields; cid, name, zip_url and image_url
	 * are NOT NULL, and _id is an autoincrementing integer key, so two rows with the same cid are
	 * not rejected by the schema itself.
	 */
	public static String TABLE_LIVEWALLPAPER = "create table " + TABLE_NAME
			+ "(" + TABLE_LIVEWALLPAPER_KEY_ID
			+ " integer primary key autoincrement," + TABLE_LIVEWALLPAPER_KEY_CID
			+ " text not null," + TABLE_LIVEWALLPAPER_KEY_NAME
			+ " text not null," + TABLE_LIVEWALLPAPER_KEY_ZIP_URL
			+ " text not null," + TABLE_LIVEWALLPAPER_KEY_IMAGE_URL
			+ " text not null," + TABLE_LIVEWALLPAPER_KEY_IS_AUTO
			+ " INTEGER," + TABLE_LIVEWALLPAPER_KEY_ENGLISH_NAME + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_AUTHOR + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_LINK + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_RANK + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_FLAG + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_VIEW + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_COS + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_FAVS + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_TAG + " text,"
			+ TABLE_LIVEWALLPAPER_KEY_CONF + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_CONFVER + " INTEGER,"
			+ TABLE_LIVEWALLPAPER_KEY_DESC + " text)";

	// create liveWallpaper
	public boolean insertLiveWallpaper(Context mContext, String cid,
			String name, String img, String zip, int auto,int config) throws Exception {
		// Only cid, name, image_url, zip_url, auto and conf are written, so the other columns stay
		// NULL; SQLiteDatabase.insert returns -1 on failure, so a null name or URL, which breaks
		// the NOT NULL rule, makes this method return false.
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_LIVEWALLPAPER_KEY_CID, cid);
		initialValues.put(TABLE_LIVEWALLPAPER_KEY_NAME, name);
		initialValues.put(TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, img);
		initialValues.put(TABLE_LIVEWALLPAPER_KEY_ZIP_URL, zip);
		initialValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, auto);
		initialValues.put(TABLE_LIVEWALLPAPER_KEY_CONF, config);

		return DbHelper.getInstance(mContext).getWritableDatabase().insert(TABLE_NAME, null, initialValues) != -1 ? true
				: false;
	}
	
	//更新liveWallpaper by cid
	public boolean updateLiveWallpaper(Context mContext,String cid,
			String name, String img, String zip,int config) throws Exception{
		// Passes 0 for auto, so an update through this overload also resets the row's auto mark to
		// 0.
		return updateLiveWallpaper(mContext,cid,name,img,zip,0,config);
	}
	
	public boolean updateLiveWallpaper(Context mContext,String cid,
			String name, String img, String zip, int auto,int config)  throws Exception{
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_CID, cid);
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_NAME, name);
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_IMAGE_URL, img);
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_ZIP_URL, zip);
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, auto);
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_CONF, config);
		// Matches rows by cid and rewrites all six columns; update returns the number of changed
		// rows, so an unknown cid gives 0 and the method returns false.
		return DbHelper.getInstance(mContext).getWritableDatabase().update(TABLE_NAME, contentValues,
				TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{cid}) > 0 ? true : false;
	}

	public boolean safeInsertLiveWallpaper(Context mContext, String cid,
			String name, String img, String zip,int config) throws Exception {
		
		return safeInsertLiveWallpaper(mContext,cid,name,img,zip,0,config);
	}
	
	public boolean safeInsertLiveWallpaper(Context mContext, String cid,
			String name, String img, String zip, int auto,int config) throws Exception {
		// Returns false, without writing, when a row with this cid already exists; the check and
		// the insert are separate database calls.
		if (hasContent(mContext, cid))
			return false;
		else
			return insertLiveWallpaper(mContext, cid, name, img, zip, auto,config);
	}

	// delete LiveWallpaper by Cid
	@Override
	public boolean deleteContent(Context mContext, String Cid) throws Exception {
		LogUtil.i(this,"db delete", "start");
		// True only when at least one row with this cid was removed.
		return DbHelper.getInstance(mContext).getWritableDatabase().delete(TABLE_NAME,
				TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{Cid}) > 0;
	}

	// find LiveWallpaper by id
	public Cursor findLiveWallpaper(Context mContext, String Cid) throws Exception {
		// The projection fixes the cursor column order: 0 _id, 1 cid, 2 name, 3 zip_url, 4
		// image_url, 5 auto, 6 conf, which is not the order of the parameters of
		// insertLiveWallpaper.
		return DbHelper.getInstance(mContext).getWritableDatabase().query(TABLE_NAME, new String[] {
						TABLE_LIVEWALLPAPER_KEY_ID,
						TABLE_LIVEWALLPAPER_KEY_CID,
						TABLE_LIVEWALLPAPER_KEY_NAME,
						TABLE_LIVEWALLPAPER_KEY_ZIP_URL,
						TABLE_LIVEWALLPAPER_KEY_IMAGE_URL,
						TABLE_LIVEWALLPAPER_KEY_IS_AUTO,
						TABLE_LIVEWALLPAPER_KEY_CONF },
						TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{Cid}, null,
						null, null);
	}

	// find all LiveWallpaper
	public Cursor findAll(Context mContext) throws Exception {
		return DbHelper.getInstance(mContext).getWritableDatabase().query(TABLE_NAME, new String[] {
						TABLE_LIVEWALLPAPER_KEY_ID,
						TABLE_LIVEWALLPAPER_KEY_CID,
						TABLE_LIVEWALLPAPER_KEY_NAME,
						TABLE_LIVEWALLPAPER_KEY_ZIP_URL,
						TABLE_LIVEWALLPAPER_KEY_IMAGE_URL,
						TABLE_LIVEWALLPAPER_KEY_IS_AUTO,
						TABLE_LIVEWALLPAPER_KEY_CONF }, null, null, null,
						null, null);
	}

	// get all the autochange = YES images
	public Cursor getAutoChangeAll(Context mContext) throws Exception {
		// Same projection as findLiveWallpaper, limited to rows whose auto value is 1.
		return DbHelper.getInstance(mContext).getWritableDatabase().query(TABLE_NAME, new String[] {
						TABLE_LIVEWALLPAPER_KEY_ID,
						TABLE_LIVEWALLPAPER_KEY_CID,
						TABLE_LIVEWALLPAPER_KEY_NAME,
						TABLE_LIVEWALLPAPER_KEY_ZIP_URL,
						TABLE_LIVEWALLPAPER_KEY_IMAGE_URL,
						TABLE_LIVEWALLPAPER_KEY_IS_AUTO,
						TABLE_LIVEWALLPAPER_KEY_CONF },
						TABLE_LIVEWALLPAPER_KEY_IS_AUTO + "=?", new String[]{"1"}, null,
						null, null);
	}

	public boolean clearAllAutoChange(Context mContext) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, 0);
		// Sets auto to 0 on every row where it is 1; returns false when no row was marked, even
		// though nothing failed.
		return DbHelper.getInstance(mContext).getWritableDatabase().update(TABLE_NAME, contentValues,
				TABLE_LIVEWALLPAPER_KEY_IS_AUTO + "=?", new String[]{"1"}) > 0;
	}
	
	public boolean addAutoChange(Context mContext, String id) throws Exception{
		ContentValues contentValues = new ContentValues();
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_CID, id);
		contentValues.put(TABLE_LIVEWALLPAPER_KEY_IS_AUTO, 1);
		// Writes cid back with its own value and sets auto to 1 on the matching row; other rows
		// are left as they are, so earlier marks remain unless clearAllAutoChange ran first.
		return DbHelper.getInstance(mContext).getWritableDatabase().update(TABLE_NAME, contentValues,
				TABLE_LIVEWALLPAPER_KEY_CID + "=?", new String[]{id}) > 0;	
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
		// An exception thrown by findLiveWallpaper itself is outside the try and reaches the
		// caller, while one raised while counting is printed and turned into false; the cursor is
		// closed in every case.
		Cursor cursor = findLiveWallpaper(mContext, Cid);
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
