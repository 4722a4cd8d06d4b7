/*
 * Manages the app's local SQLite database through a lazily created shared helper. onCreate builds
 * the lyywlm table only when the database file is first made. onOpen runs CREATE TABLE IF NOT
 * EXISTS for two more tables on every open, so those tables appear in existing files too. The
 * static methods insert rows into lyywlm, delete them, count them and look up names in it, and the
 * query methods wrap a live cursor in a SimpleCursorAdapter for list display. Each static method
 * fetches the helper through getInstance, so none needs a setup call beyond being given a Context.
 */
package com.ixvoro.lvyeyuanwuliugenzong.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.SimpleCursorAdapter;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Shared helper, created on the first getInstance call and reused afterwards; any Context
     * passed on later calls is ignored.
     */
    private static DBHelper instance = null;
    public static final String WLM = "wtjwlmtable";
    public static final String LSS = "lssinfotable";
    /**
     * Last handle opened by deleteData or insertData; each of them closes it before returning.
     */
    private static SQLiteDatabase db;
    /**
     * Holds the adapter most recently built by queryData or queryAllData, which is the same object
     * those methods return.
     */
    private static BaseAdapter adapter;
    private static final  String dbName = "LYYWLGZ_DATA";
    private static final int version = 1;
    /**
     * Result of the last getCount call; each call overwrites it.
     */
    private static long dbCount = 0;

    /**
     * Returns the one shared helper and builds it from ctx on the first call only.
     */
    public static DBHelper getInstance(Context ctx) {
        if (instance == null) {
            instance = new DBHelper(ctx);
        }
        return instance;
    }

    public DBHelper(Context context) {
        // 'version' is the version number of the database (starting at 1); if the
        // database is older, SQLiteOpenHelper.onUpgrade() will be used to
        // upgrade the database created by this helper
        super(context, dbName, null, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. AUTOINCREMENT means lyywlmid values
        // are never reused after rows are deleted, so ordering by lyywlmid in descending order
        // lists the newest rows first.
        db.execSQL("CREATE TABLE IF NOT EXISTS lyywlm(lyywlmid integer primary key autoincrement,name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Changes no schema and only writes a log line, so raising version alone leaves existing
        // tables unchanged.
        Log.e("db-------------", "数据库创建成功！");
    }

    /**
     * 每次成功打开数据库后首先被执行
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // Both statements use IF NOT EXISTS, so running them on every open does nothing once the
        // tables exist and adds them to any file that lacks them. By the same rule, editing a
        // column list here does not alter a table that already exists.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + WLM
                + "(_id integer primary key autoincrement, Userid varchar,Uuid varchar,Wlm text)");
        //lssinfotable
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + LSS
                + "(_id integer primary key autoincrement, Userid varchar," +
                "Lssname varchar," +
                "Lssid varchar," +
                "LssAccountID varchar," +
                "LssTel varchar," +
                "LssShopName varchar," +
                "LssShopPhoto varchar," +
                "LssLocation varchar," +
                "LssLocationInfo varchar," +
                "LssTheMainProduct varchar," +
                "LssCoverAreas varchar," +
                "LssAnnualSales varchar," +
                "LssTheMainCrop varchar," +
                "LssWangDianID varchar," +
                "LssLastUpdateTime varchar," +
                "LssLastUpdateUser varchar," +
                "CheckCode varchar," +
                "JsonData text)");
    }

    public static void deleteData(Context context) {
        DBHelper helper = getInstance(context);
        // Puts the writable handle in the shared db field, which is closed right after the delete.
        db = helper.getWritableDatabase();
        // Removes every row but keeps the table; because of AUTOINCREMENT the next inserted
        // lyywlmid continues past the old highest value.
        db.execSQL("delete from lyywlm");
        db.close();
    }

    /**
     * @param keyword
     * @return 模糊查询数据并返回适配器
     */
    public static BaseAdapter queryData(String keyword, Context context) {
        DBHelper helper = getInstance(context);
        // Wraps keyword in % wildcards, so it matches anywhere in name; keyword 12 matches A123,
        // and an empty keyword becomes %% and matches every row. A % or _ inside keyword keeps its
        // LIKE meaning. lyywlmid is aliased as _id because cursor adapters need a column named
        // _id.
        Cursor cs = helper.getReadableDatabase().rawQuery("select lyywlmid as _id,name from lyywlm where name like ? order by lyywlmid desc ", new String[]{"%" + keyword + "%"});
        // The cursor is handed to the adapter and not closed here, so it stays open while the
        // adapter uses it. FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for
        // content changes.
        adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, cs, new String[]{"name"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * @return 查询所有数据并返回适配器
     */
    public static BaseAdapter queryAllData(Context context) {
        DBHelper helper = getInstance(context);
        // Same as queryData but with no filter and no ORDER BY, so row order is whatever SQLite
        // returns.
        Cursor cs = helper.getReadableDatabase().rawQuery("select lyywlmid as _id,name from lyywlm", null);
        adapter = new SimpleCursorAdapter(context, android.R.layout.simple_list_item_1, cs, new String[]{"name"}, new int[]{android.R.id.text1}, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        adapter.notifyDataSetChanged();
        return adapter;
    }

    /**
     * @param context
     * @param wlm     插入数据
     */
    public static void insertData(String wlm, Context context) {
        DBHelper helper = getInstance(context);
        db = helper.getWritableDatabase();
        // The bound parameter keeps quotes in wlm from breaking the statement. Nothing here
        // rejects duplicates; hasData is the check for that.
        db.execSQL("insert into lyywlm(name) values(?)", new Object[]{wlm});
        db.close();
    }

    /**
     * @param wlm
     * @param context
     * @return 数据是否重复
     */
    public static boolean hasData(String wlm, Context context) {
        DBHelper helper = getInstance(context);
        // Exact match on name, case-sensitive under SQLite's default collation. moveToNext is true
        // as soon as one row exists, so several duplicate rows give the same answer as one.
        Cursor cs = helper.getReadableDatabase().rawQuery("select lyywlmid as _id,name from lyywlm where name =?", new String[]{wlm});
        boolean has = cs.moveToNext();
        cs.close();
        return has;
    }

    /**
     * @param keyword
     * @return 返回模糊查询数据的总数
     */
    public static long getCount(String keyword, Context context) {
        DBHelper helper = getInstance(context);
        // Runs the same filtered query as queryData, so for the same keyword the count equals the
        // number of rows that adapter would show.
        Cursor cs = helper.getReadableDatabase().rawQuery("select lyywlmid as _id,name from lyywlm where name like ? order by lyywlmid desc ", new String[]{"%" + keyword + "%"});
        dbCount = cs.getCount();
        cs.close();
        return dbCount;
    }
}
