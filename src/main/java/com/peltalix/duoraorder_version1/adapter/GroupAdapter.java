/*
 * Lists first-level categories by each map's "name" value. Each row is coloured by comparing it
 * with the title TextView's current text when the row is bound: red on a match, black otherwise.
 * After the title text changes, the list needs notifyDataSetChanged to recolour its rows.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

import java.util.List;
import java.util.Map;

/**
 * 选择一级分类的下拉列表：当前分类（与标题文字相同）红色，其余黑色
 */
public class GroupAdapter extends BasicAdapter<Map<String, String>> {
    private TextView tv_kind; //标题上的分类

    public GroupAdapter(FragmentActivity context, List<Map<String, String>> list, TextView tv_kind) {
        super(context, list);
        this.tv_kind = tv_kind;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_popupwindow, parent, false);
        }
        TextView tv_item = (TextView) convertView.findViewById(R.id.tv_item_popupwindow);
        // A map without "name" gives null, which shows as empty text and never matches the title,
        // so that row is black.
        String name = list.get(position).get("name");
        tv_item.setText(name);
        if (tv_kind.getText().toString().equals(name)) {
            tv_item.setTextColor(Color.RED);
        } else {
            tv_item.setTextColor(Color.BLACK);
        }
        return convertView;
    }
}
