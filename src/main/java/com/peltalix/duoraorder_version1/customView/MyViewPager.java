/*
 * Drives the shop banner: a CustomViewPager of logo images with a dot row and an optional 3000 ms
 * auto-advance. Callers run the steps themselves. addData builds pages from maps whose "logo"
 * entry is the image URL and sets the adapter. initPoint rebuilds the dots, installs the page
 * change listener and jumps to a start position. sendMessage starts the scroll loop. pageViews is
 * created once in the constructor and reused by every later call, and detaching the pager from its
 * window removes the pending scroll message.
 */
package com.peltalix.duoraorder_version1.customView;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.EventPageAdapter;
import com.peltalix.duoraorder_version1.listener.NavigationPageChangeListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 店铺bar轮播view
 * Shop banner that scrolls every 3000 ms once sendMessage is called.
 */
public class MyViewPager {
    private CustomViewPager viewPager;
    private View view;
    private LinearLayout mViewPoints;
    private ImageView[] imageViews;
    private FragmentActivity activity;
    private ImageView imageView;
    /**
     * Created once and cleared on each addData, so every adapter and page listener is given this
     * same list object.
     */
    private ArrayList<View> pageViews;
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int index = viewPager.getCurrentItem();
                    // Steps one item ahead of the current position, whether that position came
                    // from scrolling or from a swipe.
                    viewPager.setCurrentItem(index + 1);
                    mHandler.sendEmptyMessageDelayed(1, 3000);
                    break;
            }
            super.dispatchMessage(msg);
        }
    };

    public MyViewPager(View view, FragmentActivity activity) {
        this.view = view;
        this.activity = activity;
        findViewByID(view);
        pageViews = new ArrayList<>();
        // The loop stops when the banner leaves the window, so a closed screen is not kept alive.
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mHandler.removeMessages(1);
            }
        });
    }

    public void addData(List<Map<String, String>> list_bar) {
        pageViews.clear();
        // A null or empty list leaves no pages and sets no new adapter.
        if (list_bar != null && list_bar.size() > 0) {
            for (int i = 0; i < list_bar.size(); i++) {
                ImageView imageView = new ImageView(activity);
                // Each page carries its index as its tag.
                imageView.setTag(i);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The same placeholder image shows while the logo loads and stays if loading
                // fails.
                Picasso.with(activity).load(list_bar.get(i).get("logo")).placeholder(R.mipmap.bannerzhanwei).error(R.mipmap.bannerzhanwei).into(imageView);
                pageViews.add(imageView);
            }
            viewPager.setAdapter(new EventPageAdapter(pageViews));
        }
    }

    private void findViewByID(View view) {
        viewPager = (CustomViewPager) view.findViewById(R.id.viewPager_home);
        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);
    }

    public void initPoint() {
        // The dot row stays visible even for a single banner, since nothing here hides it.
        mViewPoints.removeAllViews();
        // The dots come from pageViews, so initPoint must follow addData for the dots to match the
        // banners.
        imageViews = new ImageView[pageViews.size()];
        // 创建imageview数组
        for (int i = 0; i < pageViews.size(); i++) {
            imageView = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Up to three dots get 8 px side margins and more get 5 px.
            if (imageViews.length <= 3) {
                layoutParams.setMargins(8, 0, 8, 0);
            } else {
                layoutParams.setMargins(5, 0, 5, 0);
            }
            imageView.setLayoutParams(layoutParams);
            imageViews[i] = imageView;
            if (i == 0) {
                //默认选中第一张轮播图
                imageViews[i].setBackgroundResource(R.mipmap.face_float_icon_on);
            } else {
                imageViews[i].setBackgroundResource(R.mipmap.face_float_icon);
            }
            mViewPoints.addView(imageViews[i]);
        }

        //设置Viewpager的页面切换监听
        viewPager.setOnPageChangeListener(new NavigationPageChangeListener(pageViews, imageViews));
        // Starts at the page count times 100, e.g. four banners give item 400 and no banners give
        // item 0.
        viewPager.setCurrentItem(pageViews.size() * 100);
    }

    /**
     * Each call starts another 3000 ms loop; calling it twice makes pages advance twice as often.
     * The loops end when the banner leaves the window.
     */
    public void sendMessage() {
        mHandler.sendEmptyMessageDelayed(1, 3000);
    }
}
