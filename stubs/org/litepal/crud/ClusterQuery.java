// Part of the LitePal stand-in (org.litepal.crud): a query built by DataSupport.where(...). The first
// condition is the WHERE clause with "?" placeholders, the rest are its values, passed as parameters.
package org.litepal.crud;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class ClusterQuery {
    private final String mWhere;
    private final String[] mArgs;

    ClusterQuery(String... conditions) {
        mWhere = DataSupport.whereClause(conditions);
        mArgs = DataSupport.whereArgs(conditions);
    }

    /** All rows of modelClass's table that match, as new model objects, in insertion order. */
    public <T> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        ModelTable table = ModelTable.of(modelClass);
        table.ensure(db);
        List<T> result = new ArrayList<T>();
        Cursor cursor = db.query(ModelTable.quote(table.name), null, mWhere, mArgs, null, null,
                ModelTable.ID_COLUMN);
        try {
            while (cursor.moveToNext()) {
                result.add(table.fromCursor(modelClass, cursor));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from its table", e);
        } finally {
            cursor.close();
        }
        return result;
    }
}
