/*
 * Shows the left-hand list of parent categories with one row highlighted as selected. mSelect
 * holds the highlighted index; it starts at 0 and changes only through changeSelected, which
 * redraws the list. Each row is inflated at a fixed 50dp height. setData2View switches the
 * background, side marker, divider and text colour between the selected and unselected styles.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.gson.Gson_Category_all;
import com.peltalix.duoraorder_version1.helper.DesityUtils;

import java.util.List;

/**
 * 左侧父分类列表的适配器
 */
public class ParentCatograyAdapter extends BaseAdapter {

    private Context context;
    private List<Gson_Category_all.ResultEntity> list;
    private int mSelect = 0;

    public ParentCatograyAdapter(Context context, List<Gson_Category_all.ResultEntity> list) {
        this.context = context;
        this.list = list;
    }

    public void changeSelected(int positon) { //刷新方法
        // Selecting the row that is already selected skips the redraw.
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (list != null) ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        Viewholder viewholder;
        if (view == null) {
            // The row is inflated without a parent, which drops the XML root's layout params.
            // Params are therefore set by hand: full width and a fixed 50dp height.
            view = LayoutInflater.from(context).inflate(R.layout.left_listview, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DesityUtils.dip2px(context, 50));
            view.setLayoutParams(param);
            viewholder = new Viewholder();
            findViewByID(view, viewholder);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }
        setData2View(view, viewholder, i);  //设置数据

        return view;
    }

    private void setData2View(View view, Viewholder viewholder, int i) {

        viewholder.tv_catogray.setText(list.get(i).getName());
        // Both branches set every styled property, so a recycled row never keeps the highlight of
        // the row it showed before.
        if (mSelect == i) {
            view.setBackgroundColor(Color.WHITE);
            viewholder.bg_left_listview.setVisibility(View.VISIBLE);
            viewholder.tv_line_left.setVisibility(View.INVISIBLE);
            ColorStateList red = context.getResources().getColorStateList(R.color.red);
            viewholder.tv_catogray.setTextColor(red);
        } else {
            viewholder.bg_left_listview.setVisibility(View.INVISIBLE);
            viewholder.tv_line_left.setVisibility(View.VISIBLE);
            ColorStateList dark_grey = context.getResources().getColorStateList(R.color.dark_grey);
            viewholder.tv_catogray.setTextColor(dark_grey);
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_list));
        }
    }

    private void findViewByID(View view, Viewholder viewholder) {
        viewholder.tv_catogray = (TextView) view.findViewById(R.id.tv_catogray);
        viewholder.bg_left_listview = (TextView) view.findViewById(R.id.bg_left_listview);
        viewholder.tv_line_left = (TextView) view.findViewById(R.id.tv_line_left);

    }

    class Viewholder {
        TextView tv_catogray;   //商品的分类
        TextView bg_left_listview;
        TextView tv_line_left;
    }
}
