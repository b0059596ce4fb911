/*
 * Shows the goods of one top-level category: child categories in a left list, a paged goods list
 * on the right, and a cart bar at the bottom. On the first window focus, the left categories load
 * from cache and then from the network. The network response picks the first child into cid and
 * starts the right load, which also reads the cache and then the network. The flags
 * isLeftLocalData and isLocalData record whether each list still holds cached rows, so a network
 * result knows whether to replace them or append to them. The cart bar is recomputed from the
 * local tb_cart rows for the stored phone after cart changes, EventBus messages and resume.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.my.SearchActivity;
import com.peltalix.duoraorder_version1.activity.my.ShoppingCartActivity;
import com.peltalix.duoraorder_version1.adapter.ChildCatograyAdapter;
import com.peltalix.duoraorder_version1.adapter.GoodsAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.ChildCatograyBean;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.CartPopWin;
import com.peltalix.duoraorder_version1.customView.SelectKindPopWin;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeCartMessage;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.MessageEvent;
import com.peltalix.duoraorder_version1.gson.Gson_ChildCategory;
import com.peltalix.duoraorder_version1.gson.Gson_Goods;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pull-to-load-more on the right goods list reaches onLoadMore through the IXListViewListener set
 * in initList.
 */
public class KindDetailActivity extends BaseActivity implements XListView.IXListViewListener {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Message code that handler maps to dismissLoadingDialog; getRightDataSource sends it once
     * right data is in place.
     */
    private static final int DISMISS = 0;
    private XListView listView1_kind, listView2_goods;
    public ChildCatograyAdapter childCatograyAdapter;
    public GoodsAdapter goodsAdapter;
    /**
     * The adapters were built on these same list objects in initList, so both lists are cleared
     * and refilled in place, then the adapters are notified.
     */
    private List<ChildCatograyBean> childCatograyList;
    private List<GoodsBean> goodsList;
    private TextView tv_kind_show;

    private RelativeLayout layout_show_kind;//选择分类的layout
    private SelectKindPopWin selectKindPopWin;
    private TextView tv_bg_detail, tv_cart_bg;
    private ImageView bt_showCartPopu_detail;

    private TextView tv_show_count;
    private TextView tv_show_sum_price;
    private Button bt_cart_detail;
    private CartPopWin cartPopWin;
    /**
     * Result of CacheDb.queryAllIds for the current phone, sent as the ids parameter of the price
     * request.
     */
    private String ids;
    private Gson_Goods goods_cart;
    private double sum_price;
    private ViewGroup anim_mask_layout;//动画层

    private LinearLayout layout_loading, layout_list;

    private ACache aCache;

    /**
     * Sum of the num column over the cart rows for the current phone; 1 or more switches the cart
     * bar to its active state.
     */
    private int buyNum = 0;

    /**
     * Views must be found here before initData, since initList attaches adapters to the list
     * views.
     */
    public void initView() {
        setContentView(R.layout.activity_kind_detail);
        findViewByID();
        setTitle();
    }

    private void setTitle() {
        // Requires the starting intent to carry extras; the big_kind string becomes the title
        // text.
        String kind = getIntent().getExtras().getString("big_kind");
        tv_kind_show.setText(kind);
    }

    private void findViewByID() {
        layout_show_kind = (RelativeLayout) findViewById(R.id.layout_show_kind);
        tv_kind_show = (TextView) findViewById(R.id.tv_big_kind);
        tv_bg_detail = (TextView) findViewById(R.id.tv_bg_detail);
        tv_cart_bg = (TextView) findViewById(R.id.tv_cart_bg);
        bt_showCartPopu_detail = (ImageView) findViewById(R.id.bt_showCartPopu_detail);
        tv_show_count = (TextView) findViewById(R.id.tv_show_count);

        listView1_kind = (XListView) findViewById(R.id.listView1_kind);
        listView2_goods = (XListView) findViewById(R.id.listView2_goods);
        layout_loading = (LinearLayout) findViewById(R.id.layout_loading);

        bt_cart_detail = (Button) findViewById(R.id.bt_cart_detail);
        tv_show_sum_price = (TextView) findViewById(R.id.tv_price_detail);
        layout_list = (LinearLayout) findViewById(R.id.layout_list);

        aCache = ACache.get(this);
    }

    /**
     * Only the cart state and a price refresh start here; category and goods loading wait for the
     * first window focus. The EventBus registration is undone in onDestroy.
     */
    public void initData() {
        EventBus.getDefault().register(this);
        setParentID();
        initList();//初始化数据

        setCartStauts();

        getCartGoodsPrice();

    }

    /**
     * 从购物车里面获取到id,然后从网络上面请求数据,更新存取的缓存
     */
    private void getCartGoodsPrice() {
        // Collects the ids of every cart row that belongs to the phone stored in shared
        // preferences.
        ids = CacheDb.queryAllIds(KindDetailActivity.this, "select id from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/goods/getbyids", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                updataCartPrice(s);
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so the cart keeps its stored prices when the request fails.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the body, so ids holds whatever value the
                // field has then.
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("ids", ids);
                return map;
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * 更新数据库中的价格价格
     */
    private void updataCartPrice(String s) {
        // Parses the goods response and writes each returned price into the cart row with the same
        // id and phone.
        goods_cart = GsonHelper.json2Object(s, Gson_Goods.class);
        // Only a code of 200 with a non-empty result changes the database. The cart bar is not
        // redrawn here; the next setCartStauts call shows the new prices.
        if (goods_cart != null && goods_cart.getCode() == 200 && goods_cart.getResult().size() != 0) {
            for (int i = 0; i < goods_cart.getResult().size(); i++) {
                String id = goods_cart.getResult().get(i).getId();
                String price = goods_cart.getResult().get(i).getPrice();
                CacheDb.upDataPrice(KindDetailActivity.this, "update tb_cart set price=? where id=? and phone=?", new String[]{price, id, MyApplication.getSharePrefsData("phone")});
            }
        }
    }

    /**
     * parent_id is the top-level category, and old_id is the last one loaded, used to ignore
     * repeated events. cid is the selected child category and page is the 1-based goods page.
     */
    private String parent_id = "";
    private String old_id = "";
    private String cid = "";
    private int page = 1;

    private void setParentID() {
        // Needs a parent_id extra; old_id starts equal to it, so an event carrying the same id
        // does nothing.
        parent_id = getIntent().getExtras().getString("parent_id");
        old_id = parent_id;
    }


    /**
     * 加载数据使用
     */
    private void loadLeftData() {
        // The request is queued first, but Volley delivers its response later on the main thread.
        // Any cached rows therefore show first, and the network rows then replace them.
        getLeftNetData();//将左边所有数据加载完成再请求右边的网络数据
        getLeftLocalData();
    }

    /**
     * The cache read clears goodsList at once, and the network request then fills it again.
     */
    private void loadRightData(String cid) {
        getRightLocalData(cid);
        getRightNetData(cid);
    }

    /**
     * 获取到使用缓存中已经有的数据
     */
    private void getLeftLocalData() {
        // Set even when no cache exists, so the network response always clears the left list
        // before filling it.
        isLeftLocalData = true;
        String local = aCache.getAsString(BaseConfig.LISTVIEW_LEFT_DATA + parent_id);
        if (local != null && !"".equals(local)) {
            Gson_ChildCategory childCategoryBean = GsonHelper.json2Object(local, Gson_ChildCategory.class);
            childCatograyList.clear();
            // Filling from cache also sets cid to the first cached child.
            getLeftListDataSource(local, childCategoryBean);
        }
    }

    /**
     * 获取到使用缓存中得到的右边的数据
     */
    private void getRightLocalData(String cid) {
        isLocalData = true;
        String local = aCache.getAsString(BaseConfig.LISTVIEW_RIGHT_DATA + cid);
        // Cleared even with no cache entry, so switching child category never shows the previous
        // category's goods.
        goodsList.clear();
        if (local != null && !"".equals(local)) {
            Gson_Goods gson_goods = GsonHelper.json2Object(local, Gson_Goods.class);
            getRightDataSource(gson_goods);
        }
    }

    /**
     * 左边分类数据的请求
     */
    private void getLeftNetData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/category/child", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson_ChildCategory childCategoryBean = GsonHelper.json2Object(response, Gson_ChildCategory.class);
                if (childCategoryBean != null && childCategoryBean.getCode() == 200) {
                    // The child category list is cached without a time limit, keyed by parent_id.
                    aCache.put(BaseConfig.LISTVIEW_LEFT_DATA + parent_id, response);
                    // Only cached entries are cleared. If no cache was read, childCatograyList was never
                    // filled by it and is appended to directly.
                    if (isLeftLocalData) {
                        childCatograyList.clear();
                    }
                    isLeftLocalData = false;
                    getLeftListDataSource(response, childCategoryBean);
                    // cid now holds the first child's id from this response, for example A's id
                    // for a result [A, B]. If the result is empty, cid keeps its earlier value.
                    loadRightData(cid);
                } else {
                    // On a non-200 code the right list is never requested, so only the loading
                    // dialog is dismissed.
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissLoadingDialog();
                Toast.makeText(KindDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setLeftParams();
            }
        };
        MyApplication.requestQueue.add(stringRequest);

    }

    /**
     * 右边数据的网络数据请求
     */
    private void getRightNetData(final String ccid) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/goods/available", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("test", "商品数据=" + response);
                // The goods response is cached for 60 * 60 = 3600 seconds, keyed by child category
                // id.
                aCache.put(BaseConfig.LISTVIEW_RIGHT_DATA + ccid, response, 60 * 60);

                Gson_Goods gson_goods = GsonHelper.json2Object(response, Gson_Goods.class);
                Log.i("test", String.valueOf(gson_goods));
                if (gson_goods != null && gson_goods.getCode() == 200) {
                    // Cache data is cleared before appending, except when a load-more page arrives
                    // while network data is already shown; in that case the page is appended. For
                    // example, with page 2 after page 1, isLocalData is false and isRefresh is
                    // true, so goodsList keeps page 1's items.
                    if (isLocalData || !isRefresh) {
                        goodsList.clear();
                    }
                    isLocalData = false;
                    getRightDataSource(gson_goods);
                    onLoad();
                } else {
                    // Stepping page back after a failed load-more makes the next pull request the
                    // same page again; page 1 never drops below 1.
                    if (page > 1) page--;
                    onLoad();
                    dismissLoadingDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (page > 1) page--;
                onLoad();
                dismissLoadingDialog();
                Toast.makeText(KindDetailActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return setRightParams();
            }
        };
        // The tag lets a left-item click cancel an in-flight goods request before starting one for
        // the new category.
        stringRequest.setTag("right");
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * Maps each child category to a ChildCatograyBean and sets cid to the first one. The left
     * adapter is notified only in getRightDataSource, so new left rows appear once goods data is
     * processed.
     */
    private void getLeftListDataSource(String response, Gson_ChildCategory childCategoryBean) {

        List<Gson_ChildCategory.Result> resultList = childCategoryBean.getResult();
        for (int i = 0; i < resultList.size(); i++) {
            ChildCatograyBean childCatogray = new ChildCatograyBean();
            childCatogray.setKind(resultList.get(i).getName());
            childCatogray.setId(resultList.get(i).getId());

            childCatograyList.add(childCatogray);

            if (i == 0)
                cid = childCategoryBean.getResult().get(i).getId();
        }


    }

    /**
     * 右边界面数据的处理
     */
    private void getRightDataSource(Gson_Goods gson_goods) {
        List<Gson_Goods.Result> list_goods = gson_goods.getResult();
        // Pages are requested with limit 20, so a shorter page counts as the last: 20 items leave
        // load-more on, 13 turn it off.
        if (list_goods.size() < 20) {
            listView2_goods.setPullLoadEnable(false);
        } else {
            listView2_goods.setPullLoadEnable(true);
        }

        for (int i = 0; i < list_goods.size(); i++) {
            GoodsBean goodsBean = new GoodsBean();
            goodsBean.setId(list_goods.get(i).getId());
            // Each item is stamped with the current parent_id and the stored phone, besides the
            // fields copied from the response.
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

            goodsList.add(goodsBean);

        }
        // The dismiss is queued through handler, so it runs on a later turn of the main looper.
        Message message = new Message();
        message.what = DISMISS;
        handler.sendMessage(message);

        layout_list.setVisibility(View.VISIBLE);
        goodsAdapter.notifyDataSetChanged();
        // Scrolls to the top only after a category switch, so pages appended by load-more keep the
        // scroll position.
        if (isLeftItemClick || isKindItemClick) {
            listView2_goods.setSelection(0);
            isLeftItemClick = false;
            isKindItemClick = false;
        }
        childCatograyAdapter.notifyDataSetChanged();
        listView2_goods.setVisibility(View.VISIBLE);
        layout_loading.setVisibility(View.GONE);
    }

    /**
     * Read by Volley when the request is sent, so the current parent_id is used.
     */
    private Map<String, String> setLeftParams() {
        Map<String, String> leftMap = new HashMap<>();
        leftMap.put("hash", MyApplication.getSharePrefsData("hash"));
        leftMap.put("cid", parent_id);
        return leftMap;
    }

    /**
     * cid and page are read when the request is sent, not when it is queued. The limit of 20
     * matches the last-page test in getRightDataSource.
     */
    private Map<String, String> setRightParams() {
        Map<String, String> rightMap = new HashMap<>();
        rightMap.put("hash", MyApplication.getSharePrefsData("hash"));
        rightMap.put("ccid", cid);
        rightMap.put("page", page + "");
        rightMap.put("limit", "20");
        return rightMap;
    }

    private void initList() {
        // The left list takes no pulls; the right list only loads more, with this activity as
        // listener.
        listView1_kind.setPullLoadEnable(false);
        listView1_kind.setPullRefreshEnable(false);
        childCatograyList = new ArrayList<ChildCatograyBean>();
        childCatograyAdapter = new ChildCatograyAdapter(KindDetailActivity.this, childCatograyList);
        listView1_kind.setAdapter(childCatograyAdapter);

        listView2_goods.setPullLoadEnable(true);
        listView2_goods.setPullRefreshEnable(false);
        goodsList = new ArrayList<GoodsBean>();
        goodsAdapter = new GoodsAdapter(KindDetailActivity.this, goodsList);
        listView2_goods.setAdapter(goodsAdapter);
        listView2_goods.setXListViewListener(this);
    }

    private void initListData() {
        loadLeftData();
    }

    public void addListener() {
        listView1_kind.setOnItemClickListener(new AdapterView.OnItemClickListener() {//左侧显示的分类的点击
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The XListView header takes position 0, so childCatograyList indexes are position - 1. A
                // click on the header is ignored.
                if (position - 1 >= 0) {
                    isLeftItemClick = true;
                    listView2_goods.setVisibility(View.GONE);
                    layout_loading.setVisibility(View.VISIBLE);
                    childCatograyAdapter.changeSelected(position - 1);
                    // Picks the clicked child category and restarts paging at page 1 for it.
                    cid = childCatograyList.get(position - 1).getId();
                    page = 1;
                    // Cancels the goods request tagged right, if one is pending, so its response
                    // cannot land after this category's data.
                    MyApplication.requestQueue.cancelAll("right");
                    loadRightData(cid);

                }

            }
        });
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_cart_detail://进去购物车
                SwitchPageHelper.startOtherActivityInRight(KindDetailActivity.this, ShoppingCartActivity.class);
                break;
            case R.id.bt_showCartPopu_detail://显示购物车的pop_win
                showCartPopu();
                break;
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            case R.id.iv_search_detail:
                Bundle bundle = new Bundle();
                // The search screen receives the top-level category as cate_id.
                bundle.putString("cate_id",parent_id);
                SwitchPageHelper.startOtherActivityInRight(this,SearchActivity.class,bundle);
                break;
            case R.id.layout_show_kind:
                showWindow(tv_kind_show);
                break;
            default:
                break;
        }
    }


    private void showCartPopu() {
        // One popup is reused; it reloads cart rows from the database on each show.
        if (cartPopWin == null) {
            cartPopWin = new CartPopWin(KindDetailActivity.this, tv_cart_bg);
        }
        cartPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        cartPopWin.loadDbData();
        cartPopWin.showPopWin();
        // The cart may change inside the popup, so on dismiss the dim layer is hidden and the
        // goods rows and cart bar are redrawn. The listener is set again on each show.
        cartPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_cart_bg.setVisibility(View.GONE);
                goodsAdapter.notifyDataSetChanged();
                setCartStauts();
            }
        });
    }

    private void showWindow(TextView tv_kind) {
        // Created on first use; its category data is requested again on every show.
        if (selectKindPopWin == null) {
            selectKindPopWin = new SelectKindPopWin(KindDetailActivity.this, tv_kind, tv_bg_detail);
        }
        selectKindPopWin.addNetData();
        selectKindPopWin.showPopWin(layout_show_kind);
    }

    /**
     * 在动画的最上方创建一个LinearLayout，并将id设为Integer.MAX_VALUE-1
     */
    private ViewGroup createAnimLayout() {
        // Each call adds another full-screen transparent layer on top of the decor view for one
        // ball.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        animLayout.setLayoutParams(lp);
        // This id is fixed for the overlay layer. A new layer is added to the decor view on every
        // call, and removed once its ball lands.
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * 给动画层中的控件设置好LayoutParams的leftMargin和topMargin
     *
     * @param parent:    父容器，必定是动画层
     * @param view:      即将开始动画的View
     * @param location：描述了view的起始坐标
     */
    private View addViewToAnimLayout(ViewGroup parent, View view, int[] location) {
        // Margins place the view at the given window coordinates inside the full-screen layer.
        int x = location[0];
        int y = location[1];

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;

        view.setLayoutParams(lp);
        return view;
    }

    /**
     * The ball view v is added to a new full-screen transparent layer and then moved from
     * startLocation toward the cart badge. When the animation ends, the cart count is refreshed
     * and the layer removed.
     */
    public void setAnim(final View v, int[] startLocation) {
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();

        anim_mask_layout.addView(v);            //把动画小球添加到动画层

        View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);

        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标

        // endLocation receives the window x and y of the cart count badge; only its y is used.
        tv_show_count.getLocationInWindow(endLocation);// 获取自定义的控件在屏幕中的位置
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();//获取屏幕宽度

        // The ball ends at one sixth of the screen width from the left edge. For a 1080-wide
        // screen and a start x of 900, endX = -900 + 180 = -720. With the badge at y 1800 and a
        // start y of 600, endY = 1200.
        int endX = -startLocation[0] + screenWidth / 6;
        int endY = endLocation[1] - startLocation[1];

        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);//直线平移动画

        translateAnimationX.setInterpolator(new LinearInterpolator());        // 设置插值器
        translateAnimationX.setRepeatCount(0);       // 设置重复次数
        translateAnimationX.setFillAfter(true);           //动画结束后保持状态

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);//直线平移动画

        // A linear X with an accelerating Y gives the ball a curved, falling path.
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);           //动画结束后保持状态

        // false lets each child keep its own interpolator, and setDuration gives both children 500
        // ms.
        AnimationSet set = new AnimationSet(false);

        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);               // 动画的执行时间 毫秒
        view.startAnimation(set);           //动画开始执行
        set.setAnimationListener(new Animation.AnimationListener() {        //动画的监听
            @Override
            public void onAnimationStart(Animation animation) {             // 动画开始
                v.setVisibility(View.VISIBLE);              // 动画开始的时候将控件显示出来
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {   //动画结束后的操作
                // Hides the ball and recounts the cart, so the badge changes when the ball lands.
                v.setVisibility(View.GONE);
                setCartStauts();//动画结束则获取商品数量和总价
                // 绘制完成后移除这次的动画层
                final View layer = (View) v.getParent();
                layer.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(layer);
                    }
                });
            }

        });
    }


    /**
     * A total of 1 or more enables the red cart button, count badge and popup icon. Otherwise the
     * grey button is unclickable and the placeholder text shows.
     */
    public void setCartStauts() {//更新购物车信息
        buyNum = CacheDb.queryAllNum(this, "select sum(num) from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        if (buyNum >= 1) {
            showCartStaus();
        } else {
            resetCartStatus();
        }
    }

    @Override
    protected void onResume() {
        // The cart may have changed on another screen, so the bar and the goods rows are redrawn
        // on every resume.
        super.onResume();
        setCartStauts();
        goodsAdapter.notifyDataSetChanged();
    }

    private void resetCartStatus() {
        bt_cart_detail.setBackgroundResource(R.drawable.shape_button_grey);
        bt_cart_detail.setTextColor(Color.WHITE);
        bt_cart_detail.setClickable(false);
        tv_show_count.setVisibility(View.GONE);
        ImageView bt_CartPopu_detail = (ImageView) findViewById(R.id.bt_CartPopu_detail);
        bt_CartPopu_detail.setVisibility(View.VISIBLE);
        bt_showCartPopu_detail.setVisibility(View.GONE);
        tv_show_sum_price.setText("还未选定商品");
    }

    private void showCartStaus() {
        bt_cart_detail.setBackgroundResource(R.drawable.shape_button_red);
        bt_cart_detail.setTextColor(Color.WHITE);
        bt_cart_detail.setClickable(true);
        ImageView bt_CartPopu_detail = (ImageView) findViewById(R.id.bt_CartPopu_detail);
        bt_CartPopu_detail.setVisibility(View.GONE);
        bt_showCartPopu_detail.setVisibility(View.VISIBLE);

        // US symbols keep '.' as the separator so parseDouble can read the formatted text back.
        // For example 12.34 becomes "12.3" and then 12.3.
        final DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        sum_price = CacheDb.countSumPrice(KindDetailActivity.this, "select * from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        double df_price = Double.parseDouble(df.format(sum_price));
        tv_show_count.setVisibility(View.VISIBLE);
        tv_show_count.setText("" + buyNum);
        tv_show_sum_price.setText("共 ¥" + df_price);
    }


    public void onEventMainThread(MessageEvent event) {
        // The event's message is taken as the new top-level category id. Only a different id
        // reloads, starting from page 1 and scrolling to the top afterward.
        parent_id = event.getMessage();
        if (!old_id.equals(parent_id)) {
            layout_list.setVisibility(View.INVISIBLE);
            showLoadingDialog("数据加载中...");
            old_id = parent_id;
            page = 1;
            isKindItemClick = true;
            loadLeftData();
            // Highlights the first child, which matches the cid chosen when the new left data
            // arrives.
            childCatograyAdapter.changeSelected(0);
        }

    }

    public void onEventMainThread(ChangeCartMessage event) {
        // Only the exact text "changed" triggers a redraw of the cart bar and goods rows.
        if (event.getMessage().equals("changed")) {
            setCartStauts();
            goodsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * isLocalData is true while goodsList holds cached rows; isRefresh marks a load-more result to
     * append; isFirstEnter guards the one-time initial load.
     */
    private boolean isLocalData = true;//当前显示的是缓存数据时为true
    private boolean isRefresh;
    private boolean isLeftLocalData = true;
    private boolean isFirstEnter = true;

    @Override
    public void onRefresh() {
    }

    /**
     * Loading the next page is delayed 500 ms. The flags mark the result as an append to the
     * existing network data. A failed load takes the page back, so the next try asks for it again.
     */
    @Override
    public void onLoadMore() {
        // Increments page and marks the result as an append to network data 500 ms later. The
        // failure paths in getRightNetData take the page back.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                isLocalData = false;
                isRefresh = true;
                getRightNetData(cid);
            }
        }, 500);
    }

    /**
     * 停止刷新动画
     */
    private void onLoad() {
        // Stops both the header and footer indicators, since a response may end either kind of
        // pull.
        listView2_goods.stopRefresh();
        listView2_goods.stopLoadMore();
        listView2_goods.setRefreshTime(GetTimeUtil.getTime());
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the first gain of focus starts loading; later focus changes, such as closing a
        // popup, do not reload.
        if (hasFocus) {
            if (isFirstEnter) {
                Log.i("test", "onWindowFocusChanged");
                isFirstEnter = false;
                showLoadingDialog("正在加载...");
                initListData();
            }
        }

    }

    private boolean isLeftItemClick = false;

    private boolean isKindItemClick = false;

    /**
     * Created with the activity on the main thread, so its messages run there and can touch views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;

            switch (msg.what) {
                case DISMISS:
                    dismissLoadingDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Dismisses any loading dialog still open when the user backs out.
        dismissLoadingDialog();
    }
}
