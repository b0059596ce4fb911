package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"appraisal": "送货很快", "score": "5.0",
 *             "user": {"phone": "13800000000", "create_time": "1500000000"}}]
 *
 * Response model of /appraisal; field names are the JSON keys.
 */
public class Gson_Appraisal {
    /**
     * Only result is mapped, so a top-level status code in the reply is not read.
     */
    List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /**
     * One review; "user" may be null.
     */
    public static class Result {
        String appraisal;
        /**
         * score is a decimal string such as "5.0"; parse it before comparing or averaging.
         */
        String score;
        User user;

        public String getAppraisal() {
            return appraisal;
        }

        public String getScore() {
            return score;
        }

        public User getUser() {
            return user;
        }

        /**
         * Reviewer's phone and the review time (unix seconds).
         */
        public static class User {
            String phone;
            String create_time;

            public String getPhone() {
                return phone;
            }

            public String getCreate_time() {
                return create_time;
            }
        }
    }
}
