package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * {"goods": [{"id": "1", "name": "可口可乐", "price": "2.50", ...}]}
 *
 * The goods of one shelf category: Gson_shelf goods re-serialised and wrapped in a "goods" key.
 */
public class Gson_Shelf_Goods {
    List<Goods> goods;

    public List<Goods> getGoods() {
        return goods;
    }

    /**
     * One goods item.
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
