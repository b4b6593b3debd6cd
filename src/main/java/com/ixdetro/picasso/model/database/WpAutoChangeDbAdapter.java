/*
 * Stores id-to-path rows in one table through a single shared instance. Each method asks DbHelper
 * for the writable database of the given context and runs one insert, update, delete or query on
 * TABLE_NAME. getAutoChange and findAll hand back open cursors for the caller to close, while
 * hasContent and getSize close the cursors they open themselves.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class WpAutoChangeDbAdapter extends DbBaseAdapter {

	/**
	 * Initialization-on-demand holder: the instance is built when getInstance first touches this
	 * class, and JVM class initialization makes that happen once.
	 */
	private static class SingletonHolder {
		private static final WpAutoChangeDbAdapter INSTANCE = new WpAutoChangeDbAdapter();
	}

	public static String TABLE_NAME = "wp_autochange";
	public static String TABLE_ID = "_id";
	public static String TABLE_KEY_PATH = "path";
	/**
	 * Built once at class initialization from the name fields; _id is a text primary key, so a
	 * second insert of the same id fails.
	 */
	public static String TABLE_WALLPAPER = "create table " 
			+ TABLE_NAME 
			+ "(" 
			+ TABLE_ID 
			+ " text not null primary key,"
			+ TABLE_KEY_PATH
			+ " text not null)";

	/**
	 * 单例模式,获取dao对象
	 * 
	 * <b>使用:</b> WpAutoChangeDbAdapter.getInstance()
	 */
	public static final WpAutoChangeDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 构造函数私有
	 */
	private WpAutoChangeDbAdapter() {
	}

	public boolean insertCategory(Context ctx, String id, String path)
			throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_ID, id);
		initialValues.put(TABLE_KEY_PATH, path);
		// SQLiteDatabase.insert reports a failure, such as a duplicate id, as -1, which becomes
		// false here.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.insert(TABLE_NAME, null, initialValues) != -1;
	}

	public boolean updateCategory(Context ctx, String id, String path)
			throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_ID, id);
		initialValues.put(TABLE_KEY_PATH, path);
		// Returns false when no row has this id; it does not insert one.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.update(TABLE_NAME, initialValues, TABLE_ID + "=?",
						new String[] { id }) > 0;
	}

	@Override
	public boolean deleteContent(Context ctx, String contentId)
			throws Exception {
		LogUtil.i(this, "db delete", "start");
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.delete(TABLE_NAME, TABLE_ID + "=?", new String[] { contentId }) > 0;
	}

	@Override
	public boolean hasContent(Context ctx, String imageId) throws Exception {
		boolean isExist = false;
		Cursor mCursor = getAutoChange(ctx, imageId);
		// getAutoChange matches on the primary key, so the count is 0 or 1.
		if (mCursor.getCount() > 0) {
			isExist = true;
		} else {
			isExist = false;
		}
		CtxUtil.closeDBCursor(mCursor);
		return isExist;
	}

	public Cursor getAutoChange(Context ctx, String id) throws Exception {
		Cursor mCursor = DbHelper.getInstance(ctx).getWritableDatabase()
				.query(true, TABLE_NAME, new String[] { TABLE_ID,
						TABLE_KEY_PATH },
						TABLE_ID + "=?", new String[] { id },
						null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor findAll(Context ctx) throws Exception {
		// The cursor is not moved and starts before the first row.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_ID, TABLE_KEY_PATH },
						null, null, null, null,null);
	}

	public int getSize(Context ctx) throws Exception{
		int count = 0;
		Cursor mCursor = findAll(ctx);
		try {
			if (mCursor != null) {
				count = mCursor.getCount();
			}
		} finally {
			// Runs even if getCount throws; a null cursor leaves count at 0.
			CtxUtil.closeDBCursor(mCursor);
		}
		return count;
	}
}
