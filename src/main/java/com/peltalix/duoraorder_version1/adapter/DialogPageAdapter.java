/*
 * Pages a fixed list of prebuilt views. instantiateItem adds the view at that position to the
 * container and returns the view itself as the page key, so isViewFromObject compares by identity
 * and destroyItem removes that same view. A View can have only one parent, so a page view must not
 * be attached elsewhere while it is shown.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 商品详情对话框的图片翻页，页数即图片数
 */
public class DialogPageAdapter extends PagerAdapter {
    private ArrayList<View> pageViews;

    public DialogPageAdapter(ArrayList<View> pageViews) {
        super();
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
