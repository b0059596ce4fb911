/*
 * Exercises the static CacheDb helpers on the tb_cart table, whose rows are told apart by goods id
 * and phone. The phone stored as "phone" in shared preferences marks the current user, and the
 * final clear is checked against a second phone's row, which must survive. The steps build on each
 * other, so reordering them changes every expected number.
 */
package com.peltalix.duoraorder_version1.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheDbTest {
    private static final String ME = "13800000001";
    private static final String OTHER = "13800000002";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cartKeepsOneRowPerGoodsAndPhone() {
        // deleteAllOrder later clears only the rows of this stored phone.
        MyApplication.updataSharePrefsData("phone", ME);
        CacheDb.replace(context, goods("1", "1", 2, "2.5", ME));
        CacheDb.replace(context, goods("2", "2", 3, "10", ME));
        CacheDb.replace(context, goods("1", "1", 5, "2.5", OTHER));
        // The same goods for the same phone replaces its row.
        CacheDb.replace(context, goods("1", "1", 4, "2.5", ME));

        String[] me = {ME};
        // ME holds goods 1 and 2; OTHER's row for goods 1 is not counted.
        assertEquals(2, CacheDb.queryAllData(context, "select * from tb_cart where phone=?", me).size());
        assertEquals(4, CacheDb.queryNum(context, "select * from tb_cart where id=? and phone=?", new String[]{"1", ME}));
        // 4 of goods 1 plus 3 of goods 2 make 7.
        assertEquals(7, CacheDb.queryAllNum(context, "select sum(num) from tb_cart where phone=?", me));
        // 4 × 2.5 + 3 × 10 = 10 + 30 = 40.
        assertEquals(40.0, CacheDb.countSumPrice(context, "select * from tb_cart where phone=?", me), 1e-9);
        assertEquals("1,2", CacheDb.queryAllIds(context, "select id from tb_cart where phone=? order by id", me));

        // The arguments read as new price "3" for goods id "2" and phone ME, so the total becomes
        // 4 × 2.5 + 3 × 3 = 19.
        CacheDb.upDataPrice(context, null, new String[]{"3", "2", ME});
        assertEquals(19.0, CacheDb.countSumPrice(context, "select * from tb_cart where phone=?", me), 1e-9);

        CacheDb.remove2DB(context, goods("2", "2", 0, "3", ME));
        assertEquals("1", CacheDb.queryAllIds(context, "select id from tb_cart where phone=?", me));

        // A row saved by save2Db belongs to its phone too. Clearing the cart removes only the
        // current phone's rows.
        CacheDb.save2Db(context, goods("3", "2", 6, "1", ME));
        // Rows left at this point: goods 1 and the saved goods 3 for ME, and goods 1 for OTHER.
        CacheDb.deleteAllOrder(context);
        assertEquals(0, CacheDb.queryAllNum(context, "select sum(num) from tb_cart where phone=?", me));
        // Only OTHER's 5 units of goods 1 remain, both across the whole table and under its own
        // phone.
        assertEquals(5, CacheDb.queryAllNum(context, "select sum(num) from tb_cart", null));
        assertEquals(5, CacheDb.queryAllNum(context, "select sum(num) from tb_cart where phone=?", new String[]{OTHER}));
    }

    /**
     * Builds a cart row; the name is derived from the id and is never asserted.
     */
    private static GoodsBean goods(String id, String parentId, int num, String price, String phone) {
        GoodsBean goods = new GoodsBean();
        goods.setId(id);
        goods.setParent_id(parentId);
        goods.setName("商品" + id);
        goods.setNum(num);
        goods.setPrice(price);
        goods.setPhone(phone);
        return goods;
    }
}
