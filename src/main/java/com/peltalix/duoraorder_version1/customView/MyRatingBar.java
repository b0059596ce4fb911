/*
 * A rating bar set to indicator mode when built, so it shows a score and ignores user touches.
 */
package com.peltalix.duoraorder_version1.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 只用来显示评分的星级条
 */
public class MyRatingBar extends RatingBar {

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIsIndicator(true);
    }
}
