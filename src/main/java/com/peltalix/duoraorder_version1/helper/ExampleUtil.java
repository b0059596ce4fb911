/*
 * Null-safe blank check; the null test comes before trim, so null never throws.
 */
package com.peltalix.duoraorder_version1.helper;

/**
 * 推送消息工具
 */
public class ExampleUtil {

    //null、空串或只有空白时为true
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
