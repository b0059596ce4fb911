/*
 * Builds request parameters as JSON text with org.json. JsonBuilder chains flat key and value
 * pairs into one JSONObject and returns its string, which getLocationParam uses for a coordinate
 * pair. getOrderJSON groups a goods list by parent_id into one object, keyed by each id, with an
 * array of item objects under each key.
 */
package com.peltalix.duoraorder_version1.helper;

import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.google.gson.JsonArray;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数拼接帮助类
 */
public class ParamHelper {
    /**
     * The coordinates go in as strings, so they appear quoted in the output; a null argument makes
     * JSONObject drop that key instead of writing null.
     */
    public static String getLocationParam(String lat, String lon) {
        return new JsonBuilder()
                .add("latitude", lat)
                .add("longitude", lon)
                .build();
    }

    /**
     * 按parent_id将商品分组，拼接成JSONObject字符串
     *
     * @param goodlist
     * @return
     */
    public static String getOrderJSON(List<GoodsBean> goodlist) {
        // Grouping keys come from a HashSet, so the supplier order in the output JSON is
        // unspecified; a null parent_id makes parentId.equals throw.
        Set<String> parentIds = new HashSet<>();
        // Two passes: the first gathers the distinct parent ids, then each id rescans the whole
        // list. Goods A(p1), B(p2) and C(p1) give {"p1":[A,C],"p2":[B]}, with each array keeping
        // list order. parent_id and ccid are not written into the items themselves, and an empty
        // list gives "{}".
        JSONObject obj = new JSONObject();
        for (int i = 0; i < goodlist.size(); i++) {
            parentIds.add(goodlist.get(i).getParent_id());
        }
        for (String parentId : parentIds) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < goodlist.size(); i++) {
                if (parentId.equals(goodlist.get(i).getParent_id())) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", goodlist.get(i).getId());
                        json.put("name", goodlist.get(i).getName());
                        // num is an int, so it is written as a JSON number; the other fields go in
                        // as their getters return them.
                        json.put("num", goodlist.get(i).getNum());
                        json.put("code", goodlist.get(i).getCode());
                        json.put("unit", goodlist.get(i).getUnit());
                        json.put("barcode", goodlist.get(i).getBarcode());
                        json.put("boxin", goodlist.get(i).getBoxin());
                        json.put("logo", goodlist.get(i).getLogo());
                        json.put("specify", goodlist.get(i).getSpecify());
                        json.put("price", goodlist.get(i).getPrice());
                        array.put(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                obj.put(parentId, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj.toString();
    }

    public static class JsonBuilder {
        /**
         * One JSONObject per builder, filled by chained add calls; a later add with the same key
         * replaces the earlier value.
         */
        JSONObject jsonObject = new JSONObject();
        JsonArray jsonArray = new JsonArray();

        public JsonBuilder add(String key, Object value) {
            try {
                // A JSONException from put, such as one for a non-finite number, is only printed;
                // that key is left out and the chain continues.
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;

        }

        public String build() {
            // build only reads the object, so it can be called again after more add calls and
            // returns the current contents each time.
            String s = jsonObject.toString();
            try {
                byte[] bytes = s.getBytes();
                s = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return s;
        }
    }

}
