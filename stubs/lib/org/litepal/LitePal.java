/*
 * Stand-in for LitePal (org.litepal.LitePal, the 2.x API), which no registry reachable here
 * serves. Written from the app's callers: a small record store on Android's SQLite with just
 * initialize, deleteAll, where(...).order(...).find(...), and LitePalSupport.save/delete.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.crud.LitePalSupport;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One table per record class, named after the class's simple name. Its columns are the class's
 * non-static, non-transient fields of type String, int, long, boolean or double, plus an "id"
 * INTEGER PRIMARY KEY AUTOINCREMENT kept in LitePalSupport. A table is created when first used.
 * The database name and version come from assets/litepal.xml (dbname, version).
 */
public class LitePal {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    /** Remembers the application context; the database opens on first use. */
    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
        sHelper = null;
    }

    /**
     * Deletes the rows of the class's table that match. conditions[0] is the where clause with
     * "?" placeholders and the rest are its arguments; no conditions delete every row.
     */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        SQLiteDatabase db = openTable(modelClass);
        return db.delete(modelClass.getSimpleName(), whereClause(conditions), whereArgs(conditions));
    }

    /** Starts a query: conditions[0] is the where clause, the rest its arguments. */
    public static FluentQuery where(String... conditions) {
        FluentQuery query = new FluentQuery();
        query.where = whereClause(conditions);
        query.whereArgs = whereArgs(conditions);
        return query;
    }

    /** A query under construction. */
    public static class FluentQuery {
        String where;
        String[] whereArgs;
        String orderBy;

        /** An ORDER BY clause, e.g. "Time asc". */
        public FluentQuery order(String column) {
            orderBy = column;
            return this;
        }

        /** Runs the query against the class's table and returns one object per row. */
        public <T> List<T> find(Class<T> modelClass) {
            SQLiteDatabase db = openTable(modelClass);
            List<Field> fields = columns(modelClass);
            List<T> list = new ArrayList<T>();
            Cursor cursor = db.query(modelClass.getSimpleName(), null, where, whereArgs, null, null, orderBy);
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T record = constructor.newInstance();
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0) {
                            readColumn(cursor, index, field, record);
                        }
                    }
                    idField().setLong(record, cursor.getLong(cursor.getColumnIndex("id")));
                    list.add(record);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /**
     * Writes a record: inserts it when it has no id yet, otherwise updates its row. Used by
     * LitePalSupport.save().
     */
    public static boolean save(LitePalSupport record) {
        Class<?> modelClass = record.getClass();
        SQLiteDatabase db = openTable(modelClass);
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(modelClass)) {
                putColumn(values, field, record);
            }
            long id = idField().getLong(record);
            if (id > 0) {
                return db.update(modelClass.getSimpleName(), values, "id=?", new String[]{String.valueOf(id)}) > 0;
            }
            id = db.insert(modelClass.getSimpleName(), null, values);
            if (id == -1) {
                return false;
            }
            idField().setLong(record, id);
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] whereArgs(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    private static Field idField() {
        try {
            Field field = LitePalSupport.class.getDeclaredField("id");
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }

    /** The persisted fields of a record class, from the class up to LitePalSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || columnType(field) == null) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String columnType(Field field) {
        Class<?> type = field.getType();
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class) {
            return "REAL";
        }
        return null;
    }

    private static void putColumn(ContentValues values, Field field, Object record) throws IllegalAccessException {
        String name = field.getName();
        Object value = field.get(record);
        if (value == null) {
            values.putNull(name);
        } else if (value instanceof String) {
            values.put(name, (String) value);
        } else if (value instanceof Integer) {
            values.put(name, (Integer) value);
        } else if (value instanceof Long) {
            values.put(name, (Long) value);
        } else if (value instanceof Boolean) {
            values.put(name, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(name, (Double) value);
        }
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object record) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(record, null);
            }
        } else if (type == String.class) {
            field.set(record, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(record, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(record, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(record, cursor.getInt(index) != 0);
        } else if (type == double.class || type == Double.class) {
            field.set(record, cursor.getDouble(index));
        }
    }

    /** Opens the database and creates the class's table if it is missing. */
    private static synchronized SQLiteDatabase openTable(Class<?> modelClass) {
        if (sHelper == null) {
            String[] config = readConfig();
            sHelper = new SQLiteOpenHelper(sContext, config[0], null, Integer.parseInt(config[1])) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        SQLiteDatabase db = sHelper.getWritableDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName())
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(' ').append(columnType(field));
        }
        sql.append(')');
        db.execSQL(sql.toString());
        return db;
    }

    /** { database file name, version } from assets/litepal.xml; "litepal.db", 1 without it. */
    private static String[] readConfig() {
        String name = "litepal";
        String version = "1";
        try {
            InputStream in = sContext.getAssets().open("litepal.xml");
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if ("dbname".equals(parser.getName())) {
                        name = parser.getAttributeValue(null, "value");
                    } else if ("version".equals(parser.getName())) {
                        version = parser.getAttributeValue(null, "value");
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // No readable litepal.xml: the defaults stand.
        }
        if (!name.endsWith(".db")) {
            name = name + ".db";
        }
        return new String[]{name, version};
    }
}
