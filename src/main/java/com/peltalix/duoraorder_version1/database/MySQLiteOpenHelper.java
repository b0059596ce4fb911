/*
 * Creates and holds the cart database. The constructor opens a writable connection at once, so
 * onCreate runs then on first use and creates tb_cart with a unique (id, phone) pair. selectData
 * turns each row into a map from column name to string value and closes the cursor, updateData
 * runs a write statement with bound arguments, and destroy closes the connection. Every call on
 * one instance shares that single connection.
 */
package com.peltalix.duoraorder_version1.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车数据库：表tb_cart，每个用户(phone)的每件商品(id)一行
 */
public class MySQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cart.db";
    private static final int DB_VERSION = 1;
    SQLiteDatabase dbConn;

    public MySQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        dbConn = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UNIQUE (id, phone) makes a second plain insert of the same goods for the same user fail
        // unless the SQL uses a conflict clause such as OR REPLACE.
        db.execSQL("CREATE TABLE " + CacheDb.TABLE_NAME + " (id TEXT, parent_id TEXT, name TEXT, code TEXT,"
                + " logo TEXT, price TEXT, specify TEXT, boxin TEXT, barcode TEXT, num INTEGER, unit TEXT,"
                + " phone TEXT, ccid TEXT, batch TEXT, max_price TEXT, UNIQUE (id, phone))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getDb() {
        return dbConn;
    }

    //查询，每行一个Map：列名 -> 值
    public List<Map<String, Object>> selectData(String sql, String[] selectionArgs) {
        List<Map<String, Object>> list = new ArrayList<>();
        Cursor cursor = dbConn.rawQuery(sql, selectionArgs);
        while (cursor.moveToNext()) {
            Map<String, Object> map = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // getString reads every column as text, so num comes back as a string such as "3"
                // even though the column is INTEGER.
                map.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(map);
        }
        cursor.close();
        return list;
    }

    public void updateData(String sql, String[] bindArgs) {
        dbConn.execSQL(sql, bindArgs);
    }

    public void destroy() {
        dbConn.close();
        close();
    }
}
