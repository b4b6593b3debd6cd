package com.ixdetro.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but the database file lies in dir (a folder on the external storage)
 * instead of the app's private databases folder, so it survives a reinstall. The database is
 * opened on first use, created or upgraded to version inside one transaction.
 */
public abstract class SDSQLiteOpenHelper {
    private static final String tag = SDSQLiteOpenHelper.class.getSimpleName();

    private final String mDir;
    private final String mName;
    private final CursorFactory mFactory;
    private final int mNewVersion;

    private SQLiteDatabase mDatabase;
    private boolean mIsInitializing;

    public SDSQLiteOpenHelper(Context context, String dir, String name, CursorFactory factory, int version) {
        if (version < 1) {
            throw new IllegalArgumentException("Version must be >= 1, was " + version);
        }
        mDir = dir;
        mName = name;
        mFactory = factory;
        mNewVersion = version;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private File getDatabaseFile() {
        return new File(mDir, mName);
    }

    /**
     * The open database, opened (and created or upgraded) first if needed.
     *
     * @throws SQLiteException when the folder cannot be made or the file cannot be opened, e.g.
     *         while the storage is not mounted
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
            return mDatabase;
        }
        if (mIsInitializing) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }
        File dir = new File(mDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new SQLiteException("cannot create database folder " + mDir);
        }
        SQLiteDatabase db = null;
        boolean success = false;
        mIsInitializing = true;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(getDatabaseFile(), mFactory);
            int version = db.getVersion();
            if (version != mNewVersion) {
                if (version > mNewVersion) {
                    throw new SQLiteException("Can't downgrade database from version " + version
                            + " to " + mNewVersion);
                }
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db, version, mNewVersion);
                    }
                    db.setVersion(mNewVersion);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            success = true;
            return db;
        } finally {
            mIsInitializing = false;
            if (success) {
                if (mDatabase != null && mDatabase != db) {
                    try {
                        mDatabase.close();
                    } catch (Exception e) {
                        LogUtil.e(tag, "getWritableDatabase", e.toString());
                    }
                }
                mDatabase = db;
            } else if (db != null) {
                db.close();
            }
        }
    }

    public synchronized void close() {
        if (mIsInitializing) {
            throw new IllegalStateException("Closed during initialization");
        }
        if (mDatabase != null && mDatabase.isOpen()) {
            mDatabase.close();
        }
        mDatabase = null;
    }
}
