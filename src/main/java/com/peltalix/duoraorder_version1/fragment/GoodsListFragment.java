/*
 * Paged goods list for one child category. The child and parent ids come from the fragment
 * arguments. Each page of 20 goods is fetched by POST, cached under the child id, turned into
 * GoodsBean rows and either appended or, on the first load, put in place of the old rows.
 * Load-more advances the page and rolls it back on failure. Cart-change events and resume both
 * redraw the list without fetching again.
 */
package com.peltalix.duoraorder_version1.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.Goods2Adapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeCartMessage;
import com.peltalix.duoraorder_version1.gson.Gson_Goods;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表
 */
public class GoodsListFragment extends BaseFragment implements XListView.IXListViewListener {
    public Goods2Adapter goodsAdapter;
    private XListView listView_goods;
    private List<GoodsBean> goodsBeanList;
    private String cid="1";//二级分类ID
    private String parent_id="1";//一级分类ID
    private boolean isLocalData = true;//判断是下拉还是上拉
    private int page=1;
    /**
     * Set by onLoadMore and never reset in this class; together with isLocalData it decides
     * whether a reply replaces or extends the list.
     */
    private boolean isRefresh;
    private ACache aCache;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_goods_list, container, false);
        initView();
        return view;
    }

    private void initView() {
        // Registered when the view is built and unregistered when it goes (the pager rebuilds pages).
        EventBus.getDefault().register(this);
        // Arguments are read before the list is built; a Bundle that lacks a key sets that id to
        // null instead of keeping the default "1".
        getParams();
        initListView();
    }

    private void initListView() {
        listView_goods= (XListView) view.findViewById(R.id.listView_goods);
        // Only pull-to-load is enabled; getRightDataSource later turns it off when a page comes
        // back short.
        listView_goods.setPullRefreshEnable(false);
        listView_goods.setPullLoadEnable(true);
        goodsBeanList=new ArrayList<>();
        goodsAdapter=new Goods2Adapter(getActivity(),goodsBeanList);
        listView_goods.setAdapter(goodsAdapter);
        aCache=ACache.get(getActivity());
    }

    private void getParams() {
        Bundle bundle=getArguments();
        if (bundle!=null){
            cid=bundle.getString("cid");
            parent_id=bundle.getString("parent_id");
        }
    }

    @Override
    protected void setListener() {
        listView_goods.setXListViewListener(this);
    }

    @Override
    protected void initViewData(View view) {
        // A rebuilt page starts its new list from the first page again.
        page=1;
        loadNetData(cid);
    }

    private void loadNetData(final String child_id) {
        StringRequest request=new StringRequest(Request.Method.POST, "https://api.shop.example/goods/available", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test","商品数据="+response);
                // The raw reply is cached under the child id before parsing, whatever its code,
                // with 3600 passed as the cache lifetime.
                aCache.put(BaseConfig.LISTVIEW_RIGHT_DATA+child_id,response,3600);
                Gson_Goods gson_goods=GsonHelper.json2Object(response,Gson_Goods.class);
                Log.i("test",String.valueOf(gson_goods));
                if (gson_goods!=null&&gson_goods.getCode()==200){
                    // The first reply arrives with isLocalData true and clears the list. After
                    // onLoadMore both flags make the condition false, so page 2 and later pages
                    // are appended.
                    if (isLocalData||!isRefresh){
                        goodsBeanList.clear();
                    }
                    isLocalData=false;
                    getRightDataSource(gson_goods);
                    onLoad();
                }else {
                    // A parse failure or a non-200 code undoes the page increment the same way a
                    // network error does; page 1 is never decremented.
                    if (page>1) page--;
                    onLoad();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (page>1) page--;
                onLoad();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setRightParams(child_id);
            }
        };
        // The tag lets CategoryFragment cancel this request when another parent category is
        // picked.
        request.setTag("right");
        MyApplication.requestQueue.add(request);
    }

    private void getRightDataSource(Gson_Goods gson_goods) {
        List<Gson_Goods.Result> list_goods = gson_goods.getResult();
        // A short page is treated as the last one: with limit 20, a 13-item reply disables
        // load-more and a 20-item reply keeps it on.
        if (list_goods.size() < 20) {
            listView_goods.setPullLoadEnable(false);
        } else {
            listView_goods.setPullLoadEnable(true);
        }
        for (int i = 0; i < list_goods.size(); i++) {
            GoodsBean goodsBean=new GoodsBean();
            goodsBean.setId(list_goods.get(i).getId());
            // Every row takes its parent id from the arguments rather than from the reply, and the
            // phone number from shared preferences.
            goodsBean.setParent_id(parent_id);
            goodsBean.setName(list_goods.get(i).getName());
            goodsBean.setPrice(list_goods.get(i).getPrice());
            goodsBean.setSpecify(list_goods.get(i).getSpecify());
            goodsBean.setLogo(list_goods.get(i).getLogo());
            goodsBean.setCode(list_goods.get(i).getCode());
            goodsBean.setUnit(list_goods.get(i).getUnit());
            goodsBean.setBoxin(list_goods.get(i).getBoxin());
            goodsBean.setBarcode(list_goods.get(i).getBarcode());
            goodsBean.setCcid(list_goods.get(i).getChild_cate_id());
            goodsBean.setPictures(list_goods.get(i).getPictures());
            goodsBean.setPhone(MyApplication.getSharePrefsData("phone"));
            goodsBean.setBatch(list_goods.get(i).getBatch());
            goodsBean.setMax_price(list_goods.get(i).getMax_price());
            goodsBeanList.add(goodsBean);
        }
        goodsAdapter.notifyDataSetChanged();
    }

    private Map<String, String> setRightParams(String child_id) {
        Map<String, String> map=new HashMap<>();
        map.put("hash",MyApplication.getSharePrefsData("hash"));
        map.put("ccid",child_id);
        // page starts at 1 (again when the page is rebuilt), is incremented by onLoadMore and taken
        // back when that load fails.
        map.put("page",""+page);
        // Must match the 20 that getRightDataSource uses to decide whether load-more stays on.
        map.put("limit","20");
        return map;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // page is advanced before the request; a failed load rolls it back, so the next attempt
        // asks for the same page.
        page++;
        // These flags make the reply from loadNetData append to the list rather than replace it.
        isLocalData=false;
        isRefresh=true;
        loadNetData(cid);
    }

    private void onLoad(){
        // Stops both indicators, whichever gesture started the load, and stamps the current
        // refresh time.
        listView_goods.stopRefresh();
        listView_goods.stopLoadMore();
        listView_goods.setRefreshTime(GetTimeUtil.getTime());
    }

    /**
     * EventBus calls this on the main thread for each posted ChangeCartMessage; only the message
     * "changed" redraws the rows, and nothing is fetched.
     */
    public void onEventMainThread(ChangeCartMessage event){
        if (event.getMessage().equals("changed")){
            goodsAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn from the current list on every resume, without a new request.
        goodsAdapter.notifyDataSetChanged();
    }
}
