/*
 * Keeps a category table where each row holds a cid, an rname and two integer flags, one for
 * selection and one for the widget, through a single shared instance. Rows are added with
 * insertCategory and then addressed by cid rather than by the generated _id in every update,
 * delete and lookup. The flags are treated as on when equal to 1: the updateCategory overloads and
 * setDefault write them, and getSelected, getCidBySelected and getCidByWidgetSelected read them
 * back. Methods returning a Cursor leave it open for the caller to close.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class WpCategoryDbAdapter extends DbBaseAdapter {

	/**
	 * Holder class, so the instance is created on the first getInstance call and only once.
	 */
	private static class SingletonHolder {
		private static final WpCategoryDbAdapter INSTANCE = new WpCategoryDbAdapter();
	}

	public static String TABLE_NAME = "category";
	public static String TABLE_CATEGORY_KEY_ID = "_id";
	public static String TABLE_CATEGORY_KEY_CID = "cid";
	public static String TABLE_CATEGORY_KEY_RNAME = "rname";
	public static String TABLE_CATEGORY_KEY_SELECTED = "selected";
	public static String TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET = "selected_widget";

	/**
	 * _id is generated by SQLite; cid has no unique constraint, so several rows can share one cid
	 * and every cid-keyed method acts on all of them.
	 */
	public static String TABLE_WALLPAPER = "create table " + TABLE_NAME + "("
			+ TABLE_CATEGORY_KEY_ID + " integer primary key autoincrement,"
			+ TABLE_CATEGORY_KEY_CID + " text not null,"
			+ TABLE_CATEGORY_KEY_RNAME + " text not null,"
			+ TABLE_CATEGORY_KEY_SELECTED + " interger not null,"
			+ TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET + " interger not null)";

	/**
	 * 单例模式,获取dao对象
	 * 
	 * <b>使用:</b> WpCategoryDbAdapter.getInstance()
	 */
	public static final WpCategoryDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 构造函数私有
	 */
	private WpCategoryDbAdapter() {
	}

	public boolean insertCategory(Context ctx, String cid, String rName,
			int selected, int selectedForWidget) throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_CATEGORY_KEY_CID, cid);
		initialValues.put(TABLE_CATEGORY_KEY_RNAME, rName);
		initialValues.put(TABLE_CATEGORY_KEY_SELECTED, selected);
		initialValues.put(TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET,
				selectedForWidget);
		// Returns false when SQLiteDatabase.insert reports -1.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.insert(TABLE_NAME, null, initialValues) != -1;
	}

	public boolean updateCategory(Context ctx, String cid, String rName)
			throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_CATEGORY_KEY_CID, cid);
		initialValues.put(TABLE_CATEGORY_KEY_RNAME, rName);
		// cid is written back with its own value, so only rname changes; false when no row has
		// this cid.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.update(TABLE_NAME, initialValues, TABLE_CATEGORY_KEY_CID + "=?",
						new String[] { cid }) > 0;
	}

	public boolean updateCategory(Context ctx, String cid, int selected)
			throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_CATEGORY_KEY_CID, cid);
		initialValues.put(TABLE_CATEGORY_KEY_SELECTED, selected);
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.update(TABLE_NAME, initialValues, TABLE_CATEGORY_KEY_CID + "=?",
						new String[] { cid }) > 0;
	}
	
	/**
	 * Same shape as the selected overload, but it writes the widget flag.
	 */
	public boolean updateCategoryForWidget(Context ctx, String cid, int selectedForWidget)
			throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_CATEGORY_KEY_CID, cid);
		initialValues.put(TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET, selectedForWidget);
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.update(TABLE_NAME, initialValues, TABLE_CATEGORY_KEY_CID + "=?",
						new String[] { cid }) > 0;
	}

	@Override
	public boolean deleteContent(Context ctx, String contentId)
			throws Exception {
		LogUtil.i(this, "db delete", "start");
		// Deletes by cid, not _id, so every row sharing the cid is removed.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.delete(TABLE_NAME, TABLE_CATEGORY_KEY_CID + "=?",
						new String[] { contentId }) > 0;
	}

	@Override
	public boolean hasContent(Context ctx, String imageId) throws Exception {
		boolean isExist = false;
		// The id argument is matched against cid in getCategory.
		Cursor mCursor = getCategory(ctx, imageId);
		if (mCursor.getCount() > 0) {
			isExist = true;
		} else {
			isExist = false;
		}
		CtxUtil.closeDBCursor(mCursor);
		return isExist;
	}

	public Cursor getCategory(Context ctx, String id) throws Exception {
		Cursor mCursor = DbHelper.getInstance(ctx).getWritableDatabase()
				.query(true, TABLE_NAME, new String[] { TABLE_CATEGORY_KEY_ID,
						TABLE_CATEGORY_KEY_CID, TABLE_CATEGORY_KEY_RNAME,
						TABLE_CATEGORY_KEY_SELECTED,
						TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET },
						TABLE_CATEGORY_KEY_CID + "=?", new String[] { id },
						null, null, null, null);
		if (mCursor != null) {
			// Positions on the first match so a caller can read columns without moving the cursor.
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	public Cursor findAll(Context ctx) throws Exception {
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_CATEGORY_KEY_ID,
						TABLE_CATEGORY_KEY_CID, TABLE_CATEGORY_KEY_RNAME,
						TABLE_CATEGORY_KEY_SELECTED,
						TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET }, null, null,
						null, null, null);
	}
	
	/**
	 * True only when at least one row has selected = 1 and at least one row, not necessarily the
	 * same, has selected_widget = 1; counts of 2 and 0 give false.
	 */
	public boolean getSelected(Context ctx) throws Exception{
		Cursor selectCursor = DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_CATEGORY_KEY_ID }, TABLE_CATEGORY_KEY_SELECTED + " = 1 ", null, null, null, null);
		int count_selectd = 0;
		if (selectCursor != null) {
			count_selectd = selectCursor.getCount();
			// Each count cursor is closed right after counting, before the second query.
			selectCursor.close();
		}
		Cursor selectWidgetCursor = DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_CATEGORY_KEY_ID }, TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET + " = 1 ", null, null, null, null);
		int count_selectd_widget = 0;
		if (selectWidgetCursor != null) {
			count_selectd_widget = selectWidgetCursor.getCount();
			selectWidgetCursor.close();
		}
		return count_selectd > 0 && count_selectd_widget > 0;
	}
	
	public void setDefault(Context ctx, String cid) throws Exception{
		// Two separate statements, one per flag; rows with other cids keep their flags.
		DbHelper.getInstance(ctx).getWritableDatabase()
		.execSQL("update "+ TABLE_NAME+ " set " + TABLE_CATEGORY_KEY_SELECTED + " = 1 where cid = ?", new Object[] { cid });
		DbHelper.getInstance(ctx).getWritableDatabase()
		.execSQL("update "+ TABLE_NAME+ " set " + TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET + " = 1 where cid = ?", new Object[] { cid });
	}
	
	public Cursor getCidBySelected(Context ctx) throws Exception {
		// The logged SQL text is only for the log; the query below binds "1" as an argument
		// instead.
		LogUtil.i(this, "getCidBySelected", "SELECT * FROM " + TABLE_NAME + " where " + TABLE_CATEGORY_KEY_SELECTED + "=1");
		// Returns only the cid column, unpositioned, for every row whose selected flag is 1.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_CATEGORY_KEY_CID },
						TABLE_CATEGORY_KEY_SELECTED + "=?", new String[] { "1" }, null,
						null, null);
	}
	
	public Cursor getCidByWidgetSelected(Context ctx) throws Exception {
		LogUtil.i(this, "getCidByWidgetSelected", "SELECT * FROM " + TABLE_NAME + " where " + TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET + "=1");
		// Mirror of getCidBySelected on the widget flag.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_CATEGORY_KEY_CID },
						TABLE_CATEGORY_KEY_SELECTED_FOR_WIDGET + "=?", new String[] { "1" }, null,
						null, null);
	}
	
}
