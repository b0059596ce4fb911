/*
 * Two-level category screen: a list of parent categories with a grid of the selected parent's
 * children beside it. The data comes from a cached JSON response, which is shown first, and from a
 * POST request whose reply replaces it and refreshes the cache. Picking a parent swaps the grid's
 * contents using data already in memory, with no new request. Picking a child opens the goods list
 * with the current parent's id, name and position.
 */
package com.peltalix.duoraorder_version1.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.adapter.CategoryAdapter;
import com.peltalix.duoraorder_version1.adapter.ParentCatograyAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.BaseFragment;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.MyGridView;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.gson.Gson_Category_all;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分类界面
 */
public class CategoryFragment extends BaseFragment {
    private XListView listview_kind;
    /**
     * Parent categories behind the left list; each entry holds its own children, which the grid
     * copies when that parent is selected.
     */
    private List<Gson_Category_all.ResultEntity> kindList;
    private ParentCatograyAdapter kindAdapter;

    private MyGridView gridView_category;
    private CategoryAdapter categoryAdapter;
    /**
     * Children of the selected parent, the list the grid adapter draws; it is refilled in place
     * and never reassigned after initVariables, so the adapter keeps seeing it.
     */
    private List<Gson_Category_all.ResultEntity.ChildrenEntity> categoryList;

    private ACache aCache;
    /**
     * Only ever set to true in this class, so every network result clears both lists before
     * filling them.
     */
    boolean isLocalData = true;
    /**
     * The selected parent's id, together with titleName and parent_pos, is passed on to
     * GoodsListActivity; these start as "1", a fixed default title and 0 until a parent is tapped
     * or network data arrives.
     */
    private String parent_id="1";
    private String cid="";

    private int parent_pos;
    private boolean isRightLocalData = true;
    private String titleName="饮料";

    @Override
    public View getView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        initView();
        return view;
    }

    private void initView() {

        listview_kind = (XListView) view.findViewById(R.id.listView_kind);
        // Both pull gestures are disabled because the category list is loaded whole and never
        // paged.
        listview_kind.setPullLoadEnable(false);
        listview_kind.setPullRefreshEnable(false);
        gridView_category = (MyGridView) view.findViewById(R.id.gridview_category);
        // The HOME_GRID_DATA entry in this cache is what LoadLocalData reads and getDataResource
        // writes.
        aCache = ACache.get(getActivity());
    }

    @Override
    protected void setListener() {
       listview_kind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Positions are shifted by one: position 0 is ignored and position n maps to
               // kindList index n-1, e.g. tapping position 3 selects kindList.get(2).
               if (position-1>=0){
                   kindAdapter.changeSelected(position-1);
                   parent_id=kindList.get(position-1).getId();
                   titleName=kindList.get(position-1).getName();
                   parent_pos=position-1;//用于二级分类目标
                   // Cancels pending requests tagged "right", the tag GoodsListFragment gives its
                   // goods requests, before the grid switches to the new parent's children.
                   MyApplication.requestQueue.cancelAll("right");
                   // The children are copied from the parent entry already in memory, so switching
                   // parents makes no network call.
                   categoryList.clear();
                   categoryList.addAll(kindList.get(position-1).getChildren());
                   categoryAdapter.notifyDataSetChanged();
               }
           }
       });
        gridView_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This local cid shadows the field; the id comes from the tapped child at the same
                // index in categoryList.
                String cid = categoryList.get(position).getId().toString();
                Bundle bundle = new Bundle();
                bundle.putString("cid",cid);
                bundle.putString("title_name",titleName);
                bundle.putString("parent_id",parent_id);
                bundle.putInt("parent_pos",parent_pos);
                bundle.putInt("position",position);
                Log.i("test","ccid=="+cid);
                // The bundle carries everything GoodsListActivity gets: the child id, the parent's
                // name, id and list index, and the child's grid position.
                SwitchPageHelper.startOtherActivityInRight(getActivity(), GoodsListActivity.class, bundle);
            }
        });
    }

    @Override
    protected void initViewData(View view) {
        // Adapters must exist before either load runs, since both loads fill the lists the
        // adapters wrap. The request is queued first and the cache is then read synchronously, so
        // cached categories appear at once; the network reply, delivered later by Volley, replaces
        // them.
        initVariables();
        loadNetData();
        LoadLocalData();
    }

    private void initVariables() {
        kindList=new ArrayList<>();
        kindAdapter=new ParentCatograyAdapter(getActivity(),kindList);
        listview_kind.setAdapter(kindAdapter);
        categoryList=new ArrayList<>();
        categoryAdapter=new CategoryAdapter(categoryList,getActivity());
        gridView_category.setAdapter(categoryAdapter);
    }

    private void LoadLocalData() {
        isLocalData=true;
        // Nothing changes on a missing or empty cache entry, or when the cached JSON fails to
        // parse or its code is not 200.
        String local_data=aCache.getAsString(BaseConfig.HOME_GRID_DATA);
        if (local_data!=null&&!"".equals(local_data)){
            Gson_Category_all categoryBean= GsonHelper.json2Object(local_data,Gson_Category_all.class);
            if (categoryBean!=null&&categoryBean.getCode()==200){
                kindList.clear();
                categoryList.clear();
                kindList.addAll(categoryBean.getResult());
                // The grid starts on the first parent's children; with an empty result only the
                // left list is updated.
                if (categoryBean.getResult()!=null&&categoryBean.getResult().size()>0){
                    categoryList.addAll(categoryBean.getResult().get(0).getChildren());
                    categoryAdapter.notifyDataSetChanged();
                }
                kindAdapter.notifyDataSetChanged();
            }
        }
    }

    private void loadNetData(){
        // A POST carrying only the stored hash; the reply is used only when it parses and its
        // result is non-empty.
        StringRequest request=new StringRequest(Request.Method.POST, "https://api.shop.example//category/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson_Category_all category_all=GsonHelper.json2Object(response,Gson_Category_all.class);
                if (category_all!=null&&!CommonHelper.isEmpty(category_all.getResult())){
                    // A non-empty result with a code other than 200 shows a failure dialog; an
                    // unparsable or empty reply is ignored without notice.
                    if (category_all.getCode()==200){
                        getDataResource(response,category_all);
                    }else{
                        WarmHelper.showFailWarmDialog(getActivity(),"数据加载失败");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setParams();
            }
        };
        MyApplication.requestQueue.add(request);
    }

    private void getDataResource(String response,Gson_Category_all categoryBean) {
        // The raw response is stored so that the next LoadLocalData shows it before the network
        // answers.
        aCache.put(BaseConfig.HOME_GRID_DATA,response);
        if (isLocalData){
            kindList.clear();
            categoryList.clear();
        }
        kindList.addAll(categoryBean.getResult());
        // Indexing 0 is safe because loadNetData only calls this with a non-empty result.
        categoryList.addAll(categoryBean.getResult().get(0).getChildren());
        // The grid shows the first category again, so the selection follows it.
        parent_id=categoryBean.getResult().get(0).getId();
        titleName=categoryBean.getResult().get(0).getName();
        parent_pos=0;
        kindAdapter.changeSelected(0);
        kindAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    private Map<String, String> setParams() {
        Map<String, String> map=new HashMap<>();
        // Volley reads this when it builds the request body, so the hash is the one in shared
        // preferences at that moment.
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        return map;
    }
}
