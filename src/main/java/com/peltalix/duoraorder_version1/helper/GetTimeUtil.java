/*
 * Formats epoch times with SimpleDateFormat in the device's default time zone. The second-based
 * methods multiply by 1000L first, so 1500000000 becomes 1500000000000 ms instead of overflowing
 * int.
 */
package com.peltalix.duoraorder_version1.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式化工具，参数为秒级时间戳
 */
public class GetTimeUtil {

    //当前时间，用于刷新时间
    public static String getTime() {
        return format("MM-dd HH:mm", System.currentTimeMillis());
    }

    public static String getTime(int seconds) {
        return format("yyyy-MM-dd HH:mm", seconds * 1000L);
    }

    //下单时间
    public static String getOrderSendTime(String seconds) {
        // Throws NumberFormatException on a null or non-numeric string.
        return format("yyyy-MM-dd HH:mm", Long.parseLong(seconds) * 1000L);
    }

    public static String getMessageTime(int seconds) {
        return format("yyyy-MM-dd", seconds * 1000L);
    }

    public static String getOrderStateTime(int seconds) {
        return format("MM-dd HH:mm", seconds * 1000L);
    }

    public static String getVouchersTime(int seconds) {
        return format("yyyy-MM-dd", seconds * 1000L);
    }

    private static String format(String pattern, long millis) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
