/*
 * Backs an expandable list of orders. The group keys come from the parent list, and the map gives
 * each key its goods. Each group header is labelled by its position and shows a total read from
 * tb_cart for that key and for the phone saved in shared preferences. Each child row shows one
 * GoodsBean with the same layout and fields as the order rows. Both kinds of row are recycled
 * through holders kept in the view tag.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class MyExpandAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Ordered group keys; a group's position in this list sets both its header label and the map
     * entry its children come from.
     */
    private List<String> parent;
    /**
     * Every key in parent must have an entry here, because child lookups call get and then size or
     * get on the result.
     */
    private Map<String, List<GoodsBean>> map;

    public MyExpandAdapter( Context context, List<String> parent, Map<String,List<GoodsBean>> map){
        this.context=context;
        this.parent=parent;
        this.map=map;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key=parent.get( groupPosition );
        return map.get( key ).get( childPosition );
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView( int groupPosition,  int childPosition, boolean isLastChild, View convertView, ViewGroup parent ) {
        View view=convertView;
        ViewHolder holder;
        // The parameter named parent is the ViewGroup, so the field is reached through
        // this.parent.
        String key=this.parent.get( groupPosition );
        GoodsBean goodsBean=map.get( key ).get( childPosition );
        if (view==null){
            // Inflated against the list with attachToRoot set to false, so the layout root's own
            // parameters are kept.
            view=LayoutInflater.from( context ).inflate( R.layout.item_order_layout,parent,false );
            holder=new ViewHolder();
            findViewByID(view,holder);
            view.setTag( holder );
        }else {
            holder=(ViewHolder) view.getTag();
        }

        setData2View(holder,goodsBean);
        return view;
    }

    private void setData2View( ViewHolder holder,GoodsBean goodsBean ) {
        holder.tv_name.setText( goodsBean.getName() );
        Picasso.with( context ).load( goodsBean.getLogo()+"_2w60h60" ).placeholder( R.mipmap.app_icon ).error( R.mipmap.app_icon ).into( holder.iv_logo );
        String describle=goodsBean.getSpecify()+" "+goodsBean.getBoxin();
        holder.tv_describle.setText( describle );
        DecimalFormat df=new DecimalFormat( "0.0" );
        // One decimal place; for example "12" shows as ¥12.0.
        holder.tv_price.setText( "¥"+df.format( Double.parseDouble( goodsBean.getPrice() ) ) );
        holder.tv_num.setText( "X"+goodsBean.getNum() );
    }

    private void findViewByID( View view, ViewHolder holder ) {
        holder.iv_logo=(ImageView)view.findViewById( R.id.iv_logo_order );
        holder.tv_name=(TextView)view.findViewById( R.id.tv_name_order );
        holder.tv_describle=(TextView)view.findViewById( R.id.tv_describle_order );
        holder.tv_num=(TextView)view.findViewById( R.id.tv_num_order );
        holder.tv_price=(TextView)view.findViewById( R.id.tv_price_order );
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key=parent.get( groupPosition );
        return map.get( key ).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parent.get( groupPosition );
    }

    @Override
    public int getGroupCount() {
        return parent.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView( int groupPosition, boolean isExpanded, View convertView, ViewGroup parent ) {
        View view=convertView;
        ViewGroupHolder holder;
        if (view == null) {
            // Inflated without a parent, so the 30 dip height is set by hand through explicit
            // layout params.
            view = LayoutInflater.from(context).inflate(R.layout.layout_parent, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DesityUtils.dip2px(context, 30));
            view.setLayoutParams(param);
            holder=new ViewGroupHolder();
            holder.tv_order = (TextView) view.findViewById(R.id.parent_textview);
            holder.tv_price_order=(TextView)view.findViewById( R.id.tv_price_order );
            view.setTag( holder );
        }else {
            holder=(ViewGroupHolder)view.getTag();
        }
        // Labels count from 1, so the first group reads 订单1.
        holder.tv_order.setText("订单"+(groupPosition+1));

        String key=this.parent.get( groupPosition );
        // The total is queried from the database each time the header is bound, using the group
        // key as parent_id, instead of being summed from the map's goods.
        double sum_price=CacheDb.countSumPrice( context,"select * from tb_cart where parent_id=? and phone=?",new String[]{key,MyApplication.getSharePrefsData( "phone" )} );
        DecimalFormat df=new DecimalFormat( "0.0" );
        holder.tv_price_order.setText( "¥"+df.format( sum_price ) );
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // The ids are only positions, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows take clicks.
        return true;
    }


    class ViewHolder{
        ImageView iv_logo;
        TextView tv_name,tv_describle,tv_num,tv_price;
    }

    class ViewGroupHolder{
        TextView tv_order,tv_price_order;
    }
}
