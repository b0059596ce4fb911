/*
 * Shows one order's state history in a ListView, filled from the /order/state endpoint. onCreate
 * reads order_id from the arguments. initViewData binds an OrderAdapter to a list the fragment
 * owns and then starts the request. The Volley response callback refills that same list. The
 * request posts the stored session hash and the order id as form parameters through the
 * application-wide request queue.
 */
package com.peltalix.duoraorder_version1.fragment.orderDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.OrderAdapter;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.gson.Gson_State_Order;
import com.peltalix.duoraorder_version1.helper.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单状态时间线：按参数 order_id 从 /order/state 取订单的各次状态变化（参数 state、apprail_id 随之传来，时间线不用）
 */
public class OrderstateFragment extends BaseFragment {

    private ListView listView;
    /**
     * Shared with the adapter by reference, so it must be cleared and refilled, never reassigned,
     * or the adapter keeps showing the old list.
     */
    private List<Gson_State_Order.Result> list;
    private OrderAdapter adapter;
    /**
     * Stays null when the fragment was created without arguments.
     */
    private String order_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order_id = getArguments().getString("order_id");
        }
    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_order_state, container, false);
        return view;
    }

    @Override
    protected void initViewData(View view) {
        listView = (ListView) view.findViewById(R.id.listView_order_state);
        list = new ArrayList<Gson_State_Order.Result>();
        adapter = new OrderAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // Loading starts only after the adapter is set, so the response always has an adapter to
        // notify.
        loadOrderState();
    }

    @Override
    protected void setListener() {

    }

    //获取订单状态
    private void loadOrderState() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/order/state", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson_State_Order gson_state_order = GsonHelper.json2Object(response, Gson_State_Order.class);
                // GsonHelper returns null on a parse failure. That, a non-200 code or a missing
                // result all leave the rows already shown untouched.
                if (gson_state_order != null && gson_state_order.getCode() == 200 && gson_state_order.getResult() != null) {
                    // Clearing first makes a reload replace the rows instead of appending
                    // duplicates.
                    list.clear();
                    list.addAll(gson_state_order.getResult());
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the hash and order_id
                // are read at send time, not when the request is created.
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("order_id", order_id);
                return map;
            }
        };
        MyApplication.requestQueue.add(request);
    }
}
