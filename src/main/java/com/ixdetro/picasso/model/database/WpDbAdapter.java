/*
 * Stores wallpaper records (image id, image URL, thumbnail URL, category id) in one table through
 * a single shared instance. insertContentSafely combines hasContent with updateContent or
 * insertContent so that a known image id is overwritten instead of added again; insertContent
 * alone does not check. Deletes, updates and lookups are keyed on image_id, not on the generated
 * _id. Cursor-returning methods leave closing to the caller.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

public class WpDbAdapter extends DbBaseAdapter {

	/**
	 * Lazy, once-only creation on the first getInstance call.
	 */
	private static class SingletonHolder {
		private static final WpDbAdapter INSTANCE = new WpDbAdapter();
	}

	public static String TABLE_NAME = "wallpaper_table";
	public static final String TABLE_KEY_ID = "_id";
	public static final String TABLE_KEY_IMAGEID = "image_id";
	public static final String TABLE_KEY_IMG_URL = "image_url";
	public static final String TABLE_KEY_THUMB_URL = "thumb_url";
	public static final String TABLE_KEY_CATEGORY_ID = "category_id";

	/**
	 * Only image_id is declared not null; the URL and category columns have no declared type, and
	 * image_id has no unique constraint.
	 */
	public static String TABLE_WALLPAPER = "create table " + TABLE_NAME + "("
			+ TABLE_KEY_ID + " integer primary key autoincrement,"
			+ TABLE_KEY_IMAGEID + " text not null," + TABLE_KEY_IMG_URL + ","
			+ TABLE_KEY_THUMB_URL + "," + TABLE_KEY_CATEGORY_ID + ")";

	/**
	 * 单例模式,获取dao对象
	 * 
	 * <b>使用:</b> WpDbAdapter.getInstance()
	 */
	public static final WpDbAdapter getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * 构造函数私有
	 */
	private WpDbAdapter() {
	}

	public boolean insertContent(Context ctx, String imgId, String imgUrl,
			String thumbUrl, String catgoryId) throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_KEY_IMAGEID, imgId);
		initialValues.put(TABLE_KEY_IMG_URL, imgUrl);
		initialValues.put(TABLE_KEY_THUMB_URL, thumbUrl);
		initialValues.put(TABLE_KEY_CATEGORY_ID, catgoryId);
		// Inserts unconditionally, so calling it twice with one image id gives two rows; -1 from
		// insert becomes false.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.insert(TABLE_NAME, null, initialValues) != -1;
	}

	public boolean insertContentSafely(Context ctx, String imgId,
			String imgUrl, String thumbUrl, String catgoryId) throws Exception {
		boolean result = false;
		// Check and write are two separate statements with no transaction around them.
		if (hasContent(ctx, imgId)) {
			result = updateContent(ctx, imgId, imgUrl, thumbUrl, catgoryId);
		} else {
			result = insertContent(ctx, imgId, imgUrl, thumbUrl, catgoryId);
		}
		return result;
	}

	@Override
	public boolean deleteContent(Context ctx, String contentId)
			throws Exception {

		// Removes every row carrying this image id and returns true if any went.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.delete(TABLE_NAME, TABLE_KEY_IMAGEID + "=?", new String[] { contentId }) > 0;
	}

	public Cursor getAllContents(Context ctx) throws Exception {
		// _id is not among the columns returned; the cursor starts before the first row.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.query(TABLE_NAME, new String[] { TABLE_KEY_IMAGEID,
						TABLE_KEY_IMG_URL, TABLE_KEY_THUMB_URL,
						TABLE_KEY_CATEGORY_ID }, null, null, null, null, null);
	}

	public Cursor getContent(Context ctx, String contentId) throws Exception {
		// DISTINCT over the four columns folds duplicate rows with identical values into one.
		Cursor mCursor = DbHelper.getInstance(ctx).getWritableDatabase()
				.query(true, TABLE_NAME, new String[] { TABLE_KEY_IMAGEID,
						TABLE_KEY_IMG_URL, TABLE_KEY_THUMB_URL,
						TABLE_KEY_CATEGORY_ID }, TABLE_KEY_IMAGEID + "=?",
						new String[] { contentId }, null, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	@Override
	public boolean hasContent(Context ctx, String imageId) throws Exception {
		Cursor mCursor = null;
		boolean hasData = false;
		try {
			mCursor = DbHelper.getInstance(ctx).getWritableDatabase()
					.query(true, TABLE_NAME, new String[] { TABLE_KEY_IMAGEID },
							TABLE_KEY_IMAGEID + "=?", new String[] { imageId },
							null, null, null, null);
			// moveToFirst is false on an empty result, so hasData stays false.
			if (mCursor.moveToFirst()) {
				hasData = true;
			} else {
				hasData = false;
			}
			LogUtil.d(this, "hasContent", "hasData = " + hasData);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CtxUtil.closeDBCursor(mCursor);
		}

		return hasData;

	}

	public boolean updateContent(Context ctx, String imgId, String imgUrl,
			String thumbUrl, String categoryId) throws Exception {
		ContentValues initialValues = new ContentValues();
		initialValues.put(TABLE_KEY_IMAGEID, imgId);
		initialValues.put(TABLE_KEY_IMG_URL, imgUrl);
		initialValues.put(TABLE_KEY_THUMB_URL, thumbUrl);
		initialValues.put(TABLE_KEY_CATEGORY_ID, categoryId);
		// Overwrites all four columns of every row with this image id; false when none matched.
		return DbHelper.getInstance(ctx).getWritableDatabase()
				.update(TABLE_NAME, initialValues, TABLE_KEY_IMAGEID + "=?",
						new String[] { imgId }) > 0;
	}
}
