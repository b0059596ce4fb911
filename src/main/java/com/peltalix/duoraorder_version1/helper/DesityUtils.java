/*
 * Converts dp to pixels, rounding to nearest: 10dp at density 1.5 gives (int)15.5 = 15.
 */
package com.peltalix.duoraorder_version1.helper;

import android.content.Context;

/**
 * 尺寸转换工具
 */
public class DesityUtils {

    //dp转px
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
