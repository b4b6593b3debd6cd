/*
 * Opens picasso.db at version 2 in the Const.Dir.DB_DIR directory through SDSQLiteOpenHelper and
 * keeps one shared instance. Both creation and upgrade run initTable, which creates each of the
 * six tables only when sqlite_master has no table of that name. As a result, an upgrade adds
 * missing tables but leaves existing ones unaltered. closeDb closes and drops the shared instance,
 * so the next getInstance call opens a new one.
 */
package com.ixdetro.picasso.model.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.ixdetro.picasso.Const;
import com.ixdetro.util.CtxUtil;
import com.ixdetro.util.LogUtil;
import com.ixdetro.util.SDSQLiteOpenHelper;

public class DbHelper extends SDSQLiteOpenHelper {
	
	public static String DB_DIR = Const.Dir.DB_DIR;
    public static String DB_NAME = "picasso.db";
    public static int DATABASE_VERSION = 2;
    
    public DbHelper(Context context) throws SQLiteException {
        super(context, DB_DIR, DB_NAME, null, DATABASE_VERSION);
        LogUtil.e(this,"DbHelper");
    }

    private static DbHelper sInstance = null;    

    /**
     * Synchronized, so concurrent first calls create a single helper; the context from the first
     * call is the one kept.
     */
    public synchronized static DbHelper getInstance(Context context) {
        if(sInstance == null) {
        	LogUtil.e("DbHelper","getInstance new");
            sInstance =  new DbHelper(context);
        }
        return sInstance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
    	LogUtil.e(this,"onCreate");
    	initTable(db);
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	LogUtil.e(this,"onUpgrade");
    	// Reuses initTable, so existing tables keep their old schema and only missing tables are
    	// created.
    	initTable(db);	
    }
    
    private void initTable(SQLiteDatabase db) {    	
    	// Each existence check avoids a "table already exists" error when this runs on a database
    	// that already holds some of the tables.
    	if (!tabIsExist(db, KeyValueDbAdapter.TABLE_NAME)) {
    		db.execSQL(KeyValueDbAdapter.TABLE_WALLPAPER);
    	}
    	if (!tabIsExist(db, WpDbAdapter.TABLE_NAME)){
    		db.execSQL(WpDbAdapter.TABLE_WALLPAPER);
    	}
        if (!tabIsExist(db, WpCategoryDbAdapter.TABLE_NAME)){
            db.execSQL(WpCategoryDbAdapter.TABLE_WALLPAPER);
        }
        if (!tabIsExist(db, LwDbAdapter.TABLE_NAME)){
            db.execSQL(LwDbAdapter.TABLE_LIVEWALLPAPER);
        }
        if (!tabIsExist(db, WpAutoChangeDbAdapter.TABLE_NAME)){
            db.execSQL(WpAutoChangeDbAdapter.TABLE_WALLPAPER);
        }
        if (!tabIsExist(db, SlDbAdapter.TABLE_NAME)){
            db.execSQL(SlDbAdapter.TABLE_SCREENLOCK);
        }
    }
    
    public synchronized static void closeDb() {
    	if(sInstance != null) {
	        try {
	            sInstance.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        // Cleared even when close threw, so a helper whose close failed is not handed out
	        // again.
	        sInstance = null;
    	}
    }
    
    /**
     * 检测一个数据库表是否存在
     */
    public static boolean tabIsExist(SQLiteDatabase db, String tabName) {
    	boolean result = false;
       	// A null name returns false without running a query.
       	if(tabName == null) {
    		return false;
    	}
       	Cursor cursor = null;
		try {
			String sql = "select count(*) as c from sqlite_master "
					+ "where type ='table' and name =?";
			// The name is trimmed before matching, so " wp " matches a table named wp; the query
			// returns one row holding the count.
			cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CtxUtil.closeDBCursor(cursor);
		}
        return result;
    }
}
