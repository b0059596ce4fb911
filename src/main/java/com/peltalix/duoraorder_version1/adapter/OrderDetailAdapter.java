/*
 * Lists the goods of one order, one row per GoodsBean showing name, price and quantity. It uses a
 * single layout and a holder that is recycled through the view's tag.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.helper.DesityUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 订单详情页面的商品列表适配器
 */
public class OrderDetailAdapter extends BaseAdapter {

    private List<GoodsBean> list;
    private Context context;

    public OrderDetailAdapter(List<GoodsBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_goods, parent, false);
            // Each new row gets MATCH_PARENT width and a height from DesityUtils.dip2px(context,
            // 50), replacing the params produced by inflate. Recycled rows keep these params.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    DesityUtils.dip2px(context, 50));
            view.setLayoutParams(param);
            holder = new ViewHolder();
            findViewByID(view,holder);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binding runs for new and recycled rows alike, so every field is overwritten each time.
        setData2View(holder, position);
        return view;
    }

    /**
     * 装载数据
     *
     * @param holder
     * @param position
     */
    private void setData2View(ViewHolder holder, int position) {
        //设置名字
        holder.tv_name.setText(list.get(position).getName());
        //设置价格
        DecimalFormat df = new DecimalFormat("0.0");
        // The "0.0" pattern always shows one decimal place: "3.46" shows as "¥3.5" and "12" as
        // "¥12.0". The num is shown with an "X" prefix, so num 2 shows "X2".
        String price = list.get(position).getPrice();
        // An empty or null price shows no price; a non-numeric one throws NumberFormatException.
        if (price != null && price.length() != 0) {
            holder.tv_price.setText("¥" + df.format(Double.parseDouble(price)));
        } else {
            holder.tv_price.setText("");
        }
        //设置数量
        holder.tv_num.setText("X" + list.get(position).getNum());
    }

    /**
     * Looks up the three text views once per inflated row and stores them in the holder for later
     * binds.
     */
    private void findViewByID(View view,ViewHolder holder) {
        holder.tv_name = (TextView) view.findViewById(R.id.tv_name_item);
        holder.tv_num = (TextView) view.findViewById(R.id.tv_num_item);
        holder.tv_price = (TextView) view.findViewById(R.id.tv_price_item);
    }


    class ViewHolder {
        TextView tv_name;
        TextView tv_num;
        TextView tv_price;

    }
}
