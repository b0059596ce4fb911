/*
 * Shows the current user's shopping cart grouped by order configuration, under a header with the
 * stored name, phone and address. Cart rows live in the local tb_cart table, keyed by the phone in
 * shared preferences. Each onResume sums their quantities and, when the cart is not empty, posts
 * to the order_config endpoint. Each configuration in the reply carries a cid, a list of category
 * ids (cate) and a fee gt, and initOrderConfig buckets matching cart rows into one CartBean per
 * cid, with its goods and summed price, inside list_cart, which the adapter displays. After the
 * list is set up, initViewData sends DISMISS to MainActivity's handler.
 */
package com.peltalix.duoraorder_version1.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.MyCartAdapter;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.CartBean;
import com.peltalix.duoraorder_version1.bean.ConfigOrderBean;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartFragment extends BaseFragment {

    /**
     * Each element is a one-entry map from a cid string to that group's CartBean; the adapter is
     * built over this list, so it is cleared and refilled in place.
     */
    private List<Map<String, CartBean>> list_cart;
    private MyCartAdapter myCartAdapter;
    /**
     * MainActivity's handler, taken in getView by casting the host activity, so this fragment only
     * works when hosted by MainActivity.
     */
    private Handler handler;


    private LinearLayout layout_empty_cart;
    private XListView xListview_cart;


    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
        handler = ((MainActivity) getActivity()).handler;
        initView();
        return view;
    }

    private void initView() {
        layout_empty_cart = (LinearLayout) view.findViewById(R.id.layout_empty_cart);
        xListview_cart = (XListView) view.findViewById(R.id.xListview_cart);

    }


    @Override
    protected void setListener() {

    }

    @Override
    protected void initViewData(View view) {

        initListView();
        sendMessage();

    }

    /**
     * 初始化listview
     */
    private void initListView() {

        //设置xlistview
        xListview_cart.setPullLoadEnable(false);
        // Both pull gestures are off; the cart comes from the local table and is reloaded on each
        // resume instead.
        xListview_cart.setPullRefreshEnable(false);

        // The header is inflated with no parent, so it gets no layout params of its own; they are
        // set explicitly to full width by 90dp, as ListView header views need
        // AbsListView.LayoutParams.
        View headView = getActivity().getLayoutInflater().inflate(R.layout.address_layout, null);
        //设置AbsListView布局参数
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DesityUtils.dip2px(getActivity(), 90));
        headView.setLayoutParams(params);
        //设置头部
        xListview_cart.addHeaderView(headView);
        // Header text is filled once when the list is built, so later changes to the stored name,
        // phone or location show only after the view is recreated.
        initHeadView(headView);

        list_cart = new ArrayList<>();
        myCartAdapter = new MyCartAdapter(getActivity(), list_cart);
        xListview_cart.setAdapter(myCartAdapter);
    }

    /**
     * 初始化头布局
     */
    private void initHeadView(View headView) {

        TextView tv_name_order = (TextView) headView.findViewById(R.id.tv_name_order);
        tv_name_order.setText(MyApplication.getSharePrefsData("name"));

        TextView tv_phone_sure = (TextView) headView.findViewById(R.id.tv_phone_sure);
        tv_phone_sure.setText(MyApplication.getSharePrefsData("phone"));

        TextView tv_address_sure = (TextView) headView.findViewById(R.id.tv_address_sure);
        tv_address_sure.setText(MyApplication.getSharePrefsData("location"));

    }

    /**
     * 初始化订单配置
     */
    private void initOrderConfig() {


        // Posts with a null JSON body; the callback runs later and uses getActivity and context at
        // that time.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, "https://api.orders.example/app/order_config", (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Log.i("test", "初始化订单==" + jsonObject.toString());
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Groups are cleared only on code 200, so any other code keeps the
                        // previous groups and shows error_text in a dialog (an empty string when
                        // the field is absent).
                        list_cart.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        List<ConfigOrderBean> cartList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ConfigOrderBean configOrderBean = GsonHelper.json2Object(jsonArray.getJSONObject(i).toString(), ConfigOrderBean.class);
                            cartList.add(configOrderBean);
                        }

                        //查询当前用户购物车中的全部商品
                        List<Map<String, Object>> myCartList = CacheDb.queryAllData(getActivity(), "select * from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});

                        //遍历购物车获得所有的cid
                        HashSet<Integer> cartCids = new HashSet<>();
                        // Collects the cid of every configuration whose cate list contains a cart
                        // row's parent_id, comparing as strings: a row with parent_id "12" and a
                        // config with cid 2 and cate [12, 15] adds 2. The HashSet keeps one entry
                        // per cid, so several matching rows still give one group, and a null query
                        // result leaves the set empty and skips the group loop.
                        if (myCartList != null) {
                            for (int n = 0; n < cartList.size(); n++) {
                                for (int m = 0; m < myCartList.size(); m++) {
                                    for (int g = 0; g < cartList.get(n).getCate().size(); g++) {
                                        if (myCartList.get(m).get("parent_id").equals((cartList.get(n).getCate().get(g)).toString())) {
                                            cartCids.add(cartList.get(n).getCid());
                                        }
                                    }
                                }
                            }
                        }


                        // Each cid is turned into a position as cid minus 1, which relies on the
                        // config with cid n sitting at index n-1 of the result array: cid 3 reads
                        // cartList.get(2). Groups are added in the set's iteration order, not the
                        // server's order.
                        Iterator<Integer> iterator = cartCids.iterator();
                        while (iterator.hasNext()) {
                            String cid = iterator.next().toString();
                            //对应的配置下标
                            int configIndex = Integer.parseInt(cid) - 1;

                            Log.i("test", "jianzhi==" + configIndex);
                            Double sum_price = 0.00;
                            Map<String, CartBean> map = new HashMap<String, CartBean>();
                            CartBean cartBean = new CartBean();
                            List<GoodsBean> goodsBeanList = new ArrayList<GoodsBean>();
                            // Uses the same parent_id match as above to pick this group's cart
                            // rows, copying each column as text and parsing num as an int.
                            for (int m = 0; m < myCartList.size(); m++) {
                                for (int g = 0; g < cartList.get(configIndex).getCate().size(); g++) {

                                    if (myCartList.get(m).get("parent_id").equals(cartList.get(configIndex).getCate().get(g).toString())) {
                                        GoodsBean goodsBean = new GoodsBean();
                                        goodsBean.setId(myCartList.get(m).get("id").toString());
                                        goodsBean.setName(myCartList.get(m).get("name").toString());
                                        goodsBean.setNum(Integer.parseInt(myCartList.get(m).get("num").toString()));
                                        goodsBean.setCode(myCartList.get(m).get("code").toString());
                                        goodsBean.setUnit(myCartList.get(m).get("unit").toString());
                                        goodsBean.setBarcode(myCartList.get(m).get("barcode").toString());
                                        goodsBean.setBoxin(myCartList.get(m).get("boxin").toString());

                                        goodsBean.setLogo(myCartList.get(m).get("logo").toString());
                                        goodsBean.setSpecify(myCartList.get(m).get("specify").toString());
                                        goodsBean.setPrice(myCartList.get(m).get("price").toString());
                                        goodsBean.setParent_id(myCartList.get(m).get("parent_id").toString());
                                        goodsBean.setCcid(myCartList.get(m).get("ccid").toString());
                                        goodsBean.setPhone(myCartList.get(m).get("phone").toString());

                                        goodsBeanList.add(goodsBean);
                                    }

                                }

                            }

                            cartBean.setGoodsBeanList(goodsBeanList); //购物车商品列表
                            // The price is summed with one database query per category of this
                            // configuration for the current phone, e.g. cate [12, 15] with totals
                            // 30.0 and 12.5 gives 42.5.
                            for (int g = 0; g < cartList.get(configIndex).getCate().size(); g++) {
                                sum_price += CacheDb.countSumPrice(context, "select * from tb_cart where parent_id=? and phone=?", new String[]{cartList.get(configIndex).getCate().get(g).toString(), MyApplication.getSharePrefsData("phone")});  //本规格总额
                            }
                            // The configuration's gt value is copied unchanged onto the group.
                            int send_price = cartList.get(configIndex).getGt();//送货费
                            cartBean.setGt(send_price);
                            cartBean.setSum_price(sum_price);
                            map.put(cid, cartBean);
                            list_cart.add(map);
                            // Runs once per group, so the list refreshes as each group is added.
                            myCartAdapter.notifyDataSetChanged();
                        }

                    } else {
                        //显示错误提示信息
                        WarmHelper.showFailWarmDialog(getActivity(), jsonObject.optString("error_text"));
                    }

                } catch (JSONException e) {
                    // getInt and getJSONArray throw when code or result is missing or has the
                    // wrong type; the exception is only printed, and any groups already added stay
                    // in the list.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        MyApplication.requestQueue.add(jsonObjectRequest);
    }


    /**
     * 设置页面状态
     */
    private void setPageState() {
        //获取总数
        int numSum = CacheDb.queryAllNum(getActivity(), "select sum(num) from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        // sum(num) adds up quantities, not rows: two rows with num 1 and 3 give 4. The server is
        // asked for configurations only when this total is at least 1.
        if (numSum >= 1) {
            layout_empty_cart.setVisibility(View.GONE);
            xListview_cart.setVisibility(View.VISIBLE);
            initOrderConfig();
        } else {
            layout_empty_cart.setVisibility(View.VISIBLE);
            xListview_cart.setVisibility(View.GONE);
        }

    }


    /**
     * 向主界面发送消息
     */
    private void sendMessage() {
        // Sends what = MainActivity.DISMISS to the host activity's handler, which decides what
        // that does.
        Message message = new Message();
        message.what = MainActivity.DISMISS;
        handler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume, so changes made to tb_cart on other screens appear when the
        // cart is shown again.
        setPageState();
    }
}
