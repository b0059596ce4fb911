/*
 * Shows a list of orders, one row per OrderBean_main, and turns taps on a row into navigation or a
 * cancel request. getView inflates or reuses a row, fills it through setData2View1 and then
 * re-attaches click listeners through addLisetener. setData2View1 picks the action button's label,
 * colours and visibility from the order's state and appraisal flag. addLisetener then dispatches
 * on that same label text: it opens the payment page, asks before posting a cancel request, opens
 * the appraisal page, or shows the wholesaler's phone dialog. The adapter works on the caller's
 * list directly, and a successful cancel changes an entry's state in place.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.AppraisalActivity;
import com.peltalix.duoraorder_version1.activity.home.OrderDetailActivity;
import com.peltalix.duoraorder_version1.activity.home.PayActivity;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.bean.OrderBean_main;
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.gson.Gson_order_one;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderMainAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<OrderBean_main> orderBean_mainList;

    public OrderMainAdapter(FragmentActivity context, List<OrderBean_main> orderBean_mainList) {
        this.context = context;
        this.orderBean_mainList = orderBean_mainList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows rather than failing.
        return (orderBean_mainList != null) ? orderBean_mainList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (orderBean_mainList != null) ? orderBean_mainList.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position, so ids do not follow an order if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;
        // BaseAdapter's default getItemViewType returns 0 for every position, so each newly
        // inflated row takes case 0 below.
        int type = getItemViewType(position);
        if (view == null) {
            switch (type) {
                case 0:
                    view = LayoutInflater.from(context).inflate(R.layout.order_main_item1, parent, false);
                    ViewHolder1 holder1 = new ViewHolder1();
                    initView1(holder1, view);
                    view.setTag(holder1);
                    break;
            }
        }
        // A recycled row already carries the ViewHolder1 stored at inflation, so its child lookups
        // are not repeated.
        final ViewHolder1 holder = (ViewHolder1) view.getTag();
        setData2View1(holder, position);
        // Listeners are set on every bind because a recycled row would otherwise keep listeners
        // that captured the position of the order it showed before.
        addLisetener(holder, position);
        return view;
    }

    private void addLisetener(final ViewHolder1 holder, final int position) {
        holder.layout_click_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("state", orderBean_mainList.get(position).getState());
                bundle.putString("apprias", orderBean_mainList.get(position).getAppraisal());
                bundle.putString("order_id", orderBean_mainList.get(position).getOrder_id());
                bundle.putString("goods", orderBean_mainList.get(position).getGoods());
                // The cast requires the hosting activity to be a MainActivity; any other
                // FragmentActivity throws ClassCastException when the row is tapped.
                SwitchPageHelper.startOtherActivityInRight((MainActivity) context, OrderDetailActivity.class, bundle);   //在右侧进入

            }
        });

        holder.tv_order_opreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is chosen by comparing the label that setData2View1 wrote, so the
                // strings here must match those exactly. Labels with no branch here, such as the
                // cancelled or system-cancelled text, make the tap do nothing.
                if (holder.tv_order_opreate.getText().equals("确认收货")) {
                    makeSureReceveGoods(position);
                } else if (holder.tv_order_opreate.getText().equals("取消订单")) {
                    showCancelDialog(context, position);
                } else if (holder.tv_order_opreate.getText().equals("去评价")) {
                    apprailsOrder(position);
                } else if (holder.tv_order_opreate.getText().equals("联系批发商")) {
                    String phone = orderBean_mainList.get(position).getWholesaler_phone();
                    // With no phone number on the order, the tap is ignored.
                    if (phone != null) {
                        CommonHelper.showCustomDialog(context, phone);
                    }
                }
            }
        });
    }
//点击支付门店货款

    private void makeSureReceveGoods(int position) {
        //进入支付门店货款的页面
        Bundle bundle = new Bundle();
        // Opens the payment page with the order's code, price and id.
        bundle.putString("code", orderBean_mainList.get(position).getCode());
        bundle.putString("price", orderBean_mainList.get(position).getPrice());
        bundle.putString("order_id", orderBean_mainList.get(position).getOrder_id());
        SwitchPageHelper.startOtherActivityInRight(context, PayActivity.class, bundle);
    }

    private void showCancelDialog(FragmentActivity context, final int position) {
        // The phone dialog layout is reused and its title and message are overwritten with a
        // cancel confirmation.
        View view = LayoutInflater.from(context).inflate(R.layout.make_phone_dialog, null);
        TextView tv_telnum = (TextView) view.findViewById(R.id.tv_number);
        TextView tv_notice = (TextView) view.findViewById(R.id.tv_makecall_dialog);
        tv_notice.setText("提示");
        tv_telnum.setText("您是否确定取消该订单?");
        final MyDialog builder = new MyDialog(context, view, R.style.dialog);
        builder.show();
        TextView tv_concel, tv_sure;
        tv_concel = (TextView) view.findViewById(R.id.bt_concel_dialog);
        tv_sure = (TextView) view.findViewById(R.id.bt_sure_dialog);

        tv_concel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request is sent, so the user gets no further
                // prompt; the outcome arrives only as a toast.
                builder.dismiss();
                cancelOrder(position);//取消订单
            }
        });

    }

    private void cancelOrder(final int position) {
        String url = "https://api.shop.example/order/ajax_cancle";
        // Volley calls onResponse and onErrorResponse on the main thread, so the toast and
        // notifyDataSetChanged can run there directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson_order_one gson_order = GsonHelper.json2Object(s, Gson_order_one.class);
                // A non-200 code, or a body that does not parse, shows nothing to the user; only
                // network errors reach the error toast.
                if (gson_order != null && gson_order.getCode() == 200) {
                    Toast.makeText(context, "取消成功!", Toast.LENGTH_LONG).show();
                    // The entry is marked cancelled locally rather than reloaded; the next bind
                    // then shows the cancelled label and grey style.
                    orderBean_mainList.get(position).setState(BaseConfig.CONCEL);  //取消成功设置state为0
                    notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(context, "网路异常，取消失败!", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends the map from getParams as the form body of the POST, so each cancel
                // carries the stored hash and this order's id.
                return setParams(position);
            }
        };
        // The request joins the application-wide queue held in MyApplication.
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * Opens the appraisal page with the wholesaler id and order id of the tapped row.
     */
    private void apprailsOrder(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("wholesaler_id", orderBean_mainList.get(position).getWholesaler_id());
        bundle.putString("order_id", orderBean_mainList.get(position).getOrder_id());
        SwitchPageHelper.startOtherActivityInRight(context, AppraisalActivity.class, bundle);
    }

    private Map<String, String> setParams(int pos) {
        Map<String, String> map = new HashMap<>();
        // The value stored under "hash" in shared preferences is sent with each request built from
        // this map.
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        map.put("order_id", orderBean_mainList.get(pos).getOrder_id());
        return map;
    }

    /**
     * Fills one row from the order at the given position. Any state not matched below keeps the
     * default label, and also keeps whatever colour, background and visibility the recycled row
     * had.
     */
    private void setData2View1(final ViewHolder1 holder, int position) {

        holder.tv_order_code.setText("订单号：" + orderBean_mainList.get(position).getCode());
        String state = CommonHelper.getOrderState(orderBean_mainList.get(position).getState(), orderBean_mainList.get(position).getAppraisal());
        holder.tv_order_state.setText(state);
        // Only the first goods item supplies the picture and name, so the goods list must hold at
        // least one entry or get(0) throws.
        String imageIcon = orderBean_mainList.get(position).getGoodsBeanList().get(0).getLogo();
        // The suffix "_2w60h60" is appended to the logo URL, the same as in ReplenishmentAdapter.
        // The app icon shows while the image loads.
        Picasso.with(context).load(imageIcon + "_2w60h60").placeholder(R.mipmap.app_icon).into(holder.iv_goods_icon);
        holder.tv_buy_nums.setText("买了 " + orderBean_mainList.get(position).getGoodsBeanList().get(0).getName() + " " +
                "等" + orderBean_mainList.get(position).getGoodsBeanList().size() + " 件商品");
        // The order time must be a numeric string; anything else throws NumberFormatException
        // here.
        String time = GetTimeUtil.getTime(Integer.parseInt(orderBean_mainList.get(position).getTime()));
        holder.tv_order_time.setText("下单时间：" + time);
        // The price is printed with exactly one decimal, e.g. "5" becomes "5.0元" and "12.34"
        // becomes "12.3元"; a non-numeric price throws.
        DecimalFormat df = new DecimalFormat("0.0");
        String price = df.format(Double.parseDouble(orderBean_mainList.get(position).getPrice()))+"元";
        holder.tv_order_price.setText("订单金额：" + price);
        String opreate = "您已取消该订单";
        String stateCode = orderBean_mainList.get(position).getState();
        String appraisal = orderBean_mainList.get(position).getAppraisal();
        Log.i("test", "您当前的订单状态=" + stateCode);
        // The branches are tested in order and each sets text colour, background and visibility so
        // that a recycled row loses its earlier look. A null state throws here.
        if (stateCode.equals(BaseConfig.CONCEL)) {      //0订单取消状态
            opreate = "您已取消该订单";
            ColorStateList grey = context.getResources().getColorStateList(R.color.grey);
            holder.tv_order_opreate.setTextColor(grey);
            holder.tv_order_opreate.setBackgroundResource(R.color.white);
            holder.tv_order_opreate.setVisibility(View.VISIBLE);

        } else if (stateCode.equals(BaseConfig.RUNNING)) {  //1代表待接单状态
            opreate = "取消订单";
            ColorStateList grey = context.getResources().getColorStateList(R.color.grey);
            holder.tv_order_opreate.setTextColor(grey);
            holder.tv_order_opreate.setBackgroundResource(R.drawable.shape_order_grey);
            holder.tv_order_opreate.setVisibility(View.VISIBLE);

        } else if (stateCode.equals(BaseConfig.RECEVIN)) {  //2为配货状态
            opreate = "联系批发商";
            ColorStateList grey = context.getResources().getColorStateList(R.color.dark_grey);
            holder.tv_order_opreate.setTextColor(grey);
            holder.tv_order_opreate.setBackgroundResource(R.drawable.shape_order_red);
            holder.tv_order_opreate.setVisibility(View.VISIBLE);

        } else if (stateCode.equals(BaseConfig.FAHUO)) { //3 为配送状态
            opreate = "确认收货";
            ColorStateList white = context.getResources().getColorStateList(R.color.white);
            holder.tv_order_opreate.setTextColor(white);
            holder.tv_order_opreate.setBackgroundResource(R.drawable.shape_button_red);
            holder.tv_order_opreate.setVisibility(View.VISIBLE);

        } else if (stateCode.equals(BaseConfig.COMPILED) && appraisal.equals("0")) { //4为完成状态，还是没有评价
            opreate = "去评价";
            ColorStateList grey = context.getResources().getColorStateList(R.color.dark_grey);
            holder.tv_order_opreate.setTextColor(grey);
            holder.tv_order_opreate.setBackgroundResource(R.drawable.shape_order_red);
            holder.tv_order_opreate.setVisibility(View.VISIBLE);

        } else if (stateCode.equals(BaseConfig.COMPILED) && appraisal.equals("1")) {  //完成并且已经评价
            opreate = "已完成";
            // INVISIBLE rather than GONE keeps the button's space, so completed rows keep the same
            // layout height. Other branches set VISIBLE again when the row is reused.
            holder.tv_order_opreate.setVisibility(View.INVISIBLE);
        } else if (stateCode.equals("5")) {   //5 为无人接单，系统取消订单
            opreate = "无人接单，系统已取消订单";
            ColorStateList grey = context.getResources().getColorStateList(R.color.grey);
            holder.tv_order_opreate.setTextColor(grey);
            holder.tv_order_opreate.setBackgroundResource(R.color.white);
            holder.tv_order_opreate.setVisibility(View.VISIBLE);
        }

        holder.tv_order_opreate.setText(opreate);
    }

    /**
     * Child views are looked up once per inflated row and cached in the holder.
     */
    private void initView1(ViewHolder1 holder, View view) {
        holder.iv_goods_icon = (ImageView) view.findViewById(R.id.iv_goods_icon);
        holder.tv_buy_nums = (TextView) view.findViewById(R.id.tv_buy_nums);
        holder.tv_order_code = (TextView) view.findViewById(R.id.tv_order_code);
        holder.tv_order_time = (TextView) view.findViewById(R.id.tv_order_time);
        holder.tv_order_price = (TextView) view.findViewById(R.id.tv_order_price);
        holder.tv_order_state = (TextView) view.findViewById(R.id.tv_order_state);
        holder.tv_order_opreate = (TextView) view.findViewById(R.id.tv_order_opreate);
        holder.layout_click_order = (LinearLayout) view.findViewById(R.id.layout_click_order);
    }

    class ViewHolder1 {
        ImageView iv_goods_icon;
        TextView tv_buy_nums;
        TextView tv_order_code;
        TextView tv_order_time;
        TextView tv_order_price;
        TextView tv_order_state;
        TextView tv_order_opreate;
        LinearLayout layout_click_order;
    }
}
