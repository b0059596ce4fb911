package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.gson.Gson_Category_all;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 分类页右边的二级分类格子：名称和图片
 */
public class CategoryAdapter extends BasicAdapter<Gson_Category_all.ResultEntity.ChildrenEntity> {

    public CategoryAdapter(List<Gson_Category_all.ResultEntity.ChildrenEntity> list, FragmentActivity context) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tv_kind_item = (TextView) convertView.findViewById(R.id.tv_kind_item);
            viewHolder.pic_item = (ImageView) convertView.findViewById(R.id.pic_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Gson_Category_all.ResultEntity.ChildrenEntity child = list.get(position);
        viewHolder.tv_kind_item.setText(child.getName());
        Picasso.with(context).load(child.getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(viewHolder.pic_item);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_kind_item;
        ImageView pic_item;
    }
}
