/*
 * Pages a fixed set of views in an endless loop: getCount reports Integer.MAX_VALUE and each
 * position maps to a view by position modulo the list size, so with three views position 7 shows
 * view 1. The list must not be empty, or the modulo throws ArithmeticException.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

public class EventPageAdapter extends PagerAdapter
{
    private ArrayList<View> pageViews;

    public EventPageAdapter(ArrayList<View> pageViews)
    {
        super();
        this.pageViews = pageViews;
    }

    @Override
    public void destroyItem(View container, int position, Object object)
    {
        // Views are detached only when there are more than three; with three or fewer each view
        // stays attached.
        if(pageViews.size()>3) {
            ((ViewPager) container).removeView(pageViews.get(position%pageViews.size()));
        }
    }

    @Override
    public int getCount()
    {
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        // Exceptions from addView are swallowed, so a view that is already attached stays in
        // place; the view itself is returned as the page key that isViewFromObject compares by
        // identity.
        try{((ViewPager) container).addView(pageViews.get(position%pageViews.size()), 0);}catch(Exception e){}
        return pageViews.get(position%pageViews.size());
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0 == arg1;
    }

    @Override
    public void startUpdate(View container)
    {
    }
}
