/*
 * Fills each grid cell with one brand name string. item_brand is inflated only when no recycled
 * view is given, but without a ViewHolder the TextView is looked up on every call.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

import java.util.List;

/**
 * 搜索页推荐品牌的格子：品牌名
 */
public class BrandAdapter extends BasicAdapter<String> {

    public BrandAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_brand, parent, false);
        }
        // A recycled view keeps its old text until this setText replaces it.
        TextView tv_brand = (TextView) convertView.findViewById(R.id.tv_brand_item);
        tv_brand.setText(list.get(position));
        return convertView;
    }
}
