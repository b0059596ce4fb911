/*
 * A scroll view that, when already at its top or bottom, moves its single child by translationY at
 * half the finger's distance instead of scrolling. On release or cancel it animates the child back
 * to zero. lastY is also recorded in onInterceptTouchEvent, because a down that a child consumes
 * never reaches onTouchEvent.
 */
package com.peltalix.duoraorder_version1.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 有弹性的ScrollView: 滚到顶部或底部还继续拖时内容跟着移动, 松手后弹回
 */
public class ReboundScrollView extends ScrollView {
    private static final float MOVE_FACTOR = 0.5f;//拖动的阻尼
    private float lastY;

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        if (child == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // For example, with the child at 0 and the finger moving 40 px down at the top,
                // the offset is 20, so the child shifts 20 px.
                float offset = child.getTranslationY() + dy * MOVE_FACTOR;
                boolean atTop = getScrollY() <= 0;
                // When the content is shorter than the view, child height minus view height is
                // negative, so atBottom is true at scroll 0 together with atTop.
                boolean atBottom = getScrollY() >= child.getHeight() - getHeight();
                if ((atTop && offset > 0) || (atBottom && offset < 0)) {
                    child.setTranslationY(offset);
                    return true;
                }
                // Away from an edge, the offset is reset and the event falls through to normal
                // scrolling.
                child.setTranslationY(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //弹回原位
                if (child.getTranslationY() != 0) {
                    child.animate().translationY(0).setDuration(300).start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
