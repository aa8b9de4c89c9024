/*
 * Keeps pending payment order records in the local SQLite table that DatabaseHelper defines,
 * through one process-wide instance. Each method opens the writable database, runs its statement
 * inside a transaction and ends the transaction in finally. An exception therefore rolls the work
 * back and is only logged. insertXgOrderPayInfo stamps the current time and lets SQLite assign the
 * id, getXgOrderPayInfoList reads every row back with that id, and deleteXgOrderPayInfo uses the
 * id to remove a row.
 */
package com.syverio.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.entity.XgOrderPayInfo;

import java.util.ArrayList;
import java.util.List;

public class DataManager {

    private static DataManager instance;
    private DatabaseHelper helper;

    /**
     * Passes the application context to the helper rather than the caller's context.
     */
    private DataManager(Context context) {
        // 获取数据库帮助类
        helper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static DataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 删除一条记录
     *
     * @param xgOrderPayInfo
     */
    public void deleteXgOrderPayInfo(final XgOrderPayInfo xgOrderPayInfo) {
        // 获取可写的数据库操作实例类
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Deletes by _id only, so an id with no matching row deletes nothing and still logs
            // success.
            database.delete(DatabaseHelper.XG_ORDER_TABLE_NAME, DatabaseHelper.ID + "=?",
                    new String[]{String.valueOf(xgOrderPayInfo.getId())});
            database.setTransactionSuccessful();
            XGLog.d("delete PayInfo success.");
        } catch (Exception e) {
            XGLog.d("delete PayInfo error. Exception is " + e.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 查询本地支付信息
     */
    public List<XgOrderPayInfo> getXgOrderPayInfoList() {
        // Returned even when the query throws, so callers get an empty or partly filled list
        // rather than an exception.
        List<XgOrderPayInfo> xgOrderPayInfoList = new ArrayList<>();
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            database.beginTransaction();
            // Columns are looked up by name on each row, so the names must match the schema in
            // DatabaseHelper.onCreate.
            Cursor cursor = database.rawQuery(
                    "SELECT * FROM " + DatabaseHelper.XG_ORDER_TABLE_NAME, null);
            // 遍历游标
            while (cursor.moveToNext()) {
                // 获取该游标对应的数据
                int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.ID));
                String xgTradeNo = cursor.getString(cursor.getColumnIndex("xgtradeNo"));
                String payInfoString = cursor.getString(cursor.getColumnIndex("payInfoString"));
                long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));

                XgOrderPayInfo xgOrderPayInfo = new XgOrderPayInfo();
                xgOrderPayInfo.setId(id);
                xgOrderPayInfo.setXgTradeNo(xgTradeNo);
                xgOrderPayInfo.setCreateTime(createTime);
                xgOrderPayInfo.setPayInfoString(payInfoString);

                xgOrderPayInfoList.add(xgOrderPayInfo);
            }
            cursor.close();
            database.setTransactionSuccessful();
            XGLog.d("get payinfo success. xgOrderPayInfoList length = " + xgOrderPayInfoList.size());
        } catch (Exception e) {
            XGLog.d("get payinfo error. Exception is " + e.getMessage());
        } finally {
            database.endTransaction();
        }
        return xgOrderPayInfoList;
    }

    /**
     * 插入一条记录
     *
     * @param xgOrderPayInfo
     */
    public boolean insertXgOrderPayInfo(XgOrderPayInfo xgOrderPayInfo) {
        boolean result = false;
        // 获取可写的数据库操作实例类
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("xgtradeNo", xgOrderPayInfo.getXgTradeNo());
            values.put("payInfoString", xgOrderPayInfo.getPayInfoString());
            // createTime is the time of insertion in milliseconds, not any time carried by the
            // passed object.
            values.put("createTime", System.currentTimeMillis());
            database.beginTransaction();
            long count = database.insert(DatabaseHelper.XG_ORDER_TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so result is true only when a row id
            // came back; an exception leaves it false.
            result = count != -1;
            database.setTransactionSuccessful();
            XGLog.d("insert XgOrderPayInfo " + xgOrderPayInfo.getXgTradeNo() + " success:" + result);
        } catch (Exception e) {
            XGLog.d("insert XgOrderPayInfo error. Exception is " + e.getMessage());
        } finally {
            database.endTransaction();
        }
        return result;
    }
}
