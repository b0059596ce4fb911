/*
 * Adds nothing to NavigationPageChangeListener: the constructor passes the page views and
 * indicator images straight to it, so all paging behaviour is inherited.
 */
package com.peltalix.duoraorder_version1.listener;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 商品详情图片的指示点：与 NavigationPageChangeListener 相同，当前页的点为选中图标
 */
public class DialogPageChangeListener extends NavigationPageChangeListener {

    public DialogPageChangeListener(ArrayList<View> pageViews, ImageView[] imageViews) {
        super(pageViews, imageViews);
    }
}
