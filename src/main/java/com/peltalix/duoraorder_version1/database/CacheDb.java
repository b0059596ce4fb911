/*
 * Wraps the SQLite cart table tb_cart in static helpers that insert, replace, update, delete and
 * query goods rows. Each call opens its own MySQLiteOpenHelper, runs one statement and closes the
 * connection before returning, so no connection is held between calls. Deletes are scoped to the
 * phone number kept in shared preferences, while updates match by id alone. The query helpers run
 * SQL supplied by the caller and reduce the cursor to a row count, a single num, a price total, a
 * comma-joined id list or a list of row maps.
 */
package com.peltalix.duoraorder_version1.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;

import java.util.List;
import java.util.Map;

/*
 * 封装数据库操作数据的方法
 */
public class CacheDb {
    /**
     * Column names of tb_cart; the SQL strings and ContentValues below rely on these exact
     * spellings.
     */
    public static final String TABLE_NAME = "tb_cart";// 表名
    public static final String ID = "id";
    public static final String PARENT_ID = "parent_id";
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String LOGO = "logo";
    public static final String PRICE = "price";
    public static final String SPECIFY = "specify";
    public static final String BOXIN = "boxin";
    public static final String BARCODE = "barcode";
    public static final String NUM = "num";
    public static final String UNIT = "unit";
    public static final String PHONE = "phone";
    public static final String CCID = "ccid";// 在购物车中新增的一列数据
    public static final String BATCH = "batch";
    public static final String MAX_PRICE = "max_price";//历史最高价格

    /**
     * 用SQL语句插入一条商品数据
     *
     * @param context
     * @param goods
     */
    public static void save2Db(Context context, GoodsBean goods) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        // This insert leaves max_price unset; phone is stored, as the delete and clear methods filter
        // on it.
        String sql_insert = "INSERT INTO " + TABLE_NAME
                + " (id,parent_id,name,logo,code,price,unit,specify,boxin,barcode,num,ccid,batch,phone)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        // The fourteen arguments must stay in the order of the column list above; num is turned
        // into text by the + "" concatenation.
        db.execSQL(
                sql_insert,
                new String[]{goods.getId(), goods.getParent_id(), goods.getName(),
                        goods.getLogo(), goods.getCode(), goods.getPrice(), goods.getUnit(), goods.getSpecify(), goods.getBoxin(), goods.getBarcode(), goods.getNum() + "", goods.getCcid(),
                        goods.getBatch(), goods.getPhone()});
        db.close();
    }

    /**
     * replace overwrites any row whose unique key matches and inserts otherwise; like save2Db it
     * also stores phone.
     */
    public static void replace(Context context, GoodsBean goods) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        ContentValues cv = new ContentValues();// 属性组对象
        setContentValues(cv, goods);
        // The row id that replace returns, or -1 on failure, is not checked.
        db.replace(TABLE_NAME, null, cv);
        db.close();
    }

    /**
     * 设置数据
     *
     * @param cv
     * @param goods
     */

    private static void setContentValues(ContentValues cv, GoodsBean goods) {
        // max_price is not put, so upData2Db leaves that column unchanged, whereas replace, which
        // in SQLite deletes the clashing row before inserting, leaves it at the column default.
        cv.put(ID, goods.getId());
        cv.put(PARENT_ID, goods.getParent_id());
        cv.put(NAME, goods.getName());
        cv.put(LOGO, goods.getLogo());
        cv.put(CODE, goods.getCode());
        cv.put(PRICE, goods.getPrice());
        cv.put(UNIT, goods.getUnit());
        cv.put(SPECIFY, goods.getSpecify());
        cv.put(BOXIN, goods.getBoxin());
        cv.put(BATCH, goods.getBatch());
        cv.put(BARCODE, goods.getBarcode());
        cv.put(NUM, goods.getNum());
        cv.put(CCID, goods.getCcid());
        cv.put(PHONE, goods.getPhone());
    }


    /**
     * 删除一个商品订单
     *
     * @param context
     * @param goods
     */
    public static void remove2DB(Context context, GoodsBean goods) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        String sql_delete = "delete from " + TABLE_NAME + " where " + ID
                + "=? and " + PHONE + "=?";
        // The phone comes from shared preferences rather than from goods, so a row stored under
        // another phone survives even when its id matches.
        db.execSQL(sql_delete, new Object[]{goods.getId(), MyApplication.getSharePrefsData("phone")});
        db.close();
    }



    /**
     * 修改某个商品的数量
     *
     * @param context
     * @param goods  修改过后的新的商品信息
     */
    public static void upData2Db(Context context, GoodsBean goods) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        ContentValues cv = new ContentValues();
        setContentValues(cv, goods);
        // Matches on id alone, so every row with that id is rewritten whatever its phone, and its
        // phone column takes the value held in goods.
        db.update(TABLE_NAME, cv, "id=?", new String[]{goods.getId()});
        db.close();
    }



    public static int selectCount(Context context, String sql,
                                  String[] selectionArgs) {
        int count = 0;
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        // Returns how many rows the caller's query yields, for example 3 for three matching cart
        // lines; it stays 0 if rawQuery gives no cursor.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
            db.close();
        }
        return count;
    }

    /**
     * 查询某一件商品的订单的数量
     *
     * @param context
     * @param sql
     * @param selectionArgs
     * @return
     */
    public static int queryNum(Context context, String sql, String[] selectionArgs) {
        int count = 0;
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Only the first row's num column is read. The cursor and database are closed either way.
        if (cursor != null && cursor.moveToNext()) {
            // The query must select the num column; a first row with num 5 returns 5, and an empty
            // result returns 0.
            int columnIndex = cursor.getColumnIndex(NUM);
            count = cursor.getInt(columnIndex);
            cursor.close();
            db.close();
        } else {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static int queryAllNum(Context context, String sql,
                                  String[] selectionArgs) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Reads the first column of the first row as an int, which suits a single aggregate such
        // as a SUM or COUNT query; an empty result returns 0.
        int count = 0;
        // moveToFirst 让游标指向列表中的第一个元素
        if (cursor.moveToFirst()) {
            // 取第一列的值
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }
        db_helper.destroy();
        return count;
    }


    /**
     * 查询所有数据
     *
     * @param context
     * @return
     */
    public static List<Map<String, Object>> queryAllData(Context context,
                                                         String sql, String[] selectionArgs) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        List<Map<String, Object>> list = null;
        if (db_helper != null) {
            // The rows come back as maps built by selectData from the caller's sql and arguments.
            list = db_helper.selectData(sql, selectionArgs);
        }
        return list;
    }

    /**
     * 删除所有的数据
     *
     * @param context
     */
    public static void deleteAllOrder(Context context) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        // Clears only the cart of the phone in shared preferences; rows saved under other phones
        // remain.
        db_helper.dbConn.delete(TABLE_NAME, PHONE + "=?", new String[]{MyApplication.getSharePrefsData("phone")});
        db_helper.destroy();

    }


    /**
     * 根据ID删除订单
     *
     * @param context
     * @param parent_id
     */
    public static void deleteOrdeByID(Context context, String parent_id) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        SQLiteDatabase db = db_helper.getDb();
        // Matches parent_id, so every item under that category for the current phone is removed,
        // not a single row.
        String sql = "delete from " + TABLE_NAME + " where parent_id=? and phone=?";
        db.execSQL(sql, new Object[]{parent_id, MyApplication.getSharePrefsData("phone")});
        db.close();
    }

    /**
     * 统计数据列，实现价格的统计
     *
     * @param context
     * @param sql
     * @param selectionArgs
     * @return 所有行的数量乘价格之和
     */
    public static double countSumPrice(Context context, String sql,
                                       String[] selectionArgs) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        // 关联数据库，实行访问数据库的
        Cursor cursor = db_helper.dbConn.rawQuery(sql, selectionArgs);
        double totalMoney = 0;
        // 让游指向结果集的第一个元素
        boolean hasNext = cursor.moveToFirst();
        while (hasNext) {
            int num = 0;
            double money = 0.0;
            // Price and num are found by name on every row, so the query may select them in any
            // order; a missing or null price, or a missing num, makes that row add 0.
            String[] cols_names = cursor.getColumnNames();
            for (int i = 0; i < cols_names.length; i++) {
                if (PRICE.equals(cols_names[i])) {
                    if (cursor.getString(i) != null) {
                        // Price is stored as text and parsed here; a non-numeric string throws
                        // NumberFormatException out of the method.
                        money = Double.valueOf(cursor.getString(i));
                    }
                }
                if (NUM.equals(cols_names[i])) {
                    num = cursor.getInt(i);
                }
            }
            // For rows priced "2.5" with num 4 and "10" with num 1, the total is 10.0 + 10.0 =
            // 20.0.
            totalMoney += num * money;
            hasNext = cursor.moveToNext();
        }
        if (cursor != null) {
            cursor.close();
        }
        // 销毁数据库，却不是删除啊，
        db_helper.destroy();
        return totalMoney;

    }

    /**
     * 拼接所有的商品id为字符串
     *
     * @param context
     * @param sql
     * @param selectionArgs
     * @return
     */
    public static String queryAllIds(Context context, String sql, String[] selectionArgs) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        Cursor cursor = db_helper.dbConn.rawQuery(sql, selectionArgs);
        StringBuilder sb = new StringBuilder();
        // The result needs an id column; ids 7, 9 and 12 build "7,9,12," before the trailing comma
        // is dropped.
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex("id");
            String id = cursor.getString(columnIndex);
            sb.append(id).append(",");
        }
        // With no rows the builder stays empty and the method returns an empty string.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        if (cursor != null) {
            cursor.close();
        }
        db_helper.destroy();
        return sb.toString();
    }

    /**
     * 根据商品的id来更新价格
     *
     * @param context
     * @param sql
     * @param selectionArgs
     */
    public static void upDataPrice(Context context, String sql, String[] selectionArgs) {
        MySQLiteOpenHelper db_helper = new MySQLiteOpenHelper(context);
        // The fixed statement takes selectionArgs as new price, id and phone, in that order; rows
        // with that id under another phone keep their price.
        db_helper.updateData("update tb_cart set price=? where id=? and phone=?", selectionArgs);
        db_helper.destroy();
    }
}
