package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "1", "name": "酒水饮料", "logo": "http://.../img/category/1.png"}]
 *
 * Response model of /category (top-level categories).
 */
public class Gson_Category {
    /**
     * Gson fills fields by name, so each name must stay equal to its JSON key; a renamed field is
     * left null.
     */
    int code;
    List<Result> result;

    public int getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One top-level category.
     */
    public static class Result {
        String id;
        String name;
        String logo;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
        }
    }
}
