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
         * One goods item; every field is kept, as the list is re-serialised for Gson_Shelf_Goods.
         */
        public static class Goods {
            String id;
            String name;
            String price;
            String max_price;
            String specify;
            String unit;
            String boxin;
            String barcode;
            String code;
            String logo;
            List<String> pictures;
            String cate_id;
            String child_cate_id;
            String batch;

            public String getLogo() {
                return logo;
            }
        }
    }
}
