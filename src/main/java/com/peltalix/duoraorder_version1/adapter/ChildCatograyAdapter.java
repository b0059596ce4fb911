/*
 * Shows category names as fixed-height rows built from R.layout.left_listview and highlights one
 * of them. mSelect holds the highlighted position, starting at 0; changeSelected moves it and
 * redraws, and setData2View gives the row at mSelect a white background, red text and a visible
 * bg_left_listview, while every other row gets grey text, the bg_list background and a visible
 * tv_line_left.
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
import com.peltalix.duoraorder_version1.bean.ChildCatograyBean;
import com.peltalix.duoraorder_version1.helper.DesityUtils;

import java.util.List;

public class ChildCatograyAdapter extends BaseAdapter {
    private List<ChildCatograyBean> list;
    private Context context;
    /**
     * Not checked against the list size, so a position beyond the last row highlights nothing.
     */
    private int mSelect = 0;

    public ChildCatograyAdapter(Context context, List<ChildCatograyBean> list) {
        this.context = context;
        this.list = list;
    }

    public void changeSelected(int positon) { //刷新方法
        // Redraws only when the selection actually moves; selecting the current row again does
        // nothing.
        if (positon != mSelect) {
            mSelect = positon;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        Viewholder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.left_listview, null);
            //设置item的高度
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DesityUtils.dip2px(context, 50));
            convertView.setLayoutParams(param);
            viewholder = new Viewholder();
            findViewByID(convertView, viewholder);
            convertView.setTag(viewholder);
        } else
            viewholder = (Viewholder) convertView.getTag();

        setData2View(convertView, viewholder, position);

        return convertView;
    }

    private void setData2View(View convertView, Viewholder viewholder, int position) {
        viewholder.tv_catogray.setText(list.get(position).getKind());

        // Both branches set background, indicator visibility and text color, since a recycled row
        // may still carry the other style.
        if (mSelect == position) {
            convertView.setBackgroundColor(Color.WHITE);
            viewholder.bg_left_listview.setVisibility(View.VISIBLE);
            viewholder.tv_line_left.setVisibility(View.INVISIBLE);

            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.red);
            viewholder.tv_catogray.setTextColor(colorStateList);
        } else {
            viewholder.bg_left_listview.setVisibility(View.INVISIBLE);
            viewholder.tv_line_left.setVisibility(View.VISIBLE);

            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.dark_grey);
            viewholder.tv_catogray.setTextColor(colorStateList);
            int backgroundColor   = context.getResources().getColor(R.color.bg_list);
            convertView.setBackgroundColor(backgroundColor);
        }
    }

    private void findViewByID(View view, Viewholder viewholder) {
        viewholder.tv_catogray = (TextView) view.findViewById(R.id.tv_catogray);
        viewholder.bg_left_listview = (TextView) view.findViewById(R.id.bg_left_listview);
        viewholder.tv_line_left = (TextView) view.findViewById(R.id.tv_line_left);
    }

    class Viewholder {
        TextView tv_catogray;
        TextView bg_left_listview;
        TextView tv_line_left;
    }
}
