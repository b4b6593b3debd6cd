/*
 * Stores string key/value pairs in key_value_table in the shared DbHelper database, reached
 * through a singleton. The schema does not make keys unique, so insertContentSafely calls
 * hasContent first and updates rather than adding a second row, while insertContent can add
 * duplicates. getString reads through getContent and closes the cursor itself. getContent and
 * getAllContents return open cursors that the caller must close.
 */
package com.ixdetro.picasso.model.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;

/**
 * Simple key-value database access helper class. Defines the basic CRUD
 * operations for key-value pairs, and gives the ability to list all contents as
 * well as retrieve or modify a specific value.
 */
public class KeyValueDbAdapter extends DbBaseAdapter{

    public static String TABLE_NAME = "key_value_table";
    public static final String TABLE_KEY = "key";
    public static final String TABLE_VALUE = "value";
    public static final String TABLE_KEY_ID = BaseColumns._ID;

    /**
     * Key names for the screen-lock path entries.
     */
    public static class KEY{
        public static final String SL_CURRENT_PATH = "sl_current_path";
        public static final String SL_DYNAMIC_PATH = "sl_dynamic_path";
        public static final String SL_STATIC_PATH = "sl_static_path";
    }

    /**
     * The value column has no declared type, so SQLite accepts any value type there; the key
     * column is not null but has no unique constraint.
     */
    public static String TABLE_WALLPAPER = "create table " + TABLE_NAME + "("
            + TABLE_KEY_ID + " integer primary key autoincrement,"
            + TABLE_KEY + " text not null,"
            + TABLE_VALUE 
            + " )";

    public static final KeyValueDbAdapter getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization ensures there is only one even with concurrent first calls.
     */
    private static class SingletonHolder {
        private static final KeyValueDbAdapter INSTANCE = new KeyValueDbAdapter();
    }

    private KeyValueDbAdapter() {
    }
    
    public boolean insertContent(Context context, String cate, String id)
            throws Exception {
        ContentValues args = new ContentValues();
        args.put(TABLE_KEY, cate);
        args.put(TABLE_VALUE, id);
        // insert returns -1 on failure, so true means a row was added.
        return DbHelper.getInstance(context).getWritableDatabase()
                .insert(TABLE_NAME, null, args) != -1;
    }

    public boolean insertContentSafely(Context context, String key, String value)
            throws Exception {
        // E.g. if key "sl_current_path" already exists, its row is updated in place instead of a
        // second row being inserted.
        if (hasContent(context, key)) {
            return updateContent(context, key, value);
        }
        return insertContent(context, key, value);
    }

    @Override
    public boolean deleteContent(Context context, String key) throws Exception {
        // Deletes every row with this key, including duplicates left by insertContent; returns
        // true if at least one row was removed.
        return DbHelper.getInstance(context).getWritableDatabase()
                .delete(TABLE_NAME, TABLE_KEY + "=?", 
                        new String[] { key }) > 0;
    }

    public Cursor getAllContents(Context context) throws Exception {
        return DbHelper.getInstance(context).getWritableDatabase()
                .query(TABLE_NAME, new String[] { TABLE_KEY,TABLE_VALUE}, 
                        null, null, null, null, null);
    }

    public Cursor getContent(Context context, String key) throws Exception {
        // The query is distinct over key and value, so rows with identical key and value come back
        // once.
        Cursor mCursor = DbHelper.getInstance(context).getWritableDatabase()
                .query(true, TABLE_NAME, new String[] { TABLE_KEY,TABLE_VALUE}, 
                        TABLE_KEY + "=?", new String[] { key}, null, null,
                                null, null);
        
        // Moves to the first row; when nothing matches, moveToFirst returns false and the cursor
        // stays before the first row. In getString, that case makes cursor.getString throw, and
        // the exception is caught and yields null.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        
        return mCursor;
    }
    
    @Override
    public boolean hasContent(Context context, String path) throws Exception{
        Cursor cursor = null;
        boolean hasData = false;
        try {
            cursor = DbHelper.getInstance(context).getWritableDatabase()
                    .query(true, TABLE_NAME, new String[] { TABLE_KEY }, TABLE_KEY + "=?",
                            new String[] {path}, null, null, null, null);
            hasData = cursor.moveToFirst();
            LogUtil.d(this, "hasContent", "hasData = "+ hasData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            CtxUtil.closeDBCursor(cursor);
        }
        
        return hasData;
    }
    
    /**
     * Updates every row with key cate and returns false when none match, so it never creates a
     * row.
     */
    public boolean updateContent(Context context, String cate, String id)
            throws Exception {
        ContentValues args = new ContentValues();
        args.put(TABLE_KEY, cate);
        args.put(TABLE_VALUE, id);
        return DbHelper.getInstance(context).getWritableDatabase()
                .update(TABLE_NAME, args, TABLE_KEY + "=?",
                        new String[] { cate }) > 0;
    }
    
    /**
     * Returns the value from the first matching row, or null when the key is missing, the column
     * is absent or any error occurs; the cursor is closed on every path.
     */
    public String getString(Context context, String key) {
        Cursor cursor = null;
        String result = null;
        try {
            Cursor cursorRaw = getContent(context, key);
            if (cursorRaw == null){
                return null;
            }
            // Assigned before the column check, so the finally block also closes the cursor on the
            // early return.
            cursor = cursorRaw;
            int index = cursor.getColumnIndex(TABLE_VALUE);
            if (index < 0){
                return null;
            }
            result = cursor.getString(index);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            CtxUtil.closeDBCursor(cursor);
        }
        return result;
    }
}
