package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "101", "name": "碳酸饮料", "logo": "http://.../img/category/101.png"}]
 *
 * Response model of /category/child.
 */
public class Gson_ChildCategory {
    int code;
    List<Result> result;

    public int getCode() {
        return code;
    }

    public List<Result> getResult() {
        return result;
    }

    /**
     * One child category.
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
