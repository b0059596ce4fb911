/*
 * Gson model of the /sign/register reply: an int status code, an error text and a nested Result
 * with the user's phone, session hash and shop details. Gson fills the package-private fields by
 * matching JSON keys to field names, so a renamed field silently stops receiving its value. Every
 * Result value, ids and coordinates included, is a String, so callers convert them themselves.
 */
package com.peltalix.duoraorder_version1.gson;

/**
 * "code": 200,
 * "error_text": "signin",
 * "result": {"id": "1", "phone": "13800000000", "hash": "...", "name": "", "location": "", ...}
 *
 * Response model of /sign/register; error_text "signin" means the user had logged in before.
 */
public class Gson_User {
    /**
     * Gson leaves this at 0 when the reply has no code key, so a check for 200 fails rather than
     * throws.
     */
    int code;
    String error_text;
    /**
     * Null when the reply has no result object, so check it before calling its getters.
     */
    Result result;

    public int getCode() {
        return code;
    }

    public String getError_text() {
        return error_text;
    }

    public Result getResult() {
        return result;
    }

    /**
     * The user and its shop profile.
     */
    public static class Result {
        String phone;
        String hash;
        String name;
        String id;
        String logo;
        String location;
        String longitude;
        String latitude;
        String store;
        String store_id;
        String city;
        String province;
        String invite_code;

        public String getPhone() {
            return phone;
        }

        public String getHash() {
            return hash;
        }

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public String getLogo() {
            return logo;
        }

        public String getLocation() {
            return location;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getStore() {
            return store;
        }

        public String getStore_id() {
            return store_id;
        }

        public String getCity() {
            return city;
        }

        public String getProvince() {
            return province;
        }

        public String getInvite_code() {
            return invite_code;
        }
    }
}
