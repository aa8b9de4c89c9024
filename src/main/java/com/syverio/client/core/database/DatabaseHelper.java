/*
 * Creates the single order table in syverio_order.db, with an autoincrement _id, a trade number
 * declared varchar(64), the pay-info text and a creation time.
 */
package com.syverio.client.core.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns the schema of syverio_order.db.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade, which is empty, so the existing table is
     * kept unchanged.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "syverio_order.db";

    public static final String XG_ORDER_TABLE_NAME = "xgorder_payInfo";

    /**
     * DataManager uses this as the row key for its delete and select.
     */
    public static final String ID = "_id";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version) {
        super(context, name, factory, version);
        Log.d("TAG", "The vesrion is--> +" + version);
    }

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                          int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        String sql = "create table " + XG_ORDER_TABLE_NAME + " (" + ID
                + " integer primary key autoincrement,xgtradeNo varchar(64),payInfoString text,createTime long)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
