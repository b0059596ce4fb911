package com.peltalix.duoraorder_version1.gson;

/**
 * {"id": "1", "name": "北京市", "province_id": "1"}
 *
 * One city of the assets file city.json.
 */
public class Gson_CityBean {
    String id;
    String name;
    /**
     * Like every id here, a string; compare it with equals.
     */
    String province_id;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvince_id() {
        return province_id;
    }
}
