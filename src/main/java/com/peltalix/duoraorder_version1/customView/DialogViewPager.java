/*
 * Fills the picture pager and its dot row inside the goods detail dialog from a list of image
 * URLs. The constructor works in a fixed order. It finds the pager and dot container in the given
 * view, builds one image page per URL and sets the adapter, then builds one dot per URL. Last, it
 * installs a page change listener that gets both the pages and the dots. DetailDialog creates a
 * new instance for each in-stock item it loads.
 */
package com.peltalix.duoraorder_version1.customView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.DialogPageAdapter;
import com.peltalix.duoraorder_version1.listener.DialogPageChangeListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情弹出框的viewPager
 * Builds the picture pager and page dots inside the detail dialog view.
 */
public class DialogViewPager {
    private ViewPager viewPager;
    private View view;
    private LinearLayout mViewPoints;
    private ImageView[] imageViews;
    private FragmentActivity activity;
    /**
     * The dot count follows this list, not pageViews, so an empty list gets one placeholder page
     * but no dots.
     */
    private List<String> list_image;
    private ImageView imageView;
    private ArrayList<View> pageViews;

    public DialogViewPager(View view, FragmentActivity context, List<String> list_imag) {
        this.view = view;
        this.activity = context;
        this.list_image = list_imag;
        findViewByID(view);
        addData(list_imag);
        initPoint();
    }

    private void addData(List<String> list_imag) {
        pageViews = new ArrayList<>();
        pageViews.clear();
        // An empty list builds only a single app-icon page in pageViews.
        if (list_imag.size() <= 0) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(R.mipmap.app_icon);
            pageViews.add(imageView);
        } else {
            DialogPageAdapter dialogPageAdapter = new DialogPageAdapter(pageViews);
            for (int i = 0; i < list_imag.size(); i++) {
                RecyclerImageView imageView = new RecyclerImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Picasso loads each URL asynchronously into its page, with a fixed suffix
                // appended to the URL.
                Picasso.with(activity).load(list_imag.get(i) + "_2w320h320").into(imageView);
                pageViews.add(imageView);
                dialogPageAdapter.notifyDataSetChanged();
            }
            viewPager.setAdapter(dialogPageAdapter);
            viewPager.setCurrentItem(0);
        }

    }

    private void findViewByID(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager_home);
        mViewPoints = (LinearLayout) view.findViewById(R.id.viewGroup);
    }

    public void initPoint() {
        // Clears the dots of any earlier instance on the same layout, since the dialog reuses one
        // view.
        mViewPoints.removeAllViews();
        imageViews = new ImageView[list_image.size()];
        // 创建imageview数组
        for (int i = 0; i < list_image.size(); i++) {
            imageView = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Three or fewer dots get 8 px side margins and more get 5 px, e.g. two dots sit 16 px
            // apart and six dots 10 px apart.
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
        // With one picture or none, the dot row is hidden.
        if (list_image.size() <= 1) {
            mViewPoints.setVisibility(View.GONE);
        } else {
            mViewPoints.setVisibility(View.VISIBLE);
        }

        //设置Viewpager的页面切换监听
        viewPager.setOnPageChangeListener(new DialogPageChangeListener(pageViews, imageViews));
        viewPager.setCurrentItem(0);
    }
}
