package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"picture": "http://.../img/banner/1.png", "url": ""}]
 *
 * Response model of /events (home banners).
 */
public class Gson_Events {
    int code;
    List<Result> result;

    public int getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One banner.
     */
    public static class Result {
        String picture;
        /**
         * url may be an empty string, as in the example, so check for emptiness and not only for
         * null.
         */
        String url;

        public String getPicture() {
            return picture;
        }

        public String getUrl() {
            return url;
        }
    }
}
