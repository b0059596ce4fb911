package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "1", "code": "201701010001", "state": "2", "price": "35.00", "begin_time": "1500000000",
 *             "appraisal": "0", "wholesaler_id": "1", "wholesaler": {"phone": "13800000001"}, "goods": "[...]"}]
 *
 * Response model of /order/store as NewOrderFragment reads it; "goods" is JSON text, "wholesaler" may be null.
 */
public class Gson_OrderBean {
    int code;
    List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * One order; "code" is the order number.
     */
    public static class ResultEntity {
        String id;
        /**
         * The order number, unrelated to the outer status code.
         */
        String code;
        String state;
        /**
         * Decimal string such as "35.00".
         */
        String price;
        String begin_time;
        String appraisal;
        String wholesaler_id;
        /**
         * Null until a wholesaler holds the order; check before calling getPhone.
         */
        Wholesaler wholesaler;
        /**
         * JSON text, as in Gson_Order, parsed separately.
         */
        String goods;

        public String getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public String getState() {
            return state;
        }

        public String getPrice() {
            return price;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getAppraisal() {
            return appraisal;
        }

        public String getWholesaler_id() {
            return wholesaler_id;
        }

        public Wholesaler getWholesaler() {
            return wholesaler;
        }

        public String getGoods() {
            return goods;
        }

        /**
         * The wholesaler who took the order.
         */
        public static class Wholesaler {
            String phone;

            public String getPhone() {
                return phone;
            }
        }
    }
}
