package com.peltalix.duoraorder_version1.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.peltalix.duoraorder_version1.R;

import java.util.ArrayList;

/**
 * 商品详情图片的指示点：当前页的点为选中图标，其余为普通图标
 */
public class DialogPageChangeListener implements ViewPager.OnPageChangeListener {

    private ImageView[] imageViews;
    private ArrayList<View> pageViews;

    public DialogPageChangeListener(ArrayList<View> pageViews, ImageView[] imageViews) {
        this.pageViews = pageViews;
        this.imageViews = imageViews;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setBackgroundResource(i == position % pageViews.size()
                    ? R.mipmap.face_float_icon_on : R.mipmap.face_float_icon);
        }
    }
}
