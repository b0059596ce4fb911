/*
 * Shows map place-picking results, one row per AddressBean with its place title and its address
 * text. Rows are recycled with a ViewHolder tag. The bean's LatLonPoint is not used here.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.bean.AddressBean;

import java.util.List;

/**
 * 地图选点的地址列表：每行是地点名称和地址
 */
public class MyListAdapter extends BasicAdapter<AddressBean> {

    public MyListAdapter(Context context, List<AddressBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_location, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_title_location = (TextView) convertView.findViewById(R.id.tv_title_location);
            viewHolder.tv_describle_location = (TextView) convertView.findViewById(R.id.tv_describle_location);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A bean whose fields were never set gives null, which shows as empty text.
        viewHolder.tv_title_location.setText(list.get(position).getPoiTitle());
        viewHolder.tv_describle_location.setText(list.get(position).getDescrible());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_title_location;
        TextView tv_describle_location;
    }
}
