/*
 * A horizontal scroll view that reports taps to a listener but not drags. Each touch-down clears
 * the moved flag, and a move beyond the system touch slop in either direction sets it. On release
 * the listener fires only if the flag is still clear. Every event is still passed on to
 * HorizontalScrollView, so scrolling works as normal.
 */
package com.peltalix.duoraorder_version1.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动条: 只有单击(没有滑动)时才回调 onSingleTouch
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
    private OnSingleTouchListener onSingleTouchListener;
    private float downX, downY;
    private boolean moved;//这次手势滑动过
    private int touchSlop;

    public interface OnSingleTouchListener {
        void onSingleTouch();
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is the scaled distance in pixels a finger may drift and still count as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
        this.onSingleTouchListener = onSingleTouchListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Distance is measured from the down point, not from the last move, so small
                // drifts that add up past the slop still count as a drag.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                //手指没滑动才算单击
                if (!moved && onSingleTouchListener != null) {
                    onSingleTouchListener.onSingleTouch();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
