package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "1", "state": "1", "appraisal": "0", "begin_time": "1500000000", "goods": "[...]"}]
 *
 * Response model of /order/store as InProgressFragment reads it; "goods" is JSON text.
 */
public class Gson_Order {
    int code;
    List<Result> result;

    public int getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One order.
     */
    public static class Result {
        String id;
        /**
         * state and appraisal are numeric strings such as "1" and "0".
         */
        String state;
        String appraisal;
        String begin_time;
        /**
         * JSON text, not a parsed list; it needs a second parse into the goods list.
         */
        String goods;

        public String getId() {
            return id;
        }

        public String getState() {
            return state;
        }

        public String getAppraisal() {
            return appraisal;
        }

        public String getBegin_time() {
            return begin_time;
        }

        public String getGoods() {
            return goods;
        }
    }
}
