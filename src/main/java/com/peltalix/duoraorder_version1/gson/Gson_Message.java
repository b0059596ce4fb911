package com.peltalix.duoraorder_version1.gson;

import java.util.List;

/**
 * "code": 200,
 * "result": [{"title": "欢迎使用", "text": "...", "time": "1500000000"}]
 *
 * Response model of /notification (the message list).
 */
public class Gson_Message {
    List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    /**
     * One message; "time" is unix seconds.
     */
    public static class Result {
        String title;
        String text;
        /**
         * Unix seconds as a string; parse it before passing it to the GetTimeUtil methods that
         * take int seconds.
         */
        String time;

        public String getTitle() {
            return title;
        }

        public String getText() {
            return text;
        }

        public String getTime() {
            return time;
        }
    }
}
