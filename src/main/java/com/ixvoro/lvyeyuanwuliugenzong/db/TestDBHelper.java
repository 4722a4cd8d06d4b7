/*
 * Wraps insert, delete, update and query so that each call opens a fresh DBHelper writable
 * database, does one operation and closes it again. Every method passes the context stored by the
 * constructor to opendb and closedb. query hands its cursor to a callback that must finish with it
 * before the method returns, because the cursor is closed right after.
 */
package com.ixvoro.lvyeyuanwuliugenzong.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixvoro.lvyeyuanwuliugenzong.util.ShowDialog;

/**
 * 测试本地数据库的类
 *
 */

public class TestDBHelper {
    DBHelper dbhelper;
    Context context;
    public SQLiteDatabase sqlitedatabase;

    public TestDBHelper(Context context) {
        this.context = context;

    }


    /**
     * Builds a new DBHelper on every call instead of using getInstance, so the shared instance's
     * handle is left alone; the context argument is used, not the field.
     */
    public void opendb(Context context) {
        dbhelper = new DBHelper(context);
        sqlitedatabase = dbhelper.getWritableDatabase();
    }

    /**
     * The argument is ignored. This must follow opendb, since sqlitedatabase is null until then.
     */
    public void closedb(Context context) {
        if (sqlitedatabase.isOpen()) {
            sqlitedatabase.close();
        }
    }

    public void insert(String table, String[] jianString, String[] zhiString) {
        // Keys and values are paired by index, so the two arrays must have equal length. For
        // example, two keys with one value shows a toast and writes nothing.
        if (jianString.length != zhiString.length) {
            ShowDialog.showToast(context, "添加数据有误！");
            return;
        }

        opendb(context);
        ContentValues values = new ContentValues();
        for (int i = 0; i < jianString.length; i++) {
            values.put(jianString[i], zhiString[i]);
        }
        sqlitedatabase.insert(table, null, values);
        closedb(context);
    }

    public void delete(String table, String where, String[] whereArgs) {
        opendb(context);
        // Errors from the delete are printed and swallowed, and finally closes the database either
        // way.
        try {

            sqlitedatabase.delete(table, where, whereArgs);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closedb(context);
        }


    }

    public void update(String table, ContentValues values, String where,
                       String[] whereArgs) {
        opendb(context);
        sqlitedatabase.update(table, values, where, whereArgs);
        closedb(context);
    }

    /**
     * Callback for query; it runs synchronously on the calling thread, and its cursor is closed as
     * soon as onSuccess returns.
     */
    public interface queryResult {
        void onSuccess(Cursor cs);
    }

    public void query(String table, String[] column, String where, String[] whereArgs, String orderbyString, String limit, queryResult result) {
        opendb(context);
        Cursor cs = null;
        try {
            // 按 orderbyString 列倒序查询
            cs = sqlitedatabase.query(table, column, where, whereArgs, null, null, orderbyString + " desc", limit);
            result.onSuccess(cs);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        closedb(context);
    }
}
