package com.peltalix.duoraorder_version1.gson;

/**
 * "code": 200
 *
 * Response model of /order/ajax_cancle.
 */
public class Gson_order_one {
    /**
     * Status only; 200 as in the example above. Any other body fields are ignored.
     */
    int code;

    public int getCode() {
        return code;
    }
}
