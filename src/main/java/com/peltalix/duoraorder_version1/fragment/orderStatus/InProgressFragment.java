/*
 * Shows one status tab of the user's orders as a pull-to-refresh list, filtered by an order state
 * and an appraisal flag passed in through newInstance. Each onResume and each pull-down calls
 * loadData, which POSTs the filters with the stored hash and rebuilds list_order from the reply.
 * The adapter shares that list, so a clear, refill and notifyDataSetChanged is enough to redraw
 * it. Every outcome stops the refresh animation, and the failure paths also post a DISMISS message
 * to the host MainActivity's handler. Tapping a row opens OrderDetailActivity with that order's
 * fields.
 */
package com.peltalix.duoraorder_version1.fragment.orderStatus;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.peltalix.duoraorder_version1.activity.home.OrderDetailActivity;
import com.peltalix.duoraorder_version1.adapter.MyOrderAdapter;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.bean.MyOrderBean;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.gson.Gson_ListOrder;
import com.peltalix.duoraorder_version1.gson.Gson_Order;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InProgressFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView listview_order;
    private View view;
    private LinearLayout layout_empty_order;
    private TextView lines_order;
    private List<MyOrderBean> list_order;
    private MyOrderAdapter adapter;
    /**
     * Borrowed from the host activity in getView, and used by sendDismissDialog, so no load may
     * start before getView has run.
     */
    private Handler handler;
    /**
     * Both filters come from the arguments in onCreate and stay null if the fragment was created
     * without newInstance; setParams sends them unchanged.
     */
    private String order_state;
    private String appraisal;
    /**
     * The appraisal value is stored under the key "param", which is the key onCreate reads back.
     */
    public static InProgressFragment newInstance(String orderState, String appraisal) {
        InProgressFragment fragment = new InProgressFragment();
        Bundle args = new Bundle();
        args.putString("order_state", orderState);
        args.putString("param", appraisal);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            order_state = getArguments().getString("order_state");
            appraisal=getArguments().getString("param");
        }
    }


    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_in_progress, container, false);
        // The host must be MainActivity, or this cast throws ClassCastException.
        handler = ((MainActivity) getActivity()).handler;
       initView();
       return view;
    }

    @Override
    protected void setListener() {
        listview_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are shifted by one, because position 0 is skipped: with 3 orders,
                // positions 1 to 3 map to indexes 0 to 2, and position 4 fails the size check.
                if (position <= list_order.size()) {
                    Bundle bundle = new Bundle();
                    if ((position-1) >= 0) {
                        bundle.putString("order_id",
                                list_order.get(position-1).getId());
                        bundle.putString("state", list_order.get(position-1).getState());
                        // Passes the wrapped JSON string that getDataResource built, not the raw
                        // server field.
                        bundle.putString("goods",list_order.get(position-1).getGoods());
                        bundle.putString("apprias", list_order.get(position-1).getAppraisal());
                        SwitchPageHelper.startOtherActivityInRight(getActivity(),
                                OrderDetailActivity.class, bundle);
                    }
                }
            }
        });

    }

    @Override
    protected void initViewData(View view) {

    }

    protected void initView(){
        findViewByID();
        initListView();
    }
    /**
     * 实例化控件
     */
    private void findViewByID(){
        listview_order= (XListView) view.findViewById(R.id.listview_progress_order);
        layout_empty_order= (LinearLayout) view.findViewById(R.id.layout_empty_order);
        lines_order= (TextView) view.findViewById(R.id.lines_order);
    }

    private void loadData() {
        getStoreOrder(order_state);
    }
    private void getStoreOrder(final String state_order) {
        final StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/order/store", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson_Order orders = GsonHelper.json2Object(response, Gson_Order.class);
                // A reply that cannot be parsed, or any code other than 200, leaves the old rows
                // and the page state as they were.
                if (orders != null && orders.getCode() == 200) {
                    // Clearing first makes each refresh replace the list instead of appending to
                    // it.
                    list_order.clear();
                    List<Gson_Order.Result> mList = orders.getResult();
                    if (mList != null) {
                        for (int i = 0; i < mList.size(); i++) {
                            getDataResource(i, mList);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    setPageState();
                    onLoad();
                } else {
                    // Stops the refresh animation so that it does not stay visible after a failed
                    // reply.
                    onLoad();
                    sendDismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                onLoad();
                sendDismissDialog();
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the filters are read at send
                // time.
                return setParams(state_order);
            }
        };
        // The tag lets the shared queue cancel these requests as a group through cancelAll.
        request.setTag("loadOrder");
        MyApplication.requestQueue.add(request);
    }
    private void getDataResource(int i, List<Gson_Order.Result> mList) {
        MyOrderBean myOrderBean = new MyOrderBean();
        // The server's goods value is wrapped into an object so that Gson_ListOrder can parse it:
        // for example, [{"x":1}] becomes {"goodsBeanList":[{"x":1}]}.
        String goods = "{\"goodsBeanList\":" + mList.get(i).getGoods()
                + "}";
        Gson_ListOrder listOrder = GsonHelper.json2Object(goods,
                Gson_ListOrder.class);
        List<GoodsBean> goodsBeanList = listOrder.getGoodsBeanList();
        myOrderBean.setGoodsBeanList(goodsBeanList);
        myOrderBean.setBegin_time(mList.get(i).getBegin_time());
        myOrderBean.setState(mList.get(i).getState());
        myOrderBean.setAppraisal(mList.get(i).getAppraisal());
        myOrderBean.setId(mList.get(i).getId());
        myOrderBean.setGoods(goods);
        list_order.add(myOrderBean);
        // This runs once per result, so with 5 orders the refresh stops and the dismiss message is
        // sent 5 times.
        onLoad();
        sendDismissDialog();
    }

    private void sendDismissDialog() {
        Message msg = new Message();
        msg.what = MainActivity.DISMISS;
        handler.sendMessage(msg);
    }
    private void setPageState() {
        // An empty result (size 0) shows the empty-state layout instead of the list; lines_order
        // is hidden in both branches.
        if (list_order.size() < 1) {
            layout_empty_order.setVisibility(View.VISIBLE);
            listview_order.setVisibility(View.GONE);
            lines_order.setVisibility(View.GONE);
        } else {
            layout_empty_order.setVisibility(View.GONE);
            listview_order.setVisibility(View.VISIBLE);
            lines_order.setVisibility(View.GONE);
        }
    }
    private Map<String, String> setParams(String state_order) {
        Map<String, String> params = new HashMap<>();
        params.put("hash", MyApplication.getSharePrefsData("hash"));
        params.put("state", state_order);
        params.put("appraisal",appraisal);
        return params;
    }
    /**
     * The adapter keeps this same list object, so later clear and add calls only need
     * notifyDataSetChanged.
     */
    private void initListView() {
        // 实例化MyOrder对象的集合
        list_order = new ArrayList<>();
        // 创建适配器
        adapter = new MyOrderAdapter(getActivity(), list_order);
        //设置不能加载更多，能刷新
        listview_order.setPullLoadEnable(false);
        listview_order.setPullRefreshEnable(true);
        // By this point listview_order has already been called twice above.
        if (listview_order != null) {
            listview_order.setAdapter(adapter);
            listview_order.setXListViewListener(this);
        } else {
            Toast.makeText(getActivity(), "listview对象为空", Toast.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * Resets both the header and the footer state and stamps the current time as the last refresh
     * time.
     */
    private void onLoad() {
        listview_order.stopRefresh();
        listview_order.stopLoadMore();
        listview_order.setRefreshTime(GetTimeUtil.getTime());
    }
    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Left empty because setPullLoadEnable(false) turns off loading more.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onResume() {
        super.onResume();
      // The orders are fetched again each time the fragment resumes, for example when returning
      // from OrderDetailActivity.
      loadData();
    }

}
