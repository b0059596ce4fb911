/*
 * Builds the home screen from two data sets: an event banner pager fed from maps of "logo" and
 * "url", and a grid of dish categories fed from maps of "big_kind" and "item_pic". Each set is
 * first shown from the ACache copy, then replaced by the reply to a POST request that carries the
 * stored "hash". Each code 200 reply overwrites its cache entry, so the next load starts from the
 * last good data. The flags isLocalData and isEventLocalData tell the network handlers that the
 * list currently holds cached rows to clear before adding new ones. Tapping a category opens
 * KindDetailActivity with its name and id, and the left header button opens the scanner.
 */
package com.peltalix.duoraorder_version1.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.KindDetailActivity;
import com.peltalix.duoraorder_version1.activity.zxing.CaptureActivity;
import com.peltalix.duoraorder_version1.adapter.KindGridAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.MyViewPager;
import com.peltalix.duoraorder_version1.customView.ReboundScrollView;
import com.peltalix.duoraorder_version1.gson.Gson_Category;
import com.peltalix.duoraorder_version1.gson.Gson_Events;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set true by loadLocalData and never set false in this class, so getDataResource always
     * clears list_kind before adding network rows.
     */
    boolean isLocalData = true;
    /**
     * Set true by loadLocalEventData and set false after the first network event reply, so only
     * that reply clears the cached rows.
     */
    boolean isEventLocalData = true;
    /**
     * Handler owned by MainActivity; getDataResource posts MainActivity.DISMISS to it once
     * category data arrives.
     */
    private Handler handler;
    private View view;
    private boolean isPrepared;
    public ReboundScrollView upReboundScrollView;
    private GridView gridView_home;//菜品分类grid
    private List<Map<String, Object>> list_kind;//菜品分类grid的数据集合
    private KindGridAdapter kindGridAdapter; //菜品分类grid的适配器
    private List<Map<String, String>> list_event; //事件data
    private ACache aCache;    //缓存相关
    private MyViewPager myViewPager;  //事件相关view
    /**
     * Raw category results from whichever source loaded last; onItemClick reads the id at the
     * tapped position from it, so its order must match list_kind.
     */
    private List<Gson_Category.Result> list_result;

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        // Assumes the host activity is MainActivity; the cast throws ClassCastException otherwise.
        handler = ((MainActivity) getActivity()).handler;
        // Creates the cache, pager, event list, grid list and adapter that both the cached and
        // network loaders use, so it must run before them.
        initView();
        return view;
    }

    @Override
    protected void initViewData(View view) {
        // Each loader fills its view from the cache synchronously, then queues a network request
        // whose reply arrives later on the main thread and replaces that data.
        loadEventData();
        initGridViewData();
    }

    /**
     * 初始化事件信息
     */
    private void loadEventData() {
        loadLocalEventData();
        loadNetEvetsData();
    }

    /**
     * 加载缓存中的事件信息
     */
    private void loadLocalEventData() {
        // Marks the event list as cache-filled so the next network reply clears these rows first.
        isEventLocalData = true;
        String str_event = aCache.getAsString(BaseConfig.EVENT_PICS_DATA);
        // An absent or empty cache entry leaves the pager untouched until the network reply
        // arrives.
        if (str_event != null && !"".equals(str_event)) {
            final Gson_Events gson_events = GsonHelper.json2Object(str_event, Gson_Events.class);
            // Only a cached body whose code is 200 is shown; any other code keeps the current
            // pager content.
            if (gson_events.getCode() == 200) {
                list_event.clear();
                for (int i = 0; i < gson_events.getResult().size(); i++) {
                    // Each event becomes one map, with the picture under "logo" and the link under
                    // "url".
                    Map<String, String> map = new HashMap<>();
                    map.put("logo", gson_events.getResult().get(i).getPicture());
                    map.put("url", gson_events.getResult().get(i).getUrl());
                    list_event.add(map);
                }
                myViewPager.addData(list_event);
                myViewPager.initPoint();
                upReboundScrollView.smoothScrollTo(0, 0);
            }
        }
    }

    @Override
    protected void setListener() {
        gridView_home.setOnItemClickListener(this);
        // Shows the header's left button and routes its clicks to onClick, which opens the
        // scanner.
        view.findViewById(R.id.button_left).setVisibility(View.VISIBLE);
        view.findViewById(R.id.button_left).setOnClickListener(this);
    }

    protected void initView() {
        aCache = ACache.get(getActivity());
        setHeadBar();
        // findViewByID must run before initGridView, because the adapter is attached to
        // gridView_home.
        findViewByID();
        initGridView();
    }

    private void setHeadBar() {
        myViewPager = new MyViewPager(view, getActivity());
        list_event = new ArrayList<>();
    }

    private void initGridView() {
        list_kind = new ArrayList<>();
        // Loaders change list_kind in place and call notifyDataSetChanged; they never replace the
        // list.
        kindGridAdapter = new KindGridAdapter(list_kind, getActivity());
        gridView_home.setAdapter(kindGridAdapter);
    }

    /**
     * 找到各种需要的控件
     */
    private void findViewByID() {
        gridView_home = (GridView) view.findViewById(R.id.gridView_home);
        upReboundScrollView = (ReboundScrollView) view.findViewById(R.id.upReboundScrollView);
        upReboundScrollView.smoothScrollTo(0, 0);
    }

    private void loadNetEvetsData() {
        StringRequest request_event = new StringRequest(
                Request.Method.POST,
                "https://api.shop.example/events",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // The code is read with org.json first, so a malformed body throws
                            // JSONException and is only logged; Gson parsing happens only after a
                            // code 200.
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                // The raw body is cached before parsing so loadLocalEventData can
                                // rebuild the same list on the next load.
                                aCache.put(BaseConfig.EVENT_PICS_DATA, s);
                                final Gson_Events gson_events = GsonHelper.json2Object(s, Gson_Events.class);
                                if (isEventLocalData) {
                                    list_event.clear();
                                }
                                isEventLocalData = false;
                                for (int i = 0; i < gson_events.getResult().size(); i++) {
                                    Map<String, String> map = new HashMap<>();
                                    map.put("logo", gson_events.getResult().get(i).getPicture());
                                    map.put("url", gson_events.getResult().get(i).getUrl());
                                    list_event.add(map);
                                }
                                myViewPager.addData(list_event);
                                myViewPager.initPoint();
                                myViewPager.sendMessage();
                                upReboundScrollView.smoothScrollTo(0, 0);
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
                // The request body carries only the "hash" value from shared preferences.
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                return map;
            }
        };
        MyApplication.requestQueue.add(request_event);
    }

    /**
     * 初始化home页面gridView相关 分两步去加载本地和网络数据
     */
    private void initGridViewData() {
        // The request is only queued here. Its reply comes back later, so loadLocalData fills the
        // grid from the cache first and the reply then replaces it.
        loadNetData();
        loadLocalData();
    }

    /**
     * 从缓存中获取数据
     */
    private void loadLocalData() {
        isLocalData = true;
        String str_dat = aCache.getAsString(BaseConfig.HOME_GRID_DATA);
        if (str_dat != null && !"".equals(str_dat)) {
            Gson_Category categoryBean = GsonHelper.json2Object(str_dat, Gson_Category.class);
            list_result = categoryBean.getResult();
            // Cached rows replace whatever the grid held.
            list_kind.clear();
            for (int i = 0; i < categoryBean.getResult().size(); i++) {
                Map<String, Object> map = new HashMap<>();
                map.put("big_kind", categoryBean.getResult().get(i).getName());
                map.put("item_pic", categoryBean.getResult().get(i).getLogo());
                list_kind.add(map);
            }
            kindGridAdapter.notifyDataSetChanged();
            upReboundScrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * 从网络获取数据
     */
    private void loadNetData() {
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                "https://api.shop.example/category",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Gson_Category categoryBean = GsonHelper.json2Object(s, Gson_Category.class);
                        // A null parse result is ignored with no message; a code other than 200
                        // shows a failure dialog.
                        if (categoryBean != null) {
                            int code = categoryBean.getCode();
                            if (code == 200) {
                                getDataResource(s, categoryBean);
                            } else {
                                WarmHelper.showFailWarmDialog(getActivity(), "数据加载失败");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors show a toast and keep the cached grid.
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setParams();
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * 处理网络数据并缓存
     */
    private void getDataResource(String s, Gson_Category categoryBean) {
        // Replaces list_result so that the ids read in onItemClick follow the network order.
        list_result = categoryBean.getResult();
        // Caches the raw body so that loadLocalData shows these categories on the next load.
        aCache.put(BaseConfig.HOME_GRID_DATA, s);
        if (isLocalData) {
            list_kind.clear();
        }
        for (int i = 0; i < list_result.size(); i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("big_kind", list_result.get(i).getName());
            map.put("item_pic", list_result.get(i).getLogo());
            list_kind.add(map);
        }
        // Sent only for a code 200 reply, so failures and error responses never post DISMISS to
        // MainActivity.
        Message message = new Message();
        message.what = MainActivity.DISMISS;
        handler.sendMessage(message);
        kindGridAdapter.notifyDataSetChanged();
        upReboundScrollView.smoothScrollTo(0, 0);
    }

    /**
     * 请求参数
     */
    private Map<String, String> setParams() {
        Map<String, String> map = new HashMap<>();
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_left: // 扫一扫
                SwitchPageHelper.startOtherActivityInLeft(getActivity(), CaptureActivity.class, null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name comes from the tapped cell's own TextView, while the id is looked up in
        // list_result at the same position.
        String big_kind = ((TextView) view.findViewById(R.id.tv_kind_item)).getText().toString();
        Bundle bundle = new Bundle();
        bundle.putString("big_kind", big_kind);
        // list_result stays null until either the cache or the network has delivered categories; a
        // null id leaves "parent_id" out of the bundle.
        if (list_result != null) {
            if (list_result.get(position).getId() != null) {
                bundle.putString("parent_id", list_result.get(position).getId());
            }
        }

        SwitchPageHelper.startOtherActivityInRight(getActivity(), KindDetailActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
