/*
 * Searches goods by keyword against a remote endpoint and shows the results twenty per page in a
 * list that loads more on pull. On the first window focus it requests recommended brands from the
 * network and also shows any copy cached under "brand". Tapping a brand fills the box and runs a
 * search. The search button and load-more both go through searchGoods, whose Volley callbacks use
 * the shared page, isLoadMore and isSearchClick fields to decide whether goods_list is replaced or
 * appended and which view setState shows.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.BrandAdapter;
import com.peltalix.duoraorder_version1.adapter.SearchAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.BrandBean;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.MyGridView;
import com.peltalix.duoraorder_version1.customView.ReboundScrollView;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.gson.Gson_Goods;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:搜索页面. Search screen with three modes: recommended brands while the box is empty,
 * a loading view, and a paged result list or a no-result message.
 */
public class SearchActivity extends BaseActivity implements XListView.IXListViewListener
{
    private EditText et_key_search;
    //正在检索 无结果 结果
    private static final int ENTER = 0, LOADING = 1, NORESULT = 2, RESULT = 3;
    /**
     * Serves as the search button; its taps reach onClick through the layout.
     */
    private TextView tv_compiled_search;
    private LinearLayout layout_loading;
    private TextView tv_noresult_search;
    private XListView listview_result_search;
    private ReboundScrollView layout_brand_search;
    /**
     * This same list instance is held by searchAdapter, so every clear or add is followed by
     * notifyDataSetChanged to redraw the rows.
     */
    private List<GoodsBean> goods_list;
    public SearchAdapter searchAdapter;
    private LinearLayout layout_add_brand;
    /**
     * Created in initData and refilled in place from both the cache and the network reply, and
     * initBrandView rebuilds the brand rows from it each time.
     */
    private List<BrandBean> list_brand;
    /**
     * Disk cache that holds the raw JSON of the last recommend_brand response with code 200, under
     * the key "brand".
     */
    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView()
    {
        setContentView(R.layout.activity_search);
        findViewByID();
        // initResultList uses listview_result_search, so it must run after findViewByID.
        initResultList();
    }

    private void findViewByID()
    {
        et_key_search = (EditText) findViewById(R.id.et_search_key);
        tv_compiled_search = (TextView) findViewById(R.id.tv_compiled_search);
        layout_loading = (LinearLayout) findViewById(R.id.layout_loading);
        tv_noresult_search = (TextView) findViewById(R.id.tv_noresult_search);
        layout_brand_search = (ReboundScrollView) findViewById(R.id.layout_brand_search);
        layout_add_brand = (LinearLayout) findViewById(R.id.layout_add_brand);
        listview_result_search = (XListView) findViewById(R.id.listview_result_search);
    }

    private void initResultList()
    {
        // Load-more starts on, but getRightDataSource turns it off once a page brings fewer than
        // 20 goods. Pull-to-refresh stays off, which matches the empty onRefresh.
        listview_result_search.setPullLoadEnable(true);
        listview_result_search.setPullRefreshEnable(false);
        goods_list = new ArrayList<GoodsBean>();
        searchAdapter = new SearchAdapter(SearchActivity.this, goods_list);
        listview_result_search.setAdapter(searchAdapter);
        listview_result_search.setXListViewListener(this);
    }

    @Override
    public void initData()
    {
        // getLocalBrand and getBrandList read both aCache and list_brand, so this setup has to
        // come before those calls.
        aCache = ACache.get(this);
        initBrandList();
    }

    private void getLocalBrand()
    {
        String result = aCache.getAsString("brand");
        // A null result skips the cache path and leaves the brand panel to the network reply.
        if (result != null)
        {
            JSONObject jsonObject = null;
            try
            {
                jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                if (code == 200)
                {
                    // The list is cleared before refilling, so a cache pass followed by a network
                    // pass does not show each brand group twice.
                    list_brand.clear();
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    if (jsonArray.length() > 0)
                    {
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            // Each array element is turned back into a string and parsed by Gson
                            // into a BrandBean.
                            BrandBean brandBean = GsonHelper.json2Object(jsonArray.getJSONObject(i).toString(), BrandBean.class);
                            list_brand.add(brandBean);
                        }
                    }
                    // This runs even for an empty array, which clears the brand panel.
                    initBrandView(list_brand);
                }
            } catch (JSONException e)
            {
                // A cache entry that is not valid JSON is only logged, and the panel keeps what it
                // showed.
                e.printStackTrace();
            }
        }
    }

    private void initBrandList()
    {
        list_brand = new ArrayList<BrandBean>();
    }

    @Override
    public void addListener()
    {
        et_key_search.addTextChangedListener(new TextWatcher()
        {
            // Holds the sequence passed to beforeTextChanged, and afterTextChanged decides by its
            // length.
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Any text hides the brand panel but leaves the loading and result views as they
                // were; a search starts only from the button or a brand tap.
                if (temp.length() > 0)
                {
                    layout_brand_search.setVisibility(View.GONE);
                } else
                {
                    // Emptying the box goes back to the brand view, with results hidden, page back
                    // to 1 and the list emptied, so the next search starts from a clean list.
                    listview_result_search.setVisibility(View.GONE);
                    layout_brand_search.setVisibility(View.VISIBLE);
                    tv_noresult_search.setVisibility(View.GONE);
                    page = 1;
                    goods_list.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });
        listview_result_search.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(SearchActivity.this);
                break;
            case R.id.tv_compiled_search:
                // An empty box only shows a prompt toast and sends no request.
                if (et_key_search.getText().length() == 0)
                {
                    Toast.makeText(SearchActivity.this, "请输入您要搜索的内容", Toast.LENGTH_LONG).show();
                } else
                {
                    // processFlag blocks repeat taps: setProcessFlag clears it now and TimeThread
                    // sets it back after one second, so a second tap within that second is
                    // ignored.
                    if (processFlag)
                    {
                        setProcessFlag();
                        // isSearchClick makes the next non-empty response replace goods_list
                        // instead of appending to it; a new search starts again from page 1.
                        isSearchClick = true;
                        page = 1;
                        isLoadMore = false;
                        // The keyboard is hidden before the request so the loading view and
                        // results are not covered.
                        hideSoftKey(et_key_search);
                        searchGoods();
                        new TimeThread().start();
                    }
                }
                break;
        }
    }

    /**
     * 隐藏软键盘
     *
     * @param et_key
     */
    private void hideSoftKey(EditText et_key)
    {
        // Flag 0 hides the keyboard with no extra condition; the window token ties the call to
        // this EditText's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_key.getWindowToken(), 0);
    }

    /**
     * True when a search tap may go through. It is cleared through setProcessFlag on the UI thread
     * and set again from TimeThread.
     */
    private boolean processFlag = true;

    private synchronized void setProcessFlag()
    {
        processFlag = false;
    }

    /**
     * 1-based page number sent as the page parameter. onLoadMore advances it, and a failed
     * load-more steps it back.
     */
    private int page = 1;
    /**
     * True while paging through load-more; it keeps searchGoods from switching to the loading
     * view, so the current results stay on screen.
     */
    private boolean isLoadMore = false;
    private boolean isSearchClick = false;

    private void searchGoods()
    {
        // Only a fresh search swaps in the loading view; during load-more the list stays visible
        // while the next page arrives.
        if (!isLoadMore)
        {
            setState(LOADING);
        }
        // Volley calls both listeners on the main thread, so they can change views and the shared
        // fields directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/search/store", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                try
                {
                    JSONObject json_result = new JSONObject(s);
                    int code = json_result.getInt("code");
                    if (code == 200)
                    {
                        JSONArray array = json_result.getJSONArray("result");
                        // An empty first page switches to the no-result view; an empty later page
                        // keeps the results loaded and ends load-more. A non-200 code ends loading
                        // as a failed request does.
                        if (array.length() == 0 && page == 1)
                        {
                            setState(NORESULT);
                        } else
                        {
                            // Example: "milk" results are on screen and the user searches "tea".
                            // isSearchClick is true, so the milk goods are cleared before the tea
                            // goods are added, while a load-more reply finds it false and appends.
                            if (isSearchClick)
                            {
                                goods_list.clear();
                                isSearchClick = false;
                            }
                            setState(RESULT);
                            // The whole response is parsed again, this time by Gson into
                            // Gson_Goods; the JSONArray above served only the empty-page check.
                            Gson_Goods goods = GsonHelper.json2Object(s, Gson_Goods.class);
                            getRightDataSource(goods);
                            onLoad();
                        }
                    } else
                    {
                        // Example: load-more moved page from 2 to 3 and the server answered with a
                        // non-200 code. page drops back to 2, so the next load-more asks for page
                        // 3 again.
                        if (isLoadMore && page > 1)
                        {
                            page--;
                        }
                        setState(RESULT);
                        onLoad();
                        Toast.makeText(SearchActivity.this, json_result.optString("error_text"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e)
                {
                    // A response that is not JSON is only logged, and the views and the load-more
                    // indicator are left as they were.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // A failed load-more gives its page back, so the next try asks for it again.
                if (isLoadMore && page > 1)
                {
                    page--;
                }
                setState(RESULT);
                onLoad();
                Toast.makeText(SearchActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("q", et_key_search.getText().toString());
                map.put("page", page + "");
                // A limit of 20 matches the full-page test in getRightDataSource that decides
                // whether load-more stays on.
                map.put("limit", 20 + "");
                return map;
            }
        };
        // Queued on the app-wide request queue; the call returns at once and the outcome arrives
        // through the listeners above.
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * 处理正确数据源
     */
    private void getRightDataSource(Gson_Goods goods)
    {
        List<Gson_Goods.Result> list_goods_item = goods.getResult();
        // Example: a page of 13 goods turns load-more off because no later page follows. A full
        // page of 20 keeps it on, and if the next page is empty this runs with 0 items and turns
        // it off.
        if (list_goods_item.size() < 20)
        {
            listview_result_search.setPullLoadEnable(false);
        } else
        {
            listview_result_search.setPullLoadEnable(true);
        }
        for (int i = 0; i < list_goods_item.size(); i++)
        {
            GoodsBean goodsBean = new GoodsBean();
            goodsBean.setId(list_goods_item.get(i).getId());
            goodsBean.setName(list_goods_item.get(i).getName());
            goodsBean.setPrice(list_goods_item.get(i).getPrice());
            goodsBean.setSpecify(list_goods_item.get(i).getSpecify());
            goodsBean.setLogo(list_goods_item.get(i).getLogo());
            goodsBean.setCode(list_goods_item.get(i).getCode());
            goodsBean.setUnit(list_goods_item.get(i).getUnit());
            goodsBean.setBoxin(list_goods_item.get(i).getBoxin());
            goodsBean.setBarcode(list_goods_item.get(i).getBarcode());
            goodsBean.setCcid(list_goods_item.get(i).getChild_cate_id());
            goodsBean.setPictures(list_goods_item.get(i).getPictures());
            goodsBean.setParent_id(list_goods_item.get(i).getCate_id());
            // The phone number comes from shared preferences, not from the response, so every item
            // carries the locally stored value.
            goodsBean.setPhone(MyApplication.getSharePrefsData("phone"));
            goodsBean.setBatch(list_goods_item.get(i).getBatch());
            goodsBean.setMax_price(list_goods_item.get(i).getMax_price());
            goods_list.add(goodsBean);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Each known state makes exactly one of the four views VISIBLE and hides the other three; any
     * other value changes nothing.
     */
    public void setState(int state)
    {
        if (state == ENTER)
        {
            layout_loading.setVisibility(View.GONE);
            tv_noresult_search.setVisibility(View.GONE);
            listview_result_search.setVisibility(View.GONE);
            layout_brand_search.setVisibility(View.VISIBLE);
        }
        //加载
        if (state == LOADING)
        {
            layout_loading.setVisibility(View.VISIBLE);
            tv_noresult_search.setVisibility(View.GONE);
            listview_result_search.setVisibility(View.GONE);
            layout_brand_search.setVisibility(View.GONE);
        }
        //无结果
        if (state == NORESULT)
        {
            layout_loading.setVisibility(View.GONE);
            tv_noresult_search.setVisibility(View.VISIBLE);
            listview_result_search.setVisibility(View.GONE);
            layout_brand_search.setVisibility(View.GONE);
        }
        //出现结果
        if (state == RESULT)
        {
            layout_loading.setVisibility(View.GONE);
            tv_noresult_search.setVisibility(View.GONE);
            listview_result_search.setVisibility(View.VISIBLE);
            layout_brand_search.setVisibility(View.GONE);
        }
    }

    private void getBrandList()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/search/recommend_brand", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                JSONObject jsonObject = null;
                try
                {
                    jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 200)
                    {
                        // Only replies with code 200 are cached, so what getLocalBrand later reads
                        // has already passed this check once.
                        aCache.put("brand", s);
                        list_brand.clear();
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        if (jsonArray.length() > 0)
                        {
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                BrandBean brandBean = GsonHelper.json2Object(jsonArray.getJSONObject(i).toString(), BrandBean.class);
                                list_brand.add(brandBean);
                            }
                        }
                        initBrandView(list_brand);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            // A failed brand request is ignored, and any brands loaded from the cache stay on
            // screen.
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                return map;
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }

    private void initBrandView(List<BrandBean> list_brand)
    {
        // Existing rows are removed first, so rebuilding from the cache and then from the network
        // replaces the rows instead of stacking them.
        layout_add_brand.removeAllViews();
        for (int i = 0; i < list_brand.size(); i++)
        {
            // Each brand group gets its own inflated row with a grid of its item names and its own
            // adapter.
            View view = getLayoutInflater().inflate(R.layout.item_brand_layout, null);
            final MyGridView gridView = (MyGridView) view.findViewById(R.id.brand_gridview);
            TextView tv_kind = (TextView) view.findViewById(R.id.tv_kind_brand);
            tv_kind.setText(list_brand.get(i).getCategory());
            // Declared final so the click listener below can read the tapped name by position.
            final List<String> stringList = list_brand.get(i).getItems();
            Log.i("test", stringList.size() + "==" + stringList.toString());
            BrandAdapter adapter = new BrandAdapter(SearchActivity.this, stringList);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            layout_add_brand.addView(view);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // setText fires the TextWatcher, which hides the brand panel, before
                    // searchGoods runs with the current page and isLoadMore. isSearchClick is not
                    // set here, so a non-empty reply is appended to goods_list.
                    et_key_search.setText(stringList.get(position).toString());
                    searchGoods();
                    hideSoftKey(et_key_search);
                }
            });
        }
    }

    @Override
    public void onRefresh()
    {

    }

    /**
     * Page is increased before the request because getParams reads the field when the request is
     * built. The search button resets page and isLoadMore; a brand tap keeps them.
     */
    @Override
    public void onLoadMore()
    {
        page++;
        isLoadMore = true;
        searchGoods();
    }

    private void onLoad()
    {
        // Called after every finished search, so the load-more indicator stops whichever way the
        // request ended.
        listview_result_search.stopRefresh();
        listview_result_search.stopLoadMore();
        listview_result_search.setRefreshTime(GetTimeUtil.getTime());
    }

    /**
     * Guards the brand load so it happens only once per activity instance.
     */
    private boolean isFirst = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Window focus can come back many times, for example after a dialog or another screen.
        // isFirst limits the brand load to the first focus.
        if (hasFocus && isFirst)
        {
            isFirst = false;
            // getBrandList only queues the request, so getLocalBrand fills the panel from the
            // cache right away. The network reply later replaces the rows and refreshes the cache.
            getBrandList();
            getLocalBrand();
        }
    }

    /**
     * 时间处理线程
     */
    private class TimeThread extends Thread
    {
        @Override
        public void run()
        {
            try
            {
                // The one-second wait runs off the UI thread so the screen keeps responding. If
                // sleep is interrupted, processFlag stays false.
                sleep(1000);
                processFlag = true;
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
