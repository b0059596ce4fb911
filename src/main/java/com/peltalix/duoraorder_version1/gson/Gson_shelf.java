package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "1", "name": "酒水饮料", "goods": [{"id": "1", "name": "可口可乐", ...}]}]
 *
 * Response model of /shelf (goods ordered before, by top-level category).
 */
public class Gson_shelf {
    int code;
    /**
     * Null when the reply has no result key; check before iterating.
     */
    List<Result> result;

    public int getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One category with its goods; "goods" may be null.
     */
    public static class Result {
        String id;
        String name;
        /**
         * Items are Gson_Goods.Result subclasses, so every parsed field survives re-serialising
         * with GsonHelper.object2Json.
         */
        List<Goods> goods;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<Goods> getGoods() {
            return goods;
        }

        /**
         * One goods item, as in Gson_Goods; every field is kept, as the list is re-serialised for
         * Gson_Shelf_Goods.
         */
        public static class Goods extends Gson_Goods.Result {
        }
    }
}
