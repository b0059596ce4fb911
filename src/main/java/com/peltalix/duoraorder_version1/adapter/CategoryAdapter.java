/*
 * Binds second-level category cells from a list whose elements are either Maps or ChildrenEntity
 * objects, choosing per element with instanceof. A ViewHolder kept in the view tag limits view
 * lookups to once per inflated cell. Picasso loads each image with a size suffix on its address
 * and shows the app icon while loading or on failure.
 */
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
import java.util.Map;

/**
 * 分类页右边的二级分类格子：名称和图片。格子是 ChildrenEntity（CategoryFragment），
 * 或含 child_category、item_pic 的 Map（TestFragment）
 */
public class CategoryAdapter<T> extends BasicAdapter<T> {

    /**
     * The argument order is list first, then context, the reverse of BasicAdapter's constructor.
     */
    public CategoryAdapter(List<T> list, FragmentActivity context) {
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
        String name, logo;
        // Any element that is not a Map is cast to ChildrenEntity; another type throws
        // ClassCastException.
        if (list.get(position) instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) list.get(position);
            // A missing key gives null and toString then throws NullPointerException, so each map
            // needs both "child_category" and "item_pic".
            name = map.get("child_category").toString();
            logo = map.get("item_pic").toString();
        } else {
            Gson_Category_all.ResultEntity.ChildrenEntity child = (Gson_Category_all.ResultEntity.ChildrenEntity) list.get(position);
            name = child.getName();
            logo = child.getLogo();
        }
        viewHolder.tv_kind_item.setText(name);
        // The suffix is appended to the address as it stands; for example, a.jpg becomes
        // a.jpg_2w60h60.
        Picasso.with(context).load(logo + "_2w60h60").placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(viewHolder.pic_item);
        return convertView;
    }

    static class ViewHolder {
        TextView tv_kind_item;
        ImageView pic_item;
    }
}
