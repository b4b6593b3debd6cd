// Stand-in for LitePal (org.litepal), whose artifacts no registry serves. A small working replacement:
// initialize keeps the application context, and the models' data lives in one SQLite database
// (litepal.db) opened on first use; see org.litepal.crud.DataSupport for the storage itself.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LitePal {
    static final String DATABASE_NAME = "litepal.db";
    private static final int DATABASE_VERSION = 1;

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    private LitePal() {
    }

    /** Must run (normally in Application.onCreate) before any model is stored or queried. */
    public static synchronized void initialize(Context context) {
        Context appContext = context.getApplicationContext();
        sContext = appContext != null ? appContext : context;
        sHelper = null;
    }

    /** The database the models are stored in; tables are created per model class when first used. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) has not been called");
        }
        if (sHelper == null) {
            sHelper = new SQLiteOpenHelper(sContext, DATABASE_NAME, null, DATABASE_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Tables are created on demand, one per model class.
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
