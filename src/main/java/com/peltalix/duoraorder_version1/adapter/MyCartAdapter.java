/*
 * Shows the cart in groups. Each outer row holds a nested MyListView of goods run by a
 * CartAdapter, the group's total, and an order button that is enabled only when the total reaches
 * the group's minimum. Each position holds a map from a key to that group's CartBean. setData2View
 * builds a new CartAdapter for the row every time the row is bound.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.bean.CartBean;
import com.peltalix.duoraorder_version1.customView.MyListView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class MyCartAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<Map<String,CartBean>> mapList;

    class ViewHolder{
        MyListView myListView;
        TextView tv_gt_cart;
        TextView tv_sum_price;
    }
    public MyCartAdapter(FragmentActivity context, List<Map<String,CartBean>> mapList){
        this.context=context;
        this.mapList=mapList;
    }
    @Override
    public int getCount() {
        // A null list is treated as empty.
        return mapList!=null?mapList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mapList!=null?mapList.get( position ):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        View view=convertView;
        ViewHolder holder;
        if (view==null){
            view=LayoutInflater.from( context ).inflate( R.layout.item_cart_layout,parent,false );
            holder=new ViewHolder();
            holder.myListView=(MyListView)view.findViewById( R.id.myListView_goods );
            holder.tv_sum_price=(TextView)view.findViewById( R.id.tv_sum_price_cart );
            holder.tv_gt_cart=(TextView)view.findViewById( R.id.tv_gt_cart );
            view.setTag( holder );
        }else {
            holder=(ViewHolder) view.getTag();
        }

        setData2View(holder,position);
        return view;
    }

    private void setData2View( ViewHolder holder, int position ) {
        Map<String,CartBean> map=mapList.get( position );
        // Every key's CartBean fills the same three row views, so a map with a single entry gives
        // one group per row.
        for (String key   : map.keySet()){
            // A new CartAdapter is made on every bind; it receives this adapter along with the
            // group's goods.
            CartAdapter cartAdapter=new CartAdapter( context,mapList.get( position ).get( key ).getGoodsBeanList(),this );
            Log.i( "test",mapList.get( position ).get( key ).getGoodsBeanList().size()+"-----"+key );
            holder.myListView.setAdapter( cartAdapter );
            // The total is shown exactly as getSum_price returns it, unlike the shortfall below,
            // which is rounded to one decimal place.
            holder.tv_sum_price.setText( "共 ¥"+mapList.get( position ).get( key ).getSum_price() );
            // gt is the group's minimum; below it the amount still missing, e.g. 100 - 87.5 shows
            // "差12.5元" on a grey button that cannot be clicked.
            double shortfall=mapList.get( position ).get( key ).getGt()-mapList.get( position ).get( key ).getSum_price();
            // At exactly the minimum the shortfall is zero, so the red, clickable button is shown.
            if (shortfall>0){
                holder.tv_gt_cart.setBackgroundResource( R.drawable.shape_button_grey );
                holder.tv_gt_cart.setClickable( false );
                DecimalFormat df=new DecimalFormat( "0.0" );
                String price=df.format( shortfall );
                holder.tv_gt_cart.setText( "差"+price+"元" );
            }else {
                holder.tv_gt_cart.setBackgroundResource( R.drawable.shape_button_red );
                holder.tv_gt_cart.setClickable( true );
                holder.tv_gt_cart.setText( "立即下单" );
            }
        }
    }
}
