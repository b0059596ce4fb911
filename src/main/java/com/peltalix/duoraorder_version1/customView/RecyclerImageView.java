/*
 * An image view that drops its drawable after it is detached from the window, so this view no
 * longer holds the image.
 */
package com.peltalix.duoraorder_version1.customView;

import android.content.Context;
import android.widget.ImageView;

/**
 * 离开窗口时清掉图片, 释放内存
 */
public class RecyclerImageView extends ImageView {

    public RecyclerImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageDrawable(null);
    }
}
