/*
 * Shows the detail screen for one order. The goods list and its total come from a JSON string in
 * the intent. The order number, status, time, note, wholesaler and bottom button bar come from a
 * POST to the order endpoint, and a 200 answer also fills orderBean and the wholesaler fields. The
 * click handlers later read those fields to open the pay, appraisal, wholesaler score and status
 * screens, or to send a cancel request. Both requests post the same hash and order_id pair from
 * setParams. A loading dialog that can't be cancelled opens in initView and closes through handler
 * when the detail request answers or fails.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.MakeOrderAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.bean.OrderBean;
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.customView.MyListView;
import com.peltalix.duoraorder_version1.gson.Gson_ListOrder;
import com.peltalix.duoraorder_version1.gson.Gson_order_one;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layout_order_detail;
    private LinearLayout layout_button_pay;
    private LinearLayout layout_status_button_pay;
    private LinearLayout layout_pingjia;

    private TextView tv_show_num;
    private TextView tv_show_wholesaler;
    private TextView tv_show_status;//订单状态
    private TextView tv_show_time;
    private Button bt_sure_receving_pay;//确认收货
    private Button bt_cancel_order_pay;//取消订单
    private MyListView myListView;
    private TextView tv_show_sum_price;//显示总计
    private TextView tv_note_order;//备注
    private Button bt_connect_wholer;//联系批发商
    private Button bt_connect_whosaler;//底部联系批发商
    private Button bt_tousu_order;//投诉bt
    private Button bt_touxu_order;//投诉
    private TextView tv_show_time_bottom;//底部显示时间
    private TextView tv_send_state;//底部提示状态
    private LinearLayout layout_time;//底部提示整个布局
    private LinearLayout layout_show_status_order;//订单状态行
    private LinearLayout layout_show_whole_order;//批发商行
    private Button bt_apprails_status;//订单评价
    private MakeOrderAdapter makeOrderAdapter;
    private List<GoodsBean> goodsBeanList;
    /**
     * Filled only by initOrderBean on a 200 detail answer. Until then its code and price are
     * unset, and makeSureReceveGoods passes them on as they are.
     */
    private OrderBean orderBean;
    /**
     * Replaced by the intent's "state" extra whenever extras exist, so it becomes null if that
     * extra is missing. The server's state is never written back here, and this is the value the
     * status screen receives.
     */
    private String state = "1";//订单状态

    private String order_id;
    /**
     * wholesaler_id, wholesaler_name and phone stay null until a detail answer carries a
     * wholesaler object with a non-empty phone.
     */
    private String wholesaler_id;
    private String wholesaler_name;
    private String phone;
    private String goods;
    private String apprias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_order_detail);
        // The loading dialog can't be cancelled. It is closed only by the DISMISS message, sent on
        // any answer of the detail request and on a network error.
        showNotCancelDialog("数据加载");
        setTitleName();
        findViewByID();
        initListView();
    }

    //初始化
    private void initListView() {
        // initData uses orderBean, goodsBeanList and makeOrderAdapter, so initView must have run
        // before it.
        orderBean=new OrderBean();
        goodsBeanList = new ArrayList<>();
        makeOrderAdapter = new MakeOrderAdapter(this, goodsBeanList);
        myListView.setAdapter(makeOrderAdapter);
    }

    //控件查找
    private void findViewByID() {
        myListView = (MyListView) findViewById(R.id.myListView_show_order);
        tv_show_num = (TextView) findViewById(R.id.tv_num_order_show);
        tv_show_time = (TextView) findViewById(R.id.tv_time_order);
        tv_show_wholesaler = (TextView) findViewById(R.id.tv_wholer_order);
        tv_show_status = (TextView) findViewById(R.id.tv_state_order);
        tv_note_order = (TextView) findViewById(R.id.tv_note_order);
        tv_show_sum_price = (TextView) findViewById(R.id.tv_show_sum_price);
        layout_order_detail = (LinearLayout) findViewById(R.id.layout_order_detail);
        layout_button_pay = (LinearLayout) findViewById(R.id.layout_button_pay);
        layout_status_button_pay = (LinearLayout) findViewById(R.id.layout_status_button_pay);
        layout_pingjia = (LinearLayout) findViewById(R.id.layout_pingjia);
        layout_time = (LinearLayout) findViewById(R.id.layout_time);
        bt_sure_receving_pay = (Button) findViewById(R.id.bt_sure_receving_pay);
        bt_cancel_order_pay = (Button) findViewById(R.id.bt_cancel_order_pay);
        bt_apprails_status = (Button) findViewById(R.id.bt_apprails_status);
        bt_tousu_order = (Button) findViewById(R.id.bt_tousu_order);
        bt_touxu_order = (Button) findViewById(R.id.bt_touxu_order);
        bt_connect_wholer = (Button) findViewById(R.id.bt_connect_wholer);
        bt_connect_whosaler = (Button) findViewById(R.id.bt_connect_whosaler);
        tv_show_time_bottom = (TextView) findViewById(R.id.tv_show_time_bottom);
        tv_send_state = (TextView) findViewById(R.id.tv_send_state);
        layout_show_status_order = (LinearLayout) findViewById(R.id.layout_show_status_order);
        layout_show_whole_order = (LinearLayout) findViewById(R.id.layout_show_whole_order);
    }

    @Override
    public void initData() {
        Bundle extras=getIntent().getExtras();
        if (extras!=null){
            order_id=extras.getString("order_id");
            state=extras.getString("state");
            goods=extras.getString("goods");
            apprias=extras.getString("apprias");
            Log.i("test",order_id+"=="+state+"=="+goods+"=="+apprias);
        }
        // Cleared first so that running initData again does not append the same goods twice.
        goodsBeanList.clear();
        // The list is built from the JSON string passed in the intent, not from the network
        // response. GsonHelper.json2Object is given goods even when extras was null and goods was
        // never set.
        Gson_ListOrder gson_listOrder=GsonHelper.json2Object(goods,Gson_ListOrder.class);
        goodsBeanList.addAll(gson_listOrder.getGoodsBeanList());
        makeOrderAdapter.notifyDataSetChanged();
        // The total reflects only the goods from the intent, since the network answer never
        // touches goodsBeanList.
        setSumPrice();
        // The request is asynchronous. The local list is already shown, and the header fields fill
        // in when the answer arrives.
        loadNetOrderDetail(order_id);
        // The detail block is hidden when the intent carried no goods.
        if (goodsBeanList.size()>0) {
            layout_order_detail.setVisibility(View.VISIBLE);
        }else layout_order_detail.setVisibility(View.GONE);
    }
    //设置总计
    private void setSumPrice() {
        // Adds price times num for each item: items priced "2.5" x4 and "1.0" x3 give 13.0, shown
        // through CommonHelper.double2String. An empty list shows a total of 0. Double.parseDouble
        // throws on a null or non-numeric price, and nothing in this method catches it.
        double sum_price=0;
        for (int i=0;i<goodsBeanList.size();i++){
            sum_price=sum_price+Double.parseDouble(goodsBeanList.get(i).getPrice())*goodsBeanList.get(i).getNum();
        }
        tv_show_sum_price.setText("¥"+CommonHelper.double2String(sum_price));
    }

    private void setTitleName() {
        //标题设置
        TextView tv_n = (TextView) findViewById(R.id.tv_title_name);
        tv_n.setText("订单详情");
    }

    @Override
    public void addListener() {
        bt_sure_receving_pay.setOnClickListener(OrderDetailActivity.this);
        bt_cancel_order_pay.setOnClickListener(OrderDetailActivity.this);
        bt_connect_whosaler.setOnClickListener(OrderDetailActivity.this);
        bt_apprails_status.setOnClickListener(OrderDetailActivity.this);
        bt_tousu_order.setOnClickListener(OrderDetailActivity.this);
        bt_touxu_order.setOnClickListener(OrderDetailActivity.this);
        bt_connect_wholer.setOnClickListener(OrderDetailActivity.this);
        //订单跳转评价界面
        layout_show_whole_order.setOnClickListener(OrderDetailActivity.this);
        //显示订单状态
        layout_show_status_order.setOnClickListener(OrderDetailActivity.this);
    }

    //网络加载订单详情
    private void loadNetOrderDetail(final String id) {
        // Sent as a POST whose form body comes from getParams and queued on the app-wide
        // requestQueue.
        StringRequest request=new StringRequest(Request.Method.POST
                , "https://api.shop.example/order/id",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // This dismisses the dialog before the body is parsed, so a non-200 code,
                        // a body that is not JSON or a missing "result" still closes it.
                        sendMessage();
                        try {
                            JSONObject jsonObject=new JSONObject(s);
                            // Only code 200 updates the screen. Any other code leaves the views at
                            // their layout defaults.
                            if (200==jsonObject.getInt("code")){
                                JSONObject mResult=jsonObject.getJSONObject("result");
                                // Each of the three calls catches its own JSONException, so a
                                // missing key in one does not stop the others. setBottomStatus
                                // must run after initData2View, because initData2View makes
                                // layout_button_pay visible and setBottomStatus then hides it for
                                // cancelled orders and for completed orders with appraisal "1".
                                initOrderBean(mResult);
                                initData2View(mResult);
                                setBottomStatus(mResult);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure also closes the loading dialog before the toast is shown.
                sendMessage();
                Toast.makeText(OrderDetailActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads the form body here: the stored hash plus the id captured by
                // loadNetOrderDetail.
                return setParams(id);
            }
        };
        MyApplication.requestQueue.add(request);
    }

    private void initOrderBean(JSONObject mResult) {
        try {
            // A missing key stops the method at that field, leaving it and the later fields unset.
            orderBean.setCode(mResult.getString("code"));
            orderBean.setId(mResult.getString("id"));
            orderBean.setPrice(mResult.getString("price"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //根据订单状态设置底部的tip情况
    private void setBottomStatus(JSONObject mResult){
        try {
            // This local state is the server's value and shadows the field, which still holds the
            // intent value.
            String state=mResult.getString("state");
            // getString throws when "appraisal" is missing, which skips every step below,
            // including the time text.
            String appraisal=mResult.getString("appraisal");
            // Running and received orders keep the cancel button and the time tip. Only a received
            // order also shows the bottom contact button.
            if (state.equals(BaseConfig.RUNNING)||state.equals(BaseConfig.RECEVIN)){
                //显示底部tip
                if (state.equals(BaseConfig.RECEVIN)){
                    bt_connect_whosaler.setVisibility(View.VISIBLE);
                } else bt_connect_whosaler.setVisibility(View.GONE);
                bt_cancel_order_pay.setVisibility(View.VISIBLE);
                layout_time.setVisibility(View.VISIBLE);
                //确认收货消失
                layout_status_button_pay.setVisibility(View.GONE);
                //订单评价按钮消失
                layout_pingjia.setVisibility(View.GONE);
            }

            else if (state.equals(BaseConfig.COMPILED)){
                // With appraisal "1" the whole button bar is hidden. Any other value leaves only
                // the appraisal row.
                if (appraisal.equals("1")){
                    //已完成,appraisal为1时隐藏底部button
                    layout_button_pay.setVisibility(View.GONE);
                }else {
                    //已完成,只显示评价按钮
                    bt_cancel_order_pay.setVisibility(View.GONE);
                    bt_connect_whosaler.setVisibility(View.GONE);
                    layout_status_button_pay.setVisibility(View.GONE);
                    layout_pingjia.setVisibility(View.VISIBLE);
                    //隐藏底部提示部分
                    layout_time.setVisibility(View.GONE);
                }

            } else if (state.equals(BaseConfig.FAHUO)){
                //已发货
                //显示底部tip
                bt_cancel_order_pay.setVisibility(View.GONE);
                // A shipped order hides cancel and contact, so the confirm-receipt row is its only
                // action.
                bt_connect_whosaler.setVisibility(View.GONE);
                //确认收货显示
                layout_status_button_pay.setVisibility(View.VISIBLE);
                //订单评价按钮消失
                layout_pingjia.setVisibility(View.GONE);
                layout_time.setVisibility(View.VISIBLE);
            }else if (state.equals(BaseConfig.CONCEL)||state.equals("5")){
                //已经取消
                layout_button_pay.setVisibility(View.GONE);
            }
            // Every state that reaches this line sets the bottom time text, even when its tip
            // layout is hidden. A state matching none of the branches above changes no visibility.
            tv_show_time_bottom.setText(GetTimeUtil.getOrderSendTime(mResult.getString("create_time")));
            // The bottom tip text is set only for states RUNNING, RECEVIN and FAHUO. Other states keep
            // whatever text the layout had.
            if (state.equals(BaseConfig.RUNNING)){
                tv_send_state.setText("已下单");
            }else if (state.equals(BaseConfig.RECEVIN)){
                tv_send_state.setText("已接单");
            }else if (state.equals(BaseConfig.FAHUO)){
                tv_send_state.setText("已发货");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //数据添加到展示其中
    private void initData2View(JSONObject mResult) {
        try {
            // The number row shows the order's "code", not its "id".
            tv_show_num.setText(mResult.getString("code"));
            // The status text depends on both state and appraisal, as mapped by
            // CommonHelper.getState.
            tv_show_status.setText(CommonHelper.getState(mResult.getString("state"),mResult.getString("appraisal")));
            // create_time must be a decimal integer string that fits in an int for
            // Integer.parseInt.
            tv_show_time.setText(GetTimeUtil.getTime(Integer.parseInt(mResult.getString("create_time"))));
            // optString returns an empty string for a missing note, so a missing note and an empty
            // note both show the placeholder.
            String note=mResult.optString("note");
            if (note!=null&& note.length()>0){
            tv_note_order.setText(note);
            }else {
                tv_note_order.setText("暂无备注");
            }
            //一次性实现获取批发商id，名字，手机号
            JSONObject jsonObject=mResult.optJSONObject("wholesaler");
            // The wholesaler values are taken only when the object exists and has a non-empty
            // phone. Otherwise the row shows the placeholder and is made unclickable, and the
            // fields keep what they held before.
            if (jsonObject!=null&& jsonObject.optString("phone")!=null&& jsonObject.optString("phone").length()>0){
                // getString throws if wholesaler_id or name is missing. That leaves phone unset
                // and skips making the bottom bar visible.
                wholesaler_id=jsonObject.getString("wholesaler_id");
                wholesaler_name=jsonObject.getString("name");
                phone=jsonObject.optString("phone");
                tv_show_wholesaler.setText(wholesaler_name);
            }else {
                tv_show_wholesaler.setText("暂无批发商接单");
                layout_show_whole_order.setClickable(false);
            }
            //显示底部
            layout_button_pay.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendMessage() {
        // Posts DISMISS to handler, whose handleMessage closes the loading dialog.
        Message message=new Message();
        message.what=DISMISS;
        handler.sendMessage(message);
    }

    public static final int DISMISS=0;

    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the activity. Only DISMISS is acted on, and any other code is ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg!=null) {
                switch (msg.what) {
                    case DISMISS:
                        dismissLoadingDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private Map<String,String> setParams(String id){
        // Shared by the detail and cancel requests. "hash" is read from shared preferences on each
        // call, so both requests send the currently stored value.
        Map<String,String> map=new HashMap<String,String>();
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        map.put("order_id",id);
        return map;
    }




    @Override
    public void onClick(View view) {
        // Several cases use fields filled by initData or by the detail answer, so a tap before the
        // answer arrives passes null values on.
        switch (view.getId()){
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(OrderDetailActivity.this);
                break;
            case R.id.layout_show_whole_order:
                Bundle bundle=new Bundle();
                // Both values are null until a detail answer included a wholesaler with a phone.
                bundle.putString("title_name",wholesaler_name);
                bundle.putString("wholesaler_id",wholesaler_id);
                SwitchPageHelper.startOtherActivityInRight(OrderDetailActivity.this,ScoreActivity.class,bundle);
                break;
            case R.id.layout_show_status_order:
                Bundle bundle2=new Bundle();
                bundle2.putString("order_id",order_id);
                bundle2.putString("state",state);
                // Put under "apprails", the key OrderStatusActivity reads.
                bundle2.putString("apprails",apprias);
                SwitchPageHelper.startOtherActivityInRight(OrderDetailActivity.this,OrderStatusActivity.class,bundle2);
                break;
            case R.id.bt_sure_receving_pay://确认收货
                makeSureReceveGoods();
                break;
            case R.id.bt_connect_wholer:
                // phone stays null until the detail answer has a wholesaler phone, so until then
                // this toast is shown.
                if (phone!=null) {
                    CommonHelper.showCustomDialog(OrderDetailActivity.this, phone);
                }else {
                    Toast.makeText(OrderDetailActivity.this,"暂无批发商电话,请联系客服",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.bt_touxu_order:
                // Both complaint buttons open the same dialog with this fixed service number.
                CommonHelper.showCustomDialog(OrderDetailActivity.this,"400-000-0000");
                break;
            case R.id.bt_cancel_order_pay://取消订单
                // Nothing is sent until the user confirms in the dialog.
                showCancelDialog(OrderDetailActivity.this);
                break;
            case R.id.bt_connect_whosaler://底部联系批发商
                if (phone!=null) {
                    // Behaves the same as bt_connect_wholer, just from the bottom bar.
                    CommonHelper.showCustomDialog(OrderDetailActivity.this, phone);
                }else {
                    Toast.makeText(OrderDetailActivity.this,"暂无批发商电话,请联系客服",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.bt_apprails_status:
                apprailsOrder();
                break;
            case R.id.bt_tousu_order:
                CommonHelper.showCustomDialog(OrderDetailActivity.this,"400-000-0000");
                break;
        }
    }

    private void apprailsOrder() {
        Bundle bundle=new Bundle();
        // wholesaler_id is null when the detail answer had no wholesaler with a phone.
        bundle.putString("wholesaler_id",wholesaler_id);
        bundle.putString("order_id",order_id);
        SwitchPageHelper.startOtherActivityInRight(this,AppraisalActivity.class,bundle);
    }


    //显示对话框
    private void showCancelDialog(final OrderDetailActivity orderDetailActivity) {
        // Reuses the phone-call dialog layout and overwrites its title and number texts with a
        // cancel prompt.
        View view= LayoutInflater.from(this).inflate(R.layout.make_phone_dialog,null);
        TextView tv_telnum=(TextView)view.findViewById(R.id.tv_number);
        TextView tv_call_tip=(TextView)view.findViewById(R.id.tv_makecall_dialog);
        tv_call_tip.setText("提示");
        tv_telnum.setText("您是否确定取消该订单?");
        final MyDialog builder=new MyDialog(this,view,R.style.dialog);
        builder.show();
        TextView tv_concel=(TextView)view.findViewById(R.id.bt_concel_dialog);
        TextView tv_sure=(TextView)view.findViewById(R.id.bt_sure_dialog);
        tv_concel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, and the cancel request then runs with no loading dialog
                // shown.
                builder.dismiss();
                cancelOrder(order_id);
            }
        });
    }


    private void cancelOrder(final String order_id){
        // Posts to the cancel endpoint with the same hash and order_id body as the detail request.
        StringRequest request=new StringRequest(Request.Method.POST
                , "https://api.shop.example/order/ajax_cancle",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The activity finishes only on code 200. Other codes, or a body that does
                        // not parse into Gson_order_one, give no feedback.
                        Gson_order_one gson_order=GsonHelper.json2Object(s,Gson_order_one.class);
                        // A null result from GsonHelper is checked before its code is read.
                        if (gson_order!=null&&gson_order.getCode()==200){
                            Toast.makeText(OrderDetailActivity.this,"取消成功!",Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(OrderDetailActivity.this,"网路异常，取消失败!",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setParams(order_id);
            }
        };
        MyApplication.requestQueue.add(request);
    }


    //确认收货
    private void makeSureReceveGoods() {
        Bundle bundle=new Bundle();
        // code and price come from the last 200 detail answer. Before one arrives, they are passed
        // on unset.
        bundle.putString("code",orderBean.getCode());
        bundle.putString("price",orderBean.getPrice());
        bundle.putString("order_id",order_id);
        SwitchPageHelper.startOtherActivityInRight(this,PayActivity.class,bundle);
    }

}
