/*
 * Shows an order's status timeline from Gson_State_Order.Result entries, using three row layouts:
 * one for the RUNNING state, one for RECEVIN and one shared by every other state. getItemViewType
 * picks the layout from the state, and getView inflates it or reuses it through a tagged holder.
 * The setData2View methods fill in detail text and a formatted creation time, and set the
 * connector lines between neighbouring rows. Line visibility depends on the row position and the
 * list size, so binding any row reads the whole list.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.gson.Gson_State_Order;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;

import java.util.List;

/**
 * 订单状态适配器
 */
public class OrderAdapter extends BaseAdapter {

    /**
     * The type values must stay within 0..VIEW_TYPE-1, because the list view uses them as indexes
     * into its recycle pools.
     */
    final int VIEW_TYPE = 3;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    private FragmentActivity activity;
    private List<Gson_State_Order.Result> list;

    public OrderAdapter(FragmentActivity activity, List<Gson_State_Order.Result> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView and getItemViewType are never reached.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * States BaseConfig.RUNNING ("1") and RECEVIN ("2") each have their own layout; every other
     * state, including CONCEL ("0"), FAHUO ("3") and COMPILED ("4"), shares TYPE_3. A null state
     * throws here.
     */
    @Override
    public int getItemViewType(int position) {
        String states = list.get(position).getState();
        if (states.equals(BaseConfig.RUNNING)) {//已提交
            return TYPE_1;
        } else if (states.equals(BaseConfig.RECEVIN)) {//已接单
            return TYPE_2;
        } else {                       //其他状态
            return TYPE_3;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        // Computing the type once keeps inflating, recycling and binding on the same holder class.
        int type = getItemViewType(position);
        if (view == null) {
            switch (type) {
                case TYPE_1:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_order_status, parent, false);
                    holder1 = new ViewHolder1();
                    initView1(holder1, view);
                    view.setTag(holder1);
                    break;
                case TYPE_2:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_order_status2, parent, false);
                    holder2 = new ViewHolder2();
                    initView2(holder2, view);
                    view.setTag(holder2);
                    break;
                case TYPE_3:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_order_status3, parent, false);
                    holder3 = new ViewHolder3();
                    initView3(holder3, view);
                    view.setTag(holder3);
                    break;
                default:
                    break;
            }
        } else {
            // A recycled convertView always comes from the same view type, so the tag cast
            // matches.
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) view.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) view.getTag();
                    break;
                case TYPE_3:
                    holder3 = (ViewHolder3) view.getTag();
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case TYPE_1:
                setData2View1(holder1, position);
                break;
            case TYPE_2:
                setData2View2(holder2, position);
                break;
            case TYPE_3:
                setData2View3(holder3, position);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * 设置类型3数据
     *
     * @param holder3
     * @param position
     */
    private void setData2View3(ViewHolder3 holder3, int position) {
        //设置detail
        holder3.tv_detail_order.setText(list.get(position).getDetail());
        //设置创建时间
        String order_time = GetTimeUtil.getOrderStateTime(Integer.parseInt(list.get(position).getCreate_time()));
        // create_time is parsed as an int before GetTimeUtil.getOrderStateTime formats it. A null
        // or non-numeric value throws NumberFormatException.
        holder3.tv_time_order.setText(order_time);
        //设置描述
        if (list.get(position).getState().equals(BaseConfig.FAHUO)) {
            // Each check is independent and a state equals at most one constant. A state matching
            // none of the three leaves whatever text the view already holds.
            holder3.tv_describle_order.setText("发货中~");
        }
        if (list.get(position).getState().equals(BaseConfig.COMPILED)) {
            holder3.tv_describle_order.setText("发货完成,如未评价请尽快评价~");
        }
        if (list.get(position).getState().equals(BaseConfig.CONCEL)) {
            holder3.tv_describle_order.setText("订单已取消,欢迎使用哆啦订货~");
        }
        //设置分隔线
        if (position + 1 < list.size()) {
            // Every row except the last shows its separator: with 3 rows, rows 0 and 1 show it and
            // row 2 hides it. INVISIBLE keeps the line's space in the layout.
            holder3.tv_line_order.setVisibility(View.VISIBLE);
        } else {
            holder3.tv_line_order.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置类型2 数据
     *
     * @param holder2
     * @param position
     */
    private void setData2View2(ViewHolder2 holder2, int position) {
        //设置名字
        if (list.get(position).getWholesaler() != null) {
            // An order with no wholesaler clears the name, so a recycled row does not keep an
            // earlier name.
            holder2.tv_name_order.setText(list.get(position).getWholesaler().getName());
        } else {
            holder2.tv_name_order.setText("");
        }
        //设置创建时间
        String order_time = GetTimeUtil.getOrderStateTime(Integer.parseInt(list.get(position).getCreate_time()));
        holder2.tv_time_order.setText(order_time);
        //设置分隔线
        if (position + 1 < list.size()) {
            // The same last-row rule as type 3: the separator is hidden only when position + 1
            // equals the list size.
            holder2.tv_line_order.setVisibility(View.VISIBLE);
        } else {
            holder2.tv_line_order.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 设置类型1 数据
     *
     * @param holder1
     * @param position
     */
    private void setData2View1(ViewHolder1 holder1, int position) {
        //设置detail
        holder1.tv_detail_order.setText(list.get(position).getDetail().toString());
        //设置创建时间
        String order_time = GetTimeUtil.getOrderStateTime(Integer.parseInt(list.get(position).getCreate_time()));
        // Uses the same int parse of create_time as the other binders, with the same failure on
        // non-numeric input.
        holder1.tv_time_order.setText(order_time);
        //设置推送接单数
        holder1.tv_pushnum_order.setText("" + list.get(position).getPush_num());
        //设置状态线
        if (list != null && list.size() == 1) {
            // A one-row list hides both lines. Otherwise the lower line always shows and the upper
            // line hides only at position 0; with 3 rows, row 0 shows only its lower line and rows
            // 1 and 2 show both.
            holder1.up_lines_order.setVisibility(View.INVISIBLE);
            holder1.tv_lines_order.setVisibility(View.INVISIBLE);
        } else {
            holder1.tv_lines_order.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder1.up_lines_order.setVisibility(View.INVISIBLE);
            } else {
                holder1.up_lines_order.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 初始化订单状态3
     *
     * @param holder3
     * @param view
     */
    private void initView3(ViewHolder3 holder3, View view) {
        holder3.tv_detail_order = (TextView) view.findViewById(R.id.tv_detail_order);
        holder3.tv_time_order = (TextView) view.findViewById(R.id.tv_time_order);
        holder3.tv_describle_order = (TextView) view.findViewById(R.id.tv_describle_order);
        holder3.tv_line_order = (TextView) view.findViewById(R.id.tv_line_order);
    }

    /**
     * 初始化订单状态2
     *
     * @param holder2
     * @param view
     */
    private void initView2(ViewHolder2 holder2, View view) {
        // Layout 2 uses its own ids for the name (tv_pifashang_name) and time (tv_time_recever),
        // unlike the other two layouts.
        holder2.tv_name_order = (TextView) view.findViewById(R.id.tv_pifashang_name);
        holder2.tv_detail_order = (TextView) view.findViewById(R.id.tv_detail_order);
        holder2.tv_time_order = (TextView) view.findViewById(R.id.tv_time_recever);
        holder2.tv_line_order = (TextView) view.findViewById(R.id.tv_line_order);
    }

    /**
     * 初始化订单状态1
     *
     * @param holder1
     * @param view
     */
    private void initView1(ViewHolder1 holder1, View view) {
        holder1.tv_detail_order = (TextView) view.findViewById(R.id.tv_detail_order);
        holder1.tv_pushnum_order = (TextView) view.findViewById(R.id.tv_pushnum_order);
        holder1.tv_time_order = (TextView) view.findViewById(R.id.tv_time_order);
        // The field tv_lines_order is bound to the tv_line_order id, while up_lines_order keeps
        // its own id.
        holder1.tv_lines_order = (TextView) view.findViewById(R.id.tv_line_order);
        holder1.up_lines_order = (TextView) view.findViewById(R.id.up_lines_order);
    }

    /**
     * 1类型item的holder
     */
    private class ViewHolder1 {
        TextView tv_detail_order;
        TextView tv_pushnum_order;
        TextView tv_time_order;
        TextView tv_lines_order;
        TextView up_lines_order;
    }

    /**
     * 2类型的holder
     */
    private class ViewHolder2 {
        TextView tv_detail_order;
        TextView tv_name_order;
        TextView tv_time_order;
        TextView tv_line_order;
    }

    /**
     * 3类型item的holder
     */
    private class ViewHolder3 {
        TextView tv_detail_order;
        TextView tv_time_order;
        TextView tv_describle_order;
        TextView tv_line_order;
    }
}
