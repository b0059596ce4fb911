package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"id": "1", "name": "酒水饮料",
 *             "children": [{"id": "101", "name": "碳酸饮料", "logo": "http://.../img/category/101.png"}]}]
 *
 * Response model of //category/list (the two-level category tree).
 */
public class Gson_Category_all {
    /**
     * Status code; 200 on success, as in the example above.
     */
    int code;
    List<ResultEntity> result;

    public int getCode() {
        return code;
    }

    public List<ResultEntity> getResult() {
        return result;
    }

    /**
     * A top-level category with its child categories.
     */
    public static class ResultEntity {
        String id;
        String name;
        /**
         * Children map onto the id, name and logo fields of Gson_Category.Result. A missing
         * "children" key leaves this null, not an empty list.
         */
        List<ChildrenEntity> children;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<ChildrenEntity> getChildren() {
            return children;
        }

        /**
         * A child category (id, name, logo, as in Gson_Category); the grid shows its name and logo.
         */
        public static class ChildrenEntity extends Gson_Category.Result {
        }
    }
}
