/*
 * Highlights the indicator dot for the selected ViewPager page and resets the other dots to the
 * plain icon. The selected position is wrapped by the page count before it indexes the dot array.
 */
package com.peltalix.duoraorder_version1.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.peltalix.duoraorder_version1.R;

import java.util.ArrayList;

public class NavigationPageChangeListener implements ViewPager.OnPageChangeListener {
    
    private ImageView[] imageViews;
    private ArrayList<View> pageViews;
    
    public NavigationPageChangeListener(ArrayList<View> pageViews, ImageView[] imageViews) {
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
    public void onPageSelected(int arg0) {
        setPointStatus(arg0);
    }
    
    private void setPointStatus(int position) {
        // With 3 pages, position 4 gives index 1. pageViews must be non-empty, and imageViews
        // needs an entry at every wrapped index.
        int currentIndex = position % pageViews.size();
        for (int i = 0; i < imageViews.length; i++) {
            // The active dot is set again on every pass; only the other dots get the plain icon.
            imageViews[currentIndex].setBackgroundResource(
                    R.mipmap.face_float_icon_on);
            if (currentIndex != i) {
                imageViews[i].setBackgroundResource(
                        R.mipmap.face_float_icon);
            }
        }
    }
}
