/*
 * Fills a grid of kinds. Each cell shows the text stored under "big_kind" and an image that
 * Picasso loads from the "item_pic" URL with a fixed suffix added. Cells are recycled through a
 * holder kept in the view tag.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class KindGridAdapter extends BaseAdapter {
    private List<Map<String,Object>> list;
    private LayoutInflater inflater;
    private Activity context;

    public KindGridAdapter(List<Map<String,Object>> list, Activity context){
        super();
        this.list=list;
        this.context=context;
        // The inflater is built once here and reused for every cell.
        inflater=LayoutInflater.from( context );
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get( position );
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final  ViewHolder viewHolder;
        if (convertView==null){
            convertView=inflater.inflate( R.layout.item_gridview,parent,false );
            // The cell height is one third of the screen width and is set only when a cell is
            // first inflated; on a display 1080 pixels wide, each cell is 360 pixels tall.
            int width=context.getWindowManager().getDefaultDisplay().getWidth();
            AbsListView.LayoutParams param=new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT,width/3 );
            convertView.setLayoutParams( param );
            viewHolder=new  ViewHolder();
            viewHolder.tv_kind_item=(TextView)convertView.findViewById( R.id.tv_kind_item );
            viewHolder.pic_item=(ImageView)convertView.findViewById( R.id.pic_item );
            convertView.setTag( viewHolder );
        }else {
            viewHolder=(ViewHolder) convertView.getTag();
        }
        // Each map must hold both keys, because calling toString on a missing value throws a
        // NullPointerException.
        viewHolder.tv_kind_item.setText( list.get( position ).get("big_kind").toString() );
        Picasso.with( context ).load( list.get(position).get("item_pic").toString() + "_2w60h60" ).placeholder( R.mipmap.app_icon ).error( R.mipmap.app_icon ).into( viewHolder.pic_item );
        return convertView;
    }

    /**
     * Because it is static, the holder keeps no reference to the adapter.
     */
    public static class ViewHolder{
        TextView tv_kind_item;
        ImageView pic_item;
    }
}
