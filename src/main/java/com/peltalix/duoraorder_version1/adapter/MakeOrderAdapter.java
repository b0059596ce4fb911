/*
 * Lists the goods of an order being placed, with one fixed-height row per GoodsBean showing logo,
 * name, spec, unit price and quantity. getView recycles rows through a holder kept in the tag, and
 * setData2View fills them. Nothing is changed or written back.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class MakeOrderAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsBean> orderList;
    class ViewHolder{
        ImageView iv_logo;
        TextView tv_name,tv_describle,tv_num,tv_price;
    }

    public MakeOrderAdapter(Context context,List<GoodsBean> orderlist){
        this.context=context;
        this.orderList=orderlist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return orderList!=null?orderList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return orderList!=null?orderList.get( position ):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        View view=convertView;
        ViewHolder holder;
        if (view==null){
            view=LayoutInflater.from( context ).inflate( R.layout.item_order_layout,parent,false );
            // Rows are fixed at 80 dip, which DesityUtils converts to pixels for the current
            // screen.
            AbsListView.LayoutParams param=new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT, DesityUtils.dip2px( context,80 ) );
            view.setLayoutParams( param );
            holder=new ViewHolder();
            findViewByID(view,holder);
            view.setTag( holder );
        }else {
            holder=(ViewHolder) view.getTag();
        }
        setData2View(holder,position);
        return view;
    }

    private void setData2View( ViewHolder holder, int position ) {
        holder.tv_name.setText( orderList.get( position ).getName() );
        Picasso.with( context ).load( orderList.get( position ).getLogo()+"_2w60h60" ).placeholder( R.mipmap.app_icon ).error( R.mipmap.app_icon ).into( holder.iv_logo );
        String describle=orderList.get( position ).getSpecify()+" "+orderList.get( position ).getBoxin();
        holder.tv_describle.setText( describle );
        DecimalFormat df=new DecimalFormat( "0.0" );
        // The price string is parsed and shown with one decimal place; for example "3.456" becomes
        // ¥3.5.
        holder.tv_price.setText( "¥"+df.format( Double.parseDouble( orderList.get( position ).getPrice() ) ) );
        // The quantity is shown as a multiplier, for example X3 when num is 3.
        holder.tv_num.setText( "X"+orderList.get( position ).getNum() );
    }

    private void findViewByID( View view, ViewHolder holder ) {
        holder.iv_logo=(ImageView)view.findViewById( R.id.iv_logo_order );
        holder.tv_name=(TextView)view.findViewById( R.id.tv_name_order );
        holder.tv_describle=(TextView)view.findViewById( R.id.tv_describle_order );
        holder.tv_num=(TextView)view.findViewById( R.id.tv_num_order );
        holder.tv_price=(TextView)view.findViewById( R.id.tv_price_order );
    }
}
