// Part of the LitePal stand-in (org.litepal.crud): maps a model class to its SQLite table. The table is
// named after the class's simple name and has an "id" primary key plus one column per stored field,
// found by reflection on the class and its superclasses (static, transient and unsupported-type fields
// are left out). Columns missing from an existing table are added when the class is first used.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Maps a model class to a SQLite table by reflection, then creates the table or adds its missing
 * columns the first time the class is stored or queried in a database; no mapping list or schema
 * version is read. LitePal instead creates the tables of the classes listed in litepal.xml and
 * changes their columns only when that file's version is raised.
 */
final class ModelTable {
    static final String ID_COLUMN = "id";

    private static final Map<Class<?>, ModelTable> sTables = new HashMap<Class<?>, ModelTable>();
    /** Tables known to exist with all their columns, per open database. */
    private static final Map<SQLiteDatabase, Set<String>> sReadyTables = new HashMap<SQLiteDatabase, Set<String>>();

    final String name;
    private final List<Field> mFields = new ArrayList<Field>();
    private final List<String> mColumns = new ArrayList<String>();
    /** The model's own int/long "id" field, which mirrors the primary key; null if it has none. */
    private final Field mIdField;

    private ModelTable(Class<?> modelClass) {
        name = modelClass.getSimpleName();
        Field idField = null;
        Set<String> seen = new HashSet<String>();
        for (Class<?> c = modelClass; c != null && c != Object.class && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || sqlType(field.getType()) == null) {
                    continue;
                }
                String column = field.getName().toLowerCase(Locale.US);
                if (!seen.add(column)) {
                    continue; // hidden by a subclass field of the same name
                }
                field.setAccessible(true);
                if (ID_COLUMN.equals(column) || "_id".equals(column)) {
                    Class<?> t = field.getType();
                    if (idField == null && (t == int.class || t == long.class || t == Integer.class || t == Long.class)) {
                        idField = field;
                    }
                    continue;
                }
                mFields.add(field);
                mColumns.add(column);
            }
        }
        mIdField = idField;
    }

    static synchronized ModelTable of(Class<?> modelClass) {
        ModelTable table = sTables.get(modelClass);
        if (table == null) {
            table = new ModelTable(modelClass);
            sTables.put(modelClass, table);
        }
        return table;
    }

    /** Creates the table, or adds the columns it lacks. */
    void ensure(SQLiteDatabase db) {
        synchronized (ModelTable.class) {
            Set<String> ready = sReadyTables.get(db);
            if (ready == null) {
                ready = new HashSet<String>();
                sReadyTables.put(db, ready);
            }
            if (ready.contains(name)) {
                return;
            }
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(name))
                    .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (int i = 0; i < mFields.size(); i++) {
                sql.append(", ").append(quote(mColumns.get(i))).append(' ').append(sqlType(mFields.get(i).getType()));
            }
            db.execSQL(sql.append(')').toString());

            Set<String> existing = new HashSet<String>();
            Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(name) + ")", null);
            try {
                int nameIndex = cursor.getColumnIndex("name");
                while (cursor.moveToNext()) {
                    existing.add(cursor.getString(nameIndex).toLowerCase(Locale.US));
                }
            } finally {
                cursor.close();
            }
            for (int i = 0; i < mFields.size(); i++) {
                if (!existing.contains(mColumns.get(i))) {
                    db.execSQL("ALTER TABLE " + quote(name) + " ADD COLUMN " + quote(mColumns.get(i)) + ' '
                            + sqlType(mFields.get(i).getType()));
                }
            }
            ready.add(name);
        }
    }

    ContentValues toValues(Object model) throws IllegalAccessException {
        ContentValues values = new ContentValues();
        for (int i = 0; i < mFields.size(); i++) {
            String column = mColumns.get(i);
            Object value = mFields.get(i).get(model);
            if (value == null) {
                values.putNull(column);
            } else if (value instanceof Boolean) {
                values.put(column, ((Boolean) value) ? 1 : 0);
            } else if (value instanceof Character) {
                values.put(column, value.toString());
            } else if (value instanceof Date) {
                values.put(column, ((Date) value).getTime());
            } else if (value instanceof byte[]) {
                values.put(column, (byte[]) value);
            } else if (value instanceof Double || value instanceof Float) {
                values.put(column, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                values.put(column, ((Number) value).longValue());
            } else {
                values.put(column, value.toString());
            }
        }
        return values;
    }

    /** Builds a model from the current row of a "SELECT *" cursor on this table. */
    <T> T fromCursor(Class<T> modelClass, Cursor cursor) throws Exception {
        Constructor<T> constructor = modelClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        for (int i = 0; i < mFields.size(); i++) {
            int index = cursor.getColumnIndex(mColumns.get(i));
            if (index >= 0) {
                readInto(model, mFields.get(i), cursor, index);
            }
        }
        long id = cursor.getLong(cursor.getColumnIndex(ID_COLUMN));
        setId(model, id);
        return model;
    }

    /** Records the row id on the model: DataSupport's own id and the model's "id" field, if any. */
    void setId(Object model, long id) throws IllegalAccessException {
        if (model instanceof DataSupport) {
            ((DataSupport) model).baseObjId = id;
        }
        if (mIdField != null) {
            Class<?> t = mIdField.getType();
            if (t == int.class || t == Integer.class) {
                mIdField.set(model, (int) id);
            } else {
                mIdField.set(model, id);
            }
        }
    }

    private static void readInto(Object model, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> t = field.getType();
        if (cursor.isNull(index)) {
            if (!t.isPrimitive()) {
                field.set(model, null);
            }
            return;
        }
        if (t == String.class) {
            field.set(model, cursor.getString(index));
        } else if (t == int.class || t == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (t == long.class || t == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (t == short.class || t == Short.class) {
            field.set(model, cursor.getShort(index));
        } else if (t == byte.class || t == Byte.class) {
            field.set(model, (byte) cursor.getInt(index));
        } else if (t == boolean.class || t == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (t == float.class || t == Float.class) {
            field.set(model, cursor.getFloat(index));
        } else if (t == double.class || t == Double.class) {
            field.set(model, cursor.getDouble(index));
        } else if (t == char.class || t == Character.class) {
            String s = cursor.getString(index);
            if (s != null && s.length() > 0) {
                field.set(model, s.charAt(0));
            }
        } else if (t == Date.class) {
            field.set(model, new Date(cursor.getLong(index)));
        } else if (t == byte[].class) {
            field.set(model, cursor.getBlob(index));
        }
    }

    /** SQLite column type for a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> t) {
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    static String quote(String identifier) {
        return '"' + identifier + '"';
    }
}
