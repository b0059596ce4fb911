package com.rey.material.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the rey5137 material TabPageIndicator: the served aar needs appcompat-v7 (not
 * served) and ViewPager methods support-v4 r7 lacks. A small tab strip: one tab per page title of
 * the pager's adapter; a tap selects the page; the current tab is highlighted and scrolled to.
 * r7's ViewPager keeps one page-change listener, so the strip listens itself and forwards.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int COLOR_SELECTED = 0xFFFF6600;
    private static final int COLOR_NORMAL = 0xFF555555;

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selected = -1;
    private Paint linePaint;

    /**
     * Only the view's base attributes reach super; tab padding, colours and the indicator's height
     * are the fixed values in this class. This is unlike the library view, which reads them from
     * its own styleable attributes.
     */
    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linePaint = new Paint();
        linePaint.setColor(COLOR_SELECTED);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        tabLayout.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padH = dp(14);
        int padV = dp(10);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(15);
            tab.setTextColor(COLOR_NORMAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padH, padV, padH, padV);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        selected = -1;
        selectTab(pager.getCurrentItem());
    }

    public void setCurrentItem(int position) {
        if (viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        selectTab(position);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Colours the tab at position, un-colours the others and scrolls it to the middle. */
    private void selectTab(int position) {
        if (position < 0 || position >= tabLayout.getChildCount()) {
            return;
        }
        selected = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        invalidate();
        // Posted so the tabs have been laid out when their place is read.
        post(new Runnable() {
            @Override
            public void run() {
                if (selected < 0 || selected >= tabLayout.getChildCount()) {
                    return;
                }
                View tab = tabLayout.getChildAt(selected);
                smoothScrollTo(tab.getLeft() + tab.getWidth() / 2 - getWidth() / 2, 0);
            }
        });
    }

    /** Draws a line under the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (selected >= 0 && selected < tabLayout.getChildCount()) {
            View tab = tabLayout.getChildAt(selected);
            int left = tabLayout.getLeft() + tab.getLeft();
            canvas.drawRect(left, getHeight() - dp(3), left + tab.getWidth(), getHeight(), linePaint);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
