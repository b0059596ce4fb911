package com.peltalix.duoraorder_version1.gson;

/**
 * "code": 200,
 * "result": {"id": "1", "name": "便民超市", "province": "1", "location": "...",
 *            "latitude": "39.9", "longitude": "116.4", "invite_code": "A1B2C3"}
 *
 * Response model of /setting/signup (the shop profile).
 */
public class Gson_Market {
    /**
     * Only result is mapped; the reply's status code is not read.
     */
    Result result;

    public Result getResult() {
        return result;
    }

    /**
     * The stored shop profile.
     */
    public static class Result {
        String name;
        String province;
        String location;
        /**
         * latitude and longitude are decimal strings such as "39.9" and "116.4"; parse them before
         * using them as coordinates.
         */
        String latitude;
        String longitude;
        String id;
        String invite_code;

        public String getName() {
            return name;
        }

        public String getProvince() {
            return province;
        }

        public String getLocation() {
            return location;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getId() {
            return id;
        }

        public String getInvite_code() {
            return invite_code;
        }
    }
}
