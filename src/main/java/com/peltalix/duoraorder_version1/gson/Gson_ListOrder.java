package com.peltalix.duoraorder_version1.gson;

import com.peltalix.duoraorder_version1.bean.GoodsBean;
import java.util.List;

/**
 * {"goodsBeanList": [{"id": "1", "name": "可口可乐", "num": 2, "price": "2.50", ...}]}
 *
 * An order's goods: the order's "goods" text wrapped in a "goodsBeanList" key.
 */
public class Gson_ListOrder {
    /**
     * The field name fixes the key, so the goods text must be wrapped under "goodsBeanList" before
     * it is parsed.
     */
    List<GoodsBean> goodsBeanList;

    public List<GoodsBean> getGoodsBeanList() {
        return goodsBeanList;
    }
}
