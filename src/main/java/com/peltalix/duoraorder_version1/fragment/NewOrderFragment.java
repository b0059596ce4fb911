/*
 * Shows the user's orders in a pull-to-refresh list, fetched page by page from the order server.
 * onRefresh, onResume and a "refresh" ChangeOrderStateMessage each reset to page 1 and replace the
 * rows, while onLoadMore moves to the next page and appends. All of them go through loadNetOrder,
 * which posts the parameters from setParams and rebuilds OrderBean_main rows from the reply. The
 * fields page and isLoadMore are set before each request and read again in its asynchronous
 * callback, which uses isLoadMore to decide whether to clear the rows and whether to roll the page
 * back on failure. onLoad ends whichever list animation is running once a reply or error arrives.
 */
package com.peltalix.duoraorder_version1.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.OrderMainAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.OrderBean_main;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeOrderStateMessage;
import com.peltalix.duoraorder_version1.gson.Gson_ListOrder;
import com.peltalix.duoraorder_version1.gson.Gson_OrderBean;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表
 */
public class NewOrderFragment extends BaseFragment implements XListView.IXListViewListener {

    private XListView listview_order;
    //订单状态
    private String state_order = BaseConfig.CONCEL + "," + BaseConfig.RUNNING + "," + BaseConfig.RECEVIN + "," + BaseConfig.FAHUO + "," + BaseConfig.COMPILED;
    /**
     * Sent unchanged as the appraisal parameter, comma-joined in the same way as the state list.
     */
    private String appraisal = "0,1";
    private List<Gson_OrderBean.ResultEntity> orderBean_mainList;
    /**
     * Rows shown by the adapter; the adapter is built over this same instance, so the callback
     * clears and fills it in place instead of replacing it.
     */
    private List<OrderBean_main> list;
    private OrderMainAdapter orderMainAdapter;
    private int page = 1;
    /**
     * Page size sent to the server; a reply shorter than this is taken as the last page.
     */
    private int limit = 20;
    /**
     * Set by the trigger before the request and read later in the callback, so it describes the
     * request most recently started.
     */
    private boolean isLoadMore;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_new_order, container, false);
        listview_order = (XListView) view.findViewById(R.id.listview_order);

        initListView();
        return view;
    }


    /**
     * 初始化页面
     */

    private void initListView() {
        orderBean_mainList = new ArrayList<>();
        list = new ArrayList<>();
        orderMainAdapter = new OrderMainAdapter(getActivity(), list);
        listview_order.setPullLoadEnable(true);
        listview_order.setPullRefreshEnable(true);
        listview_order.setAdapter(orderMainAdapter);
    }


    @Override
    protected void setListener() {
        listview_order.setXListViewListener(this);
    }

    @Override
    protected void initViewData(View view) {

    }


    /**
     * 加载订单数据
     *
     * @param page
     */
    private void loadNetOrder(int page) {

        // The parameter page shadows the field, so getParams below sends the value passed in,
        // while the callbacks write NewOrderFragment.this.page explicitly to change the field.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.orders.example/order/store", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test", "response" + response);
                Gson_OrderBean orders = GsonHelper.json2Object(response, Gson_OrderBean.class);

                // A reply that fails to parse (json2Object gives null) or has any code other than
                // 200 takes the failure branch.
                if (orders != null && orders.getCode() == 200) {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    // Refresh replaces the rows and load-more appends; clearing happens only after
                    // a successful reply, so a failed refresh keeps the old rows on screen.
                    if (!isLoadMore) {
                        list.clear();
                    }

                    List<Gson_OrderBean.ResultEntity> resultList = orders.getResult();
                    if (resultList != null) {

                        // With limit 20, a reply of 20 rows keeps load-more on and a reply of 7
                        // turns it off; a last page of exactly 20 leaves it on until the next
                        // request comes back shorter.
                        if (resultList.size() < limit) {
                            listview_order.setPullLoadEnable(false);
                        } else {
                            listview_order.setPullLoadEnable(true);
                        }
                        // Each order's goods field holds raw JSON array text; it is wrapped as an
                        // object under goodsBeanList so GsonHelper can map it onto Gson_ListOrder,
                        // e.g. [{...}] becomes {"goodsBeanList":[{...}]}, and the wrapped text is
                        // also stored on the row.
                        for (int i = 0; i < resultList.size(); i++) {

                            //获取商品json字段
                            String goods = "{\"" + "goodsBeanList\":" + resultList.get(i).getGoods() + "}";
                            //订单的商品列表Bean
                            Gson_ListOrder gson_listOrder = GsonHelper.json2Object(goods, Gson_ListOrder.class);
                            //订单相关内容Bean
                            OrderBean_main orderBean_main = new OrderBean_main();
                            orderBean_main.setCode(resultList.get(i).getCode());
                            orderBean_main.setState(resultList.get(i).getState());
                            orderBean_main.setPrice(resultList.get(i).getPrice());
                            orderBean_main.setTime(resultList.get(i).getBegin_time());
                            orderBean_main.setGoodsBeanList(gson_listOrder.getGoodsBeanList());
                            orderBean_main.setAppraisal(resultList.get(i).getAppraisal());
                            orderBean_main.setGoods(goods);
                            orderBean_main.setOrder_id(resultList.get(i).getId());
                            orderBean_main.setWholesaler_id(resultList.get(i).getWholesaler_id());
                            // The wholesaler phone is left unset when the order carries no
                            // wholesaler object.
                            if (resultList.get(i).getWholesaler() != null) {
                                String phone = resultList.get(i).getWholesaler().getPhone();
                                orderBean_main.setWholesaler_phone(phone);
                            }
                            list.add(orderBean_main);
                        }
                    }
                    if (orderMainAdapter == null) {
                        orderMainAdapter = new OrderMainAdapter(getActivity(), list);
                    }
                    orderMainAdapter.notifyDataSetChanged();
                    onLoad();

                } else {
                    // Undoes the increment made by onLoadMore so a retry asks for the same page:
                    // page 2 becomes 3 on load-more, and a failure puts it back to 2.
                    if (isLoadMore) {
                        NewOrderFragment.this.page--;
                    }
                    onLoad();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isLoadMore) {
                    NewOrderFragment.this.page--;
                }
                onLoad();
                Toast.makeText(context, "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the POST body, using the page captured
                // from loadNetOrder.
                return setParams(state_order, page);
            }
        };
        stringRequest.setTag("loadOrder");
        MyApplication.requestQueue.add(stringRequest);

    }


    /**
     * 设置订单请求参数
     *
     * @param state_order
     * @param page
     * @return
     */
    private Map<String, String> setParams(String state_order, int page) {

        Map<String, String> map = new HashMap<String, String>();
        // The hash is read from shared preferences each time a request is sent.
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        map.put("state", state_order);
        map.put("page", page + "");
        map.put("limit", limit + "");
        map.put("appraisal", appraisal);
        return map;


    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        page = 1;
        isLoadMore = false;
        Log.i("test", "当前页数=" + page);
        loadNetOrder(page);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // Incremented before the request is sent; the callbacks decrement it again if the request
        // fails.
        page++;
        Log.i("test", "当前页数=" + page);
        loadNetOrder(page);
    }

    /**
     * 停止加载动画
     */
    private void onLoad() {
        listview_order.stopRefresh();
        listview_order.stopLoadMore();
        // Stamps the pull header with the current time, on both success and failure.
        listview_order.setRefreshTime(GetTimeUtil.getTime());

    }

    public void onEventMainThread(ChangeOrderStateMessage event) {
        // MainActivity registers this page at start; before the orders tab is first shown it has no
        // list yet, and it loads when shown (onResume)
        if (event.getMessage().equals("refresh") && listview_order != null) {
            page = 1;
            isLoadMore = false;
            loadNetOrder(page);
        }
    }


    @Override
    public void onResume() {
        // Every resume reloads page 1 and clears the rows, so pages appended earlier are dropped
        // when the fragment comes back.
        super.onResume();
        page = 1;
        isLoadMore = false;
        loadNetOrder(page);

    }
}
