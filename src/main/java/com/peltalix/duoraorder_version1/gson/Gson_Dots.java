/*
 * Plain data holder whose field names match the JSON keys in its Javadoc sample: a status code, an
 * optional error text and a nested Result of four integer counts. The class only stores values,
 * with getters, setters and toString; it has no logic of its own. Any key missing from the input
 * leaves its field at the Java default, so 0 for the ints and null for result and error_text.
 */
package com.peltalix.duoraorder_version1.gson;

/**
 * "code": 0,
 * "result": {
 * "me": 4,
 * "order": 0,
 * "message": 18,
 * "voucher": 0
 * }
 */

public class Gson_Dots {
    int code;
    Result result;
    /**
     * Not present in the sample JSON above, so it stays null unless the payload carries an
     * error_text key.
     */
    String error_text;

    @Override
    public String toString() {
        return "Gson_Dots{" +
                "code=" + code +
                ", result=" + result +
                ", error_text='" + error_text + '\'' +
                '}';
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public String getError_text() {
        return error_text;
    }

    public void setError_text(String error_text) {
        this.error_text = error_text;
    }

    /**
     * Static nested class, so it can be created without an enclosing Gson_Dots; each of its four
     * counts reads 0 when the key is absent, as in the sample where order and voucher are 0.
     */
    public static class Result {
        int me;
        int order;
        int message;
        int voucher;

        @Override
        public String toString() {
            return "Result{" +
                    "me=" + me +
                    ", order=" + order +
                    ", message=" + message +
                    ", voucher=" + voucher +
                    '}';
        }

        public int getMe() {
            return me;
        }

        public void setMe(int me) {
            this.me = me;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getMessage() {
            return message;
        }

        public void setMessage(int message) {
            this.message = message;
        }

        public int getVoucher() {
            return voucher;
        }

        public void setVoucher(int voucher) {
            this.voucher = voucher;
        }
    }
}
