/*
 * Builds the personal page, where rows open the store, order, message, voucher and about screens,
 * or a hotline dialog. Red dots on the order, message and voucher rows show whether each has
 * pending items. The store name and masked phone come from shared preferences when the view is
 * created and again on every resume. Dot visibility comes from a POST request carrying the stored
 * "hash", sent at creation and again when a MessageEvent "isClick" arrives. A ChangeNameMessage
 * refreshes only the name.
 */
package com.peltalix.duoraorder_version1.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.market_info.MyMarketActivity;
import com.peltalix.duoraorder_version1.activity.my.AboutActivity;
import com.peltalix.duoraorder_version1.activity.my.MessageActivity;
import com.peltalix.duoraorder_version1.activity.my.MyVouchersActivity;
import com.peltalix.duoraorder_version1.activity.shelf.ShelfActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeNameMessage;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.MessageEvent;
import com.peltalix.duoraorder_version1.gson.Gson_Dots;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends Fragment implements View.OnClickListener {
    private boolean isPrepared;
    private View view;//总布局以及其上的控件
    private LinearLayout layout_about_my;//关于我们
    private LinearLayout layout_consumer_hotline_my;//消费者热线
    private LinearLayout layout_shelf_my;//我的订单
    private TextView tv_dot_order;//我的订单的红点
    private LinearLayout layout_message_my;//我的消息
    private TextView tv_dot_message;//我的消息的红点
    private LinearLayout layout_Vouchers_my;//我的代金券
    private TextView tv_dot_voucher;//我的代金券的红点
    private LinearLayout layout_event_my;//我的活动
    private RelativeLayout layout_market_my;//我的超市
    private LinearLayout layout_about_recommend;
    private TextView tv_market_name;//超市名称从缓存中获取
    private TextView tv_phone;//超市电话

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // Widgets must be looked up first, because initData writes to tv_market_name, tv_phone and
        // the dot views, and addListener attaches to the rows.
        initView();
        isPrepared = true;
        initData();
        addListener();
        return view;
    }


    //--------------------------------- init the views --------------------------------------------//

    protected void initView() {
        findViewByID();
    }

    /**
     * 找到控件
     */
    private void findViewByID() {
        //关于我们
        layout_about_my = (LinearLayout) view.findViewById(R.id.layout_about_my);
        //消费者热线
        layout_consumer_hotline_my = (LinearLayout) view.findViewById(R.id.layout_consumer_hotline_my);
        //我的订单
        layout_shelf_my = (LinearLayout) view.findViewById(R.id.layout_shelf_my);
        tv_dot_order = (TextView) view.findViewById(R.id.tv_dot_order);
        //我的消息
        layout_message_my = (LinearLayout) view.findViewById(R.id.layout_message_my);
        tv_dot_message = (TextView) view.findViewById(R.id.tv_dot_message);
        //我的代金券
        layout_Vouchers_my = (LinearLayout) view.findViewById(R.id.layout_Vouchers_my);
        tv_dot_voucher = (TextView) view.findViewById(R.id.tv_dot_voucher);
        //我的活动
        layout_event_my = (LinearLayout) view.findViewById(R.id.layout_event_my);
        //我的超市
        layout_market_my = (RelativeLayout) view.findViewById(R.id.layout_market_my);
        tv_market_name = (TextView) view.findViewById(R.id.tv_marketname_my);
        tv_phone = (TextView) view.findViewById(R.id.tv_phone_my);
        layout_about_recommend = (LinearLayout) view.findViewById(R.id.layout_about_recommend);
    }

    /**
     * 初始化数据
     */
    protected void initData() {

        setData2View();

        loadDotStates();
    }

    /**
     * 把缓存中的数据加载到view上
     */
    private void setData2View() {
        // The name is read straight from shared preferences under "name".
        tv_market_name.setText(MyApplication.getSharePrefsData("name"));
        // Masks the middle of the stored phone: for "abcdefghijk" it keeps "abc" and "hijk" to
        // give "abc***hijk". The stored value must have at least 11 characters, or substring
        // throws StringIndexOutOfBoundsException.
        String phone = MyApplication.getSharePrefsData("phone").substring(0, 3) +
                "***" + MyApplication.getSharePrefsData("phone").substring(7, 11);
        tv_phone.setText(phone);
    }

    /**
     * 从网络加载红点状态
     */
    private void loadDotStates() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://api.shop.example/notification/storepush",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            // Only a code 200 reply is parsed into Gson_Dots; other codes leave
                            // the dots as they were, and a body that is not JSON is only logged.
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                Gson_Dots gson_dots = GsonHelper.json2Object(s, Gson_Dots.class);
                                setDotsState(gson_dots);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // The only request parameter is the "hash" value from shared preferences.
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                return map;
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * set the dots’ states
     */
    private void setDotsState(Gson_Dots gson_dots) {
        // Does nothing unless all three dot views were found in the layout.
        if (tv_dot_order != null && tv_dot_voucher != null && tv_dot_message != null) {
            // A count above zero shows the dot; zero or a negative count sets it INVISIBLE, which
            // hides it but keeps its layout space.
            if (gson_dots.getResult().getOrder() > 0) {
                tv_dot_order.setVisibility(View.VISIBLE);
            } else {
                tv_dot_order.setVisibility(View.INVISIBLE);
            }
            if (gson_dots.getResult().getMessage() > 0) {
                tv_dot_message.setVisibility(View.VISIBLE);
            } else {
                tv_dot_message.setVisibility(View.INVISIBLE);
            }
            if (gson_dots.getResult().getVoucher() > 0) {
                tv_dot_voucher.setVisibility(View.VISIBLE);
            } else {
                tv_dot_voucher.setVisibility(View.INVISIBLE);
            }
        }
    }
    //---------------------------------------- addListener -----------------------------------------------//

    /**
     * 设置监听
     */
    protected void addListener() {
        layout_about_my.setOnClickListener(this);
        layout_consumer_hotline_my.setOnClickListener(this);
        layout_shelf_my.setOnClickListener(this);
        layout_Vouchers_my.setOnClickListener(this);
        layout_event_my.setOnClickListener(this);
        layout_market_my.setOnClickListener(this);
        layout_about_recommend.setOnClickListener(this);
        layout_message_my.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_market_my:
                //我的超市
                Bundle bundle_market = new Bundle();
                // Passes the name and the already masked phone as shown on screen, not the stored
                // values.
                bundle_market.putString("marketName", tv_market_name.getText().toString());
                bundle_market.putString("marketPhone", tv_phone.getText().toString());
                SwitchPageHelper.startOtherActivityInRight(getActivity(), MyMarketActivity.class, bundle_market);
                break;
            case R.id.layout_shelf_my:
                //我的订单
                SwitchPageHelper.startOtherActivityInRight(getActivity(), ShelfActivity.class);
                break;
            case R.id.layout_message_my:
                //我的消息
                SwitchPageHelper.startOtherActivityInRight(getActivity(), MessageActivity.class);
                break;
            case R.id.layout_Vouchers_my:
                //我的代金券
                SwitchPageHelper.startOtherActivityInRight(getActivity(), MyVouchersActivity.class);
                break;
            case R.id.layout_about_my:
                //关于我们
                SwitchPageHelper.startOtherActivityInRight(getActivity(), AboutActivity.class);
                break;
            case R.id.layout_consumer_hotline_my:
                //客服热线
                String telNum = ((TextView) (getActivity().findViewById(R.id.tv_telnum))).getText().toString();
                CommonHelper.showCustomDialog(getActivity(), telNum);
                break;
        }
    }

    //------------------------------------event bus ----------------------------------------//

    public void onEventMainThread(MessageEvent event) {
        String mes = event.getMessage();
        // Only the exact message "isClick" reloads the dot states; any other MessageEvent is
        // ignored.
        if (mes.equals("isClick")) {
            loadDotStates();
        }
    }

    /**
     * The method name follows the EventBus convention for delivery on the main thread; the
     * overload is chosen by the event type.
     */
    public void onEventMainThread(ChangeNameMessage event) {
        String mes = event.getMessage();
        // Only the exact rename text triggers an update, and the new name is read back from shared
        // preferences rather than from the event.
        if (mes.equals("修改店名")) {
            tv_market_name.setText(MyApplication.getSharePrefsData("name"));
        }
    }

    //------------------------------------ system life style listener-------------------------------------//

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the name and masked phone on every return to this page; the dots are not
        // reloaded here.
        setData2View();
    }
}
