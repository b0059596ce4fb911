/*
 * Wraps one shared Gson instance for JSON conversion in both directions.
 */
package com.peltalix.duoraorder_version1.helper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Gson解析帮助类
 */
public class GsonHelper {
    private static Gson gson = new Gson();

    //json转为对象，解析失败时返回null
    public static <T> T json2Object(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    //对象转为json
    public static String object2Json(Object object) {
        return gson.toJson(object);
    }
}
