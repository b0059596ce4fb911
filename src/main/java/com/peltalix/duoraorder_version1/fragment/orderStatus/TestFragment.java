/*
 * Builds a two-pane category browser: a left list of top-level kinds and a right grid of child
 * categories for the selected kind. Each pane first sends a network request and then at once fills
 * itself from the ACache copy of an earlier reply. When the network reply arrives, it is cached
 * and replaces the shown rows. Selecting a kind on the left cancels pending "right" requests and
 * reloads the grid for that kind's id. Tapping a grid cell opens GoodsListActivity with the child
 * cid, the parent id, the kind title and the cell position. initView must run before initViewData,
 * which sets up the adapters used by the listeners and loaders.
 */
package com.peltalix.duoraorder_version1.fragment.orderStatus;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.adapter.CategoryAdapter;
import com.peltalix.duoraorder_version1.adapter.ChildCatograyAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.ChildCatograyBean;
import com.peltalix.duoraorder_version1.customView.MyGridView;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.gson.Gson_Category;
import com.peltalix.duoraorder_version1.gson.Gson_ChildCategory;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestFragment extends BaseFragment {
    private MyGridView gridView_category;
    private XListView listview_kind;
    private ChildCatograyAdapter kindAdapter;
    private List<ChildCatograyBean> kindList;
    private CategoryAdapter categoryAdapter;
    private List<Map<String, Object>> categoryList;
    private ACache aCache;
   /**
    * loadLocalLeftData sets this flag, and getDataResource checks it to decide whether to clear
    * the left rows before adding the network rows.
    */
   boolean isLocalData = true;
    /**
     * The first kind loaded by default, so the grid is filled before any tap; a tap on the left
     * replaces it.
     */
    private String parent_id = "1";
    private String cid = "";
    /**
     * True while the grid shows cached rows; the first network reply clears them and sets it
     * false.
     */
    private boolean isRightLocalData = true;
    /**
     * The title passed to GoodsListActivity; it changes together with parent_id when a kind is
     * tapped.
     */
    private String titleName = "饮料";
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Assigns the view field inherited from BaseFragment, which initView then searches for its
       // widgets.
       view=inflater.inflate(R.layout.fragment_category, container, false);
       initView();
       return view;
    }
    private void initView() {
        listview_kind = (XListView) view.findViewById(R.id.listView_kind);
        // Both pull actions are turned off, so this list only displays the kinds and handles taps.
        listview_kind.setPullLoadEnable(false);
        listview_kind.setPullRefreshEnable(false);
        gridView_category = (MyGridView) view.findViewById(R.id.gridview_category);
        aCache = ACache.get(getActivity());
    }
    @Override
    protected void setListener() {
        listview_kind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // As in the order list, position 0 is skipped and position n maps to kindList
                // index n-1.
                if ((position - 1) >= 0) {
                    // Highlights the tapped row before the grid reloads.
                    kindAdapter.changeSelected(position - 1);
                    parent_id = kindList.get(position - 1).getId();
                    titleName = kindList.get(position - 1).getKind();
                    // 如果点击后，请求网络，请求新的数据
                    MyApplication.requestQueue.cancelAll("right");
                    initRightData(parent_id);
                }
            }
        });
        gridView_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads back the id that getRightDataSource stored under the "cid" key.
                String cid = categoryList.get(position).get("cid").toString();
                Bundle bundle = new Bundle();
                bundle.putString("cid",cid);
                bundle.putString("title_name",titleName);
                bundle.putString("parent_id", parent_id);
                bundle.putInt("position", position);
                SwitchPageHelper.startOtherActivityInRight(getActivity(), GoodsListActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initViewData(View view) {
       // Order matters: the lists and adapters must exist before either loader adds rows or calls
       // notifyDataSetChanged.
       initVariables();
       initLeftData();
       initRightData(parent_id);
    }
    private void initVariables() {
        kindList = new ArrayList<>();
        kindAdapter = new ChildCatograyAdapter(getActivity(), kindList);
        listview_kind.setAdapter(kindAdapter);
        categoryList = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(categoryList, getActivity());
        gridView_category.setAdapter(categoryAdapter);
    }
    private void initLeftData() {
        // The request is only queued here, so the cached rows below are usually shown before the
        // network reply replaces them.
        loadNetLeftData();
        loadLocalLeftData();
    }
    private void loadLocalLeftData() {
        isLocalData = true;
        String local_data = aCache
                .getAsString(BaseConfig.HOME_GRID_DATA);
        // A missing or empty cache entry leaves the list empty until the network reply arrives.
        if (local_data != null && !"".equals(local_data)) {
            // 如果缓存不为空，那么将数据展示出来
            Gson_Category categoryBean = GsonHelper.json2Object(
                    local_data, Gson_Category.class);
            // Clears the list so the cached rows replace any existing rows instead of adding to
            // them.
            kindList.clear();
            for (int i = 0; i < categoryBean.getResult().size(); i++) {
                ChildCatograyBean kindBean = new ChildCatograyBean();
                kindBean.setKind(categoryBean.getResult().get(i).getName());
                kindBean.setId(categoryBean.getResult().get(i).getId());
                kindList.add(kindBean);
            }
            kindAdapter.notifyDataSetChanged();
        }
    }
    /**
     * 通过网络请求来获得左边 json数据,并解析
     */
    private void loadNetLeftData() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/category", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson_Category category = GsonHelper.json2Object(response, Gson_Category.class);
                // A reply that cannot be parsed is ignored with no message, but a parsed reply
                // with a code other than 200 shows a failure dialog.
                if (category != null) {
                    Log.i("test","loadNet"+category.getResult().toString());

                    if (category.getCode() == 200) {
                        getDataResource(response, category);
                    } else {
                        WarmHelper.showFailWarmDialog(getActivity(),"数据加载失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setParams();
            }
        };
        MyApplication.requestQueue.add(request);
    }

    private void getDataResource(String response, Gson_Category category) {
        // Saves the whole raw reply so that the next loadLocalLeftData can rebuild the list
        // without the network.
        aCache.put(
                BaseConfig.HOME_GRID_DATA, response);

        if (isLocalData) {
            // 请求到数据后，清空原始数据
            kindList.clear();
        }

        for (int i = 0; i < category.getResult().size(); i++) {
            ChildCatograyBean kindBean = new ChildCatograyBean();
            kindBean.setKind(category.getResult().get(i).getName());
            kindBean.setId(category.getResult().get(i).getId());
            kindList.add(kindBean);
        }
        kindAdapter.notifyDataSetChanged();

    }
    /**
     * The only parameter for the category list is the stored hash.
     */
    private Map<String, String> setParams() {
        Map<String, String> params = new HashMap<>();
        params.put("hash", MyApplication.getSharePrefsData("hash"));
        return params;
    }

    /**
     * 初始化右边分支数据
     *
     * @param pid 请求的二级分类id
     */
    private void initRightData(String pid) {

        // As on the left, the network request is queued first and the cached grid is drawn at
        // once, so the network reply replaces it later.
        loadNetRightData(pid);

        loadLocalRightData(pid);

    }

    /**
     * 加载右边本地数据展示
     *
     * @param pid 本地请求的pid
     */
    private void loadLocalRightData(String pid) {
        isRightLocalData = true;
        String local_data = aCache
                .getAsString(BaseConfig.LISTVIEW_LEFT_DATA + pid);
        if (local_data != null && !"".equals(local_data)) {
            // 如果缓存不为空，那么将数据展示出来
            Gson_ChildCategory childCategoryBean = GsonHelper.json2Object(local_data, Gson_ChildCategory.class);
            // getRightDataSource only appends, so the grid is cleared before cached rows are
            // added.
            categoryList.clear();// 请求到数据后，清空原始数据
            getRightDataSource(childCategoryBean);

        }
    }

    /**
     * 加载右边网络数据展示
     *
     * @param pid 请求网络的pid
     */
    private void loadNetRightData(final String pid) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://api.shop.example/category/child", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test","二级分类="+response);
                Gson_ChildCategory childCategoryBean = GsonHelper.json2Object(response, Gson_ChildCategory.class);
                if (childCategoryBean != null) {
                    if (childCategoryBean.getCode() == 200) {
                        // The reply is stored under the parent_id field's value at the time the
                        // reply arrives.
                        aCache.put(
                                BaseConfig.LISTVIEW_LEFT_DATA + parent_id,
                                response);
                        // Only the first reply after a cache load clears the grid; later replies
                        // append because the flag is then false.
                        if (isRightLocalData) {
                            // 请求到数据后，清空原始数据
                            categoryList.clear();
                        }
                        isRightLocalData = false;
                        getRightDataSource(childCategoryBean);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("hash", MyApplication.getSharePrefsData("hash"));
                params.put("cid", pid);
                return params;
            }
        };
        // This tag is what the left-list tap cancels with cancelAll("right").
        request.setTag("right");
        MyApplication.requestQueue.add(request);
    }

    /**
     * Adds one map per child, under the keys child_category, item_pic and cid, and never clears
     * the list; callers decide whether to clear it first.
     */
    private void getRightDataSource(Gson_ChildCategory childCategoryBean) {
        List<Gson_ChildCategory.Result> category=childCategoryBean.getResult();
        for (int i = 0; i < category.size(); i++)

        {
            Log.i("test","二级分类图片=="+category.get(i).getLogo());
            Map<String, Object> childCategoryMap = new HashMap<String, Object>();
            childCategoryMap.put("child_category", category.get(i).getName());
            childCategoryMap.put("item_pic", category.get(i).getLogo());
            childCategoryMap.put("cid", category.get(i).getId());
            categoryList.add(childCategoryMap);
        }
        categoryAdapter.notifyDataSetChanged();

    }

}
