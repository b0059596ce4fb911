package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * {"goods": [{"id": "1", "name": "可口可乐", "price": "2.50", ...}]}
 *
 * The goods of one shelf category: Gson_shelf goods re-serialised and wrapped in a "goods" key.
 */
public class Gson_Shelf_Goods {
    /**
     * The key must be "goods" to match the wrapper the shelf goods are re-serialised into.
     */
    List<Goods> goods;

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * One goods item, as in Gson_Goods.
     */
    public static class Goods extends Gson_Goods.Result {
    }
}
