/*
 * Runs an auto-scrolling image banner with a row of position dots. The constructor binds the pager
 * and dot container and stops the scroll loop whenever the pager leaves the window. addData then
 * builds one image page per URL, sets the adapter and calls initPoint. initPoint creates one dot
 * per page and installs a page change listener over pages and dots. When there is more than one
 * page, it also posts the first delayed message, which starts the loop in mHandler.
 */
package com.peltalix.duoraorder_version1.customView;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.EventPageAdapter;
import com.peltalix.duoraorder_version1.listener.NavigationPageChangeListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播图片
 * Auto-scrolling banner; the handler advances one page every 3000 ms.
 */
public class EventViewPager {
    private ViewPager viewPager;
    private View view;
    private LinearLayout mViewPoints;
    private ImageView[] imageViews;
    private FragmentActivity activity;
    private ImageView imageView;
    private ArrayList<View> pageViews;
    /**
     * Created on the constructing thread, so the scrolling runs on that thread's looper; only
     * message 1 is acted on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int index = viewPager.getCurrentItem();
                    // Moves one page forward from the current page, including a page the user
                    // swiped to.
                    viewPager.setCurrentItem(index + 1);
                    // Reposts itself, so once started the loop runs until the handler's messages
                    // are removed, which happens when the banner leaves the window.
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
            // Messages other than 1 reach only the base dispatch.
            super.dispatchMessage(msg);
        }
    };

    public EventViewPager(View view, FragmentActivity context) {
        this.view = view;
        this.activity = context;
        findViewByID(view);
        // The loop stops when the banner leaves the window, so a closed screen is not kept alive.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removing message 1 ends the reposting loop; it restarts only when initPoint runs
                // again with more than one page.
                mHandler.removeMessages(1);
            }
        });
    }

    public void addData(List<String> list_imag) {
        pageViews = new ArrayList<>();
        pageViews.clear();
        // An empty list gets one app-icon page, so the pager always has a page, and initPoint then
        // hides the dots.
        if (list_imag.size() <= 0) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.mipmap.app_icon);
            pageViews.add(imageView);
        } else {
            for (int i = 0; i < list_imag.size(); i++) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Picasso loads each URL asynchronously, so a page stays blank until its image
                // arrives.
                Picasso.with(activity).load(list_imag.get(i)).into(imageView);
                pageViews.add(imageView);
            }
        }
        viewPager.setAdapter(new EventPageAdapter(pageViews));
        viewPager.setCurrentItem(0);
        initPoint();
    }

    private void findViewByID(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager_home);
        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);
    }

    public void initPoint() {
        // One dot per page, including the placeholder page for an empty list; dots already in the
        // container are kept and the new ones are appended.
        imageViews = new ImageView[pageViews.size()];
        // 创建imageview数组
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(activity);
            imageViews[i] = imageView;
            if (i == 0) {
                //默认选中第一张轮播图
                imageViews[i].setBackgroundResource(R.mipmap.face_float_icon_on);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.face_float_icon);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Every dot gets a fixed 5 px side margin.
            layoutParams.setMargins(5, 0, 5, 0);
            imageView.setLayoutParams(layoutParams);
            mViewPoints.addView(imageViews[i]);
        }

        if (pageViews.size() <= 1)
            mViewPoints.setVisibility(View.GONE);
        else
            mViewPoints.setVisibility(View.VISIBLE);

        //设置Viewpager的页面切换监听
        viewPager.setOnPageChangeListener(new NavigationPageChangeListener(pageViews, imageViews));
        viewPager.setCurrentItem(0);
        // Each call with more than one page posts one more message, and each message keeps up its
        // own 3000 ms loop.
        if (pageViews.size() > 1) {
            mHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }
}
