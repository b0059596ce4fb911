/*
 * Checks that ParamHelper.getOrderJSON groups a cart's goods by parent id. The result is a JSON
 * object with one key per parent id, each holding an array of that parent's goods in input order.
 * The parent id appears only as the key, not inside each entry.
 */
package com.peltalix.duoraorder_version1.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.peltalix.duoraorder_version1.bean.GoodsBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParamHelperTest {

    @Test
    public void orderJsonGroupsGoodsByParentId() throws Exception {
        List<GoodsBean> goods = new ArrayList<>();
        goods.add(goods("11", "1", 2));
        goods.add(goods("21", "2", 1));
        goods.add(goods("12", "1", 6));

        // Traced: parents "1", "2" and "1" give two keys. Key "1" holds ids 11 then 12, so index 1
        // carries num 6, and key "2" holds only id 21.
        JSONObject orders = new JSONObject(ParamHelper.getOrderJSON(goods));

        assertEquals(2, orders.length());
        JSONArray first = orders.getJSONArray("1");
        assertEquals(2, first.length());
        assertEquals("11", first.getJSONObject(0).getString("id"));
        assertEquals(6, first.getJSONObject(1).getInt("num"));
        // The parent id is carried only by the key, not repeated inside each good.
        assertFalse(first.getJSONObject(0).has("parent_id"));
        assertEquals("21", orders.getJSONArray("2").getJSONObject(0).getString("id"));
    }

    /**
     * Builds a minimal GoodsBean. The name and price are set only to fill the entry; no assertion
     * reads them.
     */
    private static GoodsBean goods(String id, String parentId, int num) {
        GoodsBean goods = new GoodsBean();
        goods.setId(id);
        goods.setParent_id(parentId);
        goods.setName("商品" + id);
        goods.setNum(num);
        goods.setPrice("1.5");
        return goods;
    }
}
