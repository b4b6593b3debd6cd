// Stand-in for LitePal's DataSupport (org.litepal.crud), whose artifacts no registry serves. A small
// working replacement backed by SQLite (see ModelTable for the table layout): models that extend it
// are stored with save(), and the static calls query and delete rows of a model class's table, always
// passing the condition values as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.litepal.LitePal;

public class DataSupport {
    private static final String TAG = "DataSupport";

    /** Row id of this object once saved; 0 while unsaved. */
    long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /** Whether this object has been stored (by save, or read back by a query). */
    public boolean isSaved() {
        return baseObjId > 0;
    }

    /**
     * Inserts this object, or updates its row when it was saved before. Returns false, leaving the
     * object unsaved, when storing fails.
     */
    public synchronized boolean save() {
        try {
            SQLiteDatabase db = LitePal.getDatabase();
            ModelTable table = ModelTable.of(getClass());
            table.ensure(db);
            ContentValues values = table.toValues(this);
            if (baseObjId > 0) {
                int updated = db.update(ModelTable.quote(table.name), values, ModelTable.ID_COLUMN + " = ?",
                        new String[] { String.valueOf(baseObjId) });
                if (updated > 0) {
                    return true;
                }
                // The row was deleted meanwhile: store it again under a new id.
            }
            long id = db.insertOrThrow(ModelTable.quote(table.name), null, values);
            table.setId(this, id);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "save failed", e);
            return false;
        }
    }

    /** Starts a query; conditions are a WHERE clause followed by the values of its "?" placeholders. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Whether modelClass's table has a row matching the conditions (any row when none are given). */
    public static boolean isExist(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        ModelTable table = ModelTable.of(modelClass);
        table.ensure(db);
        String where = whereClause(conditions);
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + ModelTable.quote(table.name)
                + (where == null ? "" : " WHERE " + where), whereArgs(conditions));
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    /** Deletes the matching rows of modelClass's table (all rows when no conditions are given). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = LitePal.getDatabase();
        ModelTable table = ModelTable.of(modelClass);
        table.ensure(db);
        String where = whereClause(conditions);
        return db.delete(ModelTable.quote(table.name), where == null ? "1" : where, whereArgs(conditions));
    }

    static String whereClause(String[] conditions) {
        if (conditions == null || conditions.length == 0 || conditions[0] == null
                || conditions[0].trim().length() == 0) {
            return null;
        }
        return conditions[0];
    }

    static String[] whereArgs(String[] conditions) {
        if (whereClause(conditions) == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }
}
