package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "1", "name": "可口可乐", "price": "2.50", "max_price": "3.00", ...}]
 *
 * Response model of /goods/available, /goods/getbyids, /goods/getbybarcode and /search/store.
 * The item "code" is the product code (String); the top-level "code" is the status.
 */
public class Gson_Goods {
    /**
     * Status code of the reply. The String code in Result is a different field.
     */
    int code;
    /**
     * Null when the reply has no error_text key.
     */
    String error_text;
    List<Result> result;

    public int getCode() {
        return code;
    }

    public String getError_text() {
        return error_text;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One goods item; "cate_id" is its top-level category, "child_cate_id" its child category.
     */
    public static class Result {
        String id;
        String name;
        /**
         * price and max_price are decimal strings such as "2.50"; parse them before any
         * arithmetic.
         */
        String price;
        String max_price;
        String specify;
        String unit;
        String boxin;
        String barcode;
        String code;
        String logo;
        /**
         * Null when the "pictures" key is absent.
         */
        List<String> pictures;
        String cate_id;
        String child_cate_id;
        String batch;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPrice() {
            return price;
        }

        public String getMax_price() {
            return max_price;
        }

        public String getSpecify() {
            return specify;
        }

        public String getUnit() {
            return unit;
        }

        public String getBoxin() {
            return boxin;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getCode() {
            return code;
        }

        public String getLogo() {
            return logo;
        }

        public List<String> getPictures() {
            return pictures;
        }

        public String getCate_id() {
            return cate_id;
        }

        public String getChild_cate_id() {
            return child_cate_id;
        }

        public String getBatch() {
            return batch;
        }
    }
}
