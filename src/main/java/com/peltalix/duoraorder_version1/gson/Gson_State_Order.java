package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"state": "1", "detail": "订单已提交", "create_time": "1500000000", "push_num": "2"},
 *            {"state": "2", "detail": "批发商已接单", "create_time": "1500000100", "wholesaler": {"name": "城东批发部"}}]
 *
 * Response model of /order/state (an order's state changes, oldest first).
 */
public class Gson_State_Order {
    int code;
    /**
     * Kept in the order the server sends, oldest first; the timeline adds it without sorting.
     */
    List<Result> result;

    public int getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One state change; "push_num" is how many wholesalers were told, "wholesaler" may be null.
     */
    public static class Result {
        String state;
        String detail;
        String create_time;
        /**
         * Present only on some entries, as in the example; otherwise null.
         */
        String push_num;
        Wholesaler wholesaler;

        public String getState() {
            return state;
        }

        public String getDetail() {
            return detail;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getPush_num() {
            return push_num;
        }

        public Wholesaler getWholesaler() {
            return wholesaler;
        }

        /**
         * The wholesaler of this change.
         */
        public static class Wholesaler {
            String name;

            public String getName() {
                return name;
            }
        }
    }
}
