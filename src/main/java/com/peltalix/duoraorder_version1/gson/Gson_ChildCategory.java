package com.peltalix.duoraorder_version1.gson;

/**
 * "code": 200,
 * "result": [{"id": "101", "name": "碳酸饮料", "logo": "http://.../img/category/101.png"}]
 *
 * Response model of /category/child: the same shape as Gson_Category.
 */
public class Gson_ChildCategory extends Gson_Category {
}
