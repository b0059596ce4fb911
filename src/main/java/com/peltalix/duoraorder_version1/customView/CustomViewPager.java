/*
 * A ViewPager that records where each touch starts. Once a move is more horizontal than vertical,
 * it tells its parent not to intercept the rest of the gesture, so an enclosing vertical scroller
 * cannot take a sideways swipe.
 */
package com.peltalix.duoraorder_version1.customView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 横向拖动时不让外层(如ReboundScrollView)抢走手势的ViewPager
 */
public class CustomViewPager extends ViewPager {
    private float downX, downY;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // For example, dx 30 and dy 10 claims the gesture, while dx 10 and dy 30 leaves it
                // to the parent.
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
