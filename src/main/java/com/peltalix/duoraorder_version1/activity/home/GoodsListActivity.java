/*
 * Shows the goods of one category as swipeable tabs, with a fold-out side list of the same
 * sub-categories and a cart bar at the bottom. initVariables reads the intent extras, then
 * getLocalTitles takes the sub-categories of the parent at parent_pos from the cached home data.
 * initKindList and initFragment build both the side list and one GoodsListFragment per
 * sub-category from that same child_title list, so list row i matches tab i. The cart bar is
 * driven by the local tb_cart table filtered by the stored phone. setCartStauts recomputes it on
 * resume, after a server price refresh, after the cart popup closes and after each fly-to-cart
 * animation.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.my.SearchActivity;
import com.peltalix.duoraorder_version1.activity.my.ShoppingCartActivity;
import com.peltalix.duoraorder_version1.adapter.TpiPagerAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.CartPopWin;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.fragment.GoodsListFragment;
import com.peltalix.duoraorder_version1.gson.Gson_Category_all;
import com.peltalix.duoraorder_version1.gson.Gson_Goods;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.rey.material.widget.TabPageIndicator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商品列表界面
 */

public class GoodsListActivity extends BaseActivity {
    private ViewPager goods_vp;
    private TabPageIndicator goods_tpi;
    private TpiPagerAdapter adapter;
    private List<Fragment> fragments_list;
    private TextView tv_titlename_goods;   //标题
    private String titleName;
    private ImageView bt_showCartPopu_detail;
    private TextView tv_show_count;
    private Button bt_cart_detail;
    private TextView tv_show_sum_price;
    private double sum_price;
    private FragmentManager fragmentManager;
    private TextView tv_cart_bg;
    private CartPopWin cartPopWin;
    /**
     * Overlay layer created anew by each setAnim call on the window's decor view; the field only
     * holds the latest one.
     */
    private ViewGroup anim_mask_layout;
    /**
     * Total item quantity in the cart for the current phone, as summed by setCartStauts.
     */
    private int buyNum = 0;
    private String parent_id; //父类id
    private String cid; //标题栏id
    private String ids;     //购物车商品的id
    private List<Gson_Category_all.ResultEntity.ChildrenEntity> child_title;
    private ACache aCache;
    private ListView list_kind;
    /**
     * Initial tab index from the intent, applied to both the pager and the indicator in
     * initFragment.
     */
    private int position; //viewpager的位置
    private RelativeLayout layout_vp;
    private int parent_pos;
    private ImageView iv_unfold_goods;  //展开按钮
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_goods_list);
        goods_vp = (ViewPager) findViewById(R.id.goods_vp);
        goods_tpi = (TabPageIndicator) findViewById(R.id.goods_tpi);
        // 初始化控件
        tv_titlename_goods = (TextView) findViewById(R.id.tv_big_kind); //顶部栏标题
        bt_showCartPopu_detail = (ImageView) findViewById(R.id.bt_showCartPopu_detail);
        tv_show_count = (TextView) findViewById(R.id.tv_show_count);
        bt_cart_detail = (Button) findViewById(R.id.bt_cart_detail);
        tv_show_sum_price = (TextView) findViewById(R.id.tv_price_detail);
        tv_cart_bg = (TextView) findViewById(R.id.tv_cart_bg);
        list_kind = (ListView) findViewById(R.id.list_kind);
        layout_vp = (RelativeLayout) findViewById(R.id.layout_vp);
        iv_unfold_goods = (ImageView) findViewById(R.id.iv_unfold_goods);
        aCache = ACache.get(this);
    }

    @Override
    public void initData() {
        // Order matters. initVariables allocates child_title and reads parent_pos before
        // getLocalTitles fills the list, and the side list and fragments are then built from the
        // filled list. The price request runs asynchronously, so its result redraws the cart bar
        // later.
        initVariables();
        //获取本地的标题
        getLocalTitles();
        initKindList();//初始化侧边栏
        initFragment();
        getCartGoodsPrice();//初始化购物车的状态
    }

    private void initKindList() {
        List<Map<String,String>> list = new ArrayList<Map<String, String>>();
        // Builds one row map per sub-category under the key child_kind, bound to tv_kind_goods; an
        // empty child_title gives an empty list.
        for(int i =0;i<child_title.size();i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("child_kind", child_title.get(i).getName());
            list.add(map);
        }
        //创建SimpleAdapter
        SimpleAdapter adapter = new SimpleAdapter(this,list,R.layout.child_kind_item,new String[]{"child_kind"},new int[]{R.id.tv_kind_goods});
        list_kind.setAdapter(adapter);
    }

    /**
     * set Cart Stauts
     */
    public void setCartStauts() {
        // Sums num over this phone's tb_cart rows. A total of 1 or more shows the active bar with
        // count and price; anything else resets the bar to its grey state.
        buyNum = CacheDb.queryAllNum(this, "select sum(num) from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        if (buyNum >= 1) {
            showCartStaus();
        } else {
            //默认灰色
            resetCartStatus();
        }
    }

    //重置购物车状态
    private void resetCartStatus() {
        bt_cart_detail.setBackgroundResource(R.drawable.shape_button_grey);
        bt_cart_detail.setTextColor(Color.WHITE);
        // The cart button stops taking clicks, and the popup trigger icon is swapped for the
        // static cart icon, so an empty cart cannot open the popup.
        bt_cart_detail.setClickable(false);
        // 数量不显示
        tv_show_count.setVisibility(View.GONE);
        ImageView bt_CartPopu_detail = (ImageView) findViewById(R.id.bt_CartPopu_detail);
        bt_CartPopu_detail.setVisibility(View.VISIBLE);
        bt_showCartPopu_detail.setVisibility(View.GONE);
        tv_show_sum_price.setText("\u8fd8\u672a\u9009\u5b9a\u5546\u54c1");
    }

    //显示购物车状态
    private void showCartStaus() {
        bt_cart_detail.setBackgroundResource(R.drawable.shape_button_red);
        bt_cart_detail.setTextColor(Color.WHITE);
        bt_cart_detail.setClickable(true);
        ImageView bt_CartPopu_detail = (ImageView) findViewById(R.id.bt_CartPopu_detail);
        bt_CartPopu_detail.setVisibility(View.GONE);
        bt_showCartPopu_detail.setVisibility(View.VISIBLE);
        // US symbols keep a dot as the decimal separator, so parseDouble can read the formatted
        // value back. For example, a total of 12.34 becomes "12.3" and is shown after the currency
        // prefix.
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        sum_price = CacheDb.countSumPrice(this, "select * from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        double df_price = Double.parseDouble(df.format(sum_price));
        tv_show_count.setVisibility(View.VISIBLE);
        tv_show_count.setText(buyNum + "");
        tv_show_sum_price.setText("\u5171 \u00a5" + df_price);
    }

    private void initFragment() {
        fragments_list = new ArrayList<>();
        // Each fragment gets its own sub-category id as cid plus the shared parent_id. The order
        // follows child_title, which also feeds the adapter's tab labels, so pages and labels line
        // up.
        for (int i = 0; i < child_title.size(); i++) {
            GoodsListFragment goodsListFragment = new GoodsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("cid", child_title.get(i).getId());
            bundle.putString("parent_id", parent_id);
            goodsListFragment.setArguments(bundle);
            fragments_list.add(goodsListFragment);
        }
        adapter = new TpiPagerAdapter(getSupportFragmentManager(), fragments_list, child_title);
        //绑定适配器
        goods_vp.setAdapter(adapter);
        //与viewpager联合作用
        goods_tpi.setViewPager(goods_vp);
        //设置当点击的位置
        goods_tpi.setCurrentItem(position);
        // Both widgets are set so the indicator and the pager start on the same page.
        goods_vp.setCurrentItem(position);
    }

    /**
     * 接收抽屉列表传来的参数
     */
    private void initVariables() {
        Bundle bundle = getIntent().getExtras();
        // Without extras these fields keep null or 0, so the first parent and the first tab are
        // used.
        if (bundle != null) {
            titleName = bundle.getString("title_name");
            cid = bundle.getString("cid");   //后台的id
            parent_id = bundle.getString("parent_id"); //父类id
            parent_pos = bundle.getInt("parent_pos");
            position = bundle.getInt("position"); //viewpager的位置
            Log.i("test","\u6570\u636e\uff1d\uff1d"+titleName+"cid="+cid+"pid=="+parent_id+"position="+position);
        }
        // Allocated unconditionally because the later steps iterate it even when no titles are
        // found.
        child_title = new ArrayList<>();
    }

    //获取本地的标题
    private void getLocalTitles() {
        tv_titlename_goods.setText(titleName);
        String homeData = aCache.getAsString(BaseConfig.HOME_GRID_DATA);
        // A missing or empty cache entry leaves child_title empty, giving no tabs and an empty
        // side list. Otherwise parent_pos must be a valid index into the cached result list.
        if (homeData != null && !"".equals(homeData)) {
            Gson_Category_all gson_category_all = GsonHelper.json2Object(homeData, Gson_Category_all.class);
            child_title.addAll(gson_category_all.getResult().get(parent_pos).getChildren());
        }
    }

    @Override
    public void addListener() {
        list_kind.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row folds the list, restores the down arrow and jumps both indicator
                // and pager to the same index, since all three are built from child_title in one
                // order.
                list_kind.setVisibility(View.GONE);
                iv_unfold_goods.setBackgroundResource(R.mipmap.xia);
                goods_tpi.setCurrentItem(position);
                goods_vp.setCurrentItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        goods_tpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any swipe movement on the pager collapses an open side list.
                list_kind.setVisibility(View.GONE);
                iv_unfold_goods.setBackgroundResource(R.mipmap.xia);
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //查询购物车中的商品
    private void getCartGoodsPrice() {
        // Collects the ids of this phone's cart rows and posts them with the stored hash so the
        // reply carries current prices. Network errors are ignored, which leaves the stored prices
        // and the cart bar as they were.
        ids = CacheDb.queryAllIds(this, "select id from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.shop.example/goods/getbyids", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                updataCartPrice(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("ids", ids);
                return map;
            }
        };
        MyApplication.requestQueue.add(sr);
    }

    //查询后更新价格
    private void updataCartPrice(String s) {
        Gson_Goods goods_cart = GsonHelper.json2Object(s, Gson_Goods.class);
        // Prices are written back only when the parsed reply has code 200 and at least one item.
        // Each returned price goes onto the tb_cart row with the same id for this phone.
        // setCartStauts runs in every case, so the bar is redrawn from the table either way.
        if (goods_cart != null && goods_cart.getCode() == 200 && goods_cart.getResult().size() != 0) {
            for (int i = 0; i < goods_cart.getResult().size(); i++) {
                String id = goods_cart.getResult().get(i).getId();
                String price = goods_cart.getResult().get(i).getPrice();
                CacheDb.upDataPrice(this, "update tb_cart set price=? where id=? and phone=?", new String[]{price, id, MyApplication.getSharePrefsData("phone")});
            }
        }
        setCartStauts();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_show_more:
                // Toggles the side list; the arrow icon points up while the list is open and down
                // while it is folded.
                if(list_kind.getVisibility() == View.GONE){
                    list_kind.setVisibility(View.VISIBLE);
                    iv_unfold_goods.setBackgroundResource(R.mipmap.shang);
                }else{
                    list_kind.setVisibility(View.GONE);
                    iv_unfold_goods.setBackgroundResource(R.mipmap.xia);
                }
                break;
            case R.id.bt_cart_detail:
                // 跳转到购物车界面
                SwitchPageHelper.startOtherActivityInRight(GoodsListActivity.this, ShoppingCartActivity.class);
                break;
            case R.id.bt_showCartPopu_detail:
                //弹出PopWindow
                showCartPopu();
                break;
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            case R.id.iv_search_detail:
                //跳转到搜索界面
                SwitchPageHelper.startOtherActivityInRight(GoodsListActivity.this, SearchActivity.class);
                break;
        }
    }

    //显示购物车
    private void showCartPopu() {
        // The popup is created once and reused, and its rows are reloaded from the database on
        // every show. Closing it hides the tv_cart_bg backdrop and redraws the cart bar.
        if (cartPopWin == null) {
            cartPopWin = new CartPopWin(this, tv_cart_bg);
        }
        cartPopWin.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        cartPopWin.loadDbData();
        // 显示窗口
        cartPopWin.showPopWin();
        cartPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_cart_bg.setVisibility(View.GONE);
                setCartStauts();
            }
        });
    }

    /**
     * Flies v from startLocation, given in window coordinates, toward the cart count badge on a
     * fresh full-window overlay layer. v is added to that layer here, so it must not already have
     * a parent.
     */
    public void setAnim(final View v, int[] startLocation) {
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);
        final View view = addViewToAnimLayout(anim_mask_layout, v,
                startLocation);
        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
        tv_show_count.getLocationInWindow(endLocation);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // 计算位移
        int endX = 0 - startLocation[0] + screenWidth / 6;
        int endY = endLocation[1] - startLocation[1];
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
                0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0,
                endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        // AnimationSet(false) lets each part keep its own interpolator, linear in x and
        // accelerating in y, so the view falls along a curve. The 500 ms duration applies to both
        // parts.
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end the view is hidden and the cart bar recomputed. The overlay layer is
                // removed from the decor view in a posted runnable rather than inside the
                // animation callback.
                v.setVisibility(View.GONE);
                setCartStauts();
                // 绘制完成后移除这次的动画层
                final View layer = (View) v.getParent();
                layer.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getWindow().getDecorView()).removeView(layer);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * @return 创建动画层
     */
    private ViewGroup createAnimLayout() {
        // Adds a transparent full-size LinearLayout to the decor view so the flying view is drawn
        // above all content. A new layer is added on each call and removed when its animation
        // ends.
        ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * @return 将要进行动画的控件添加到动画层里面
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The layer starts at the window's origin, so margins equal to the start coordinates put
        // the view where it was on screen.
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputes the cart bar each time the screen returns to the foreground, since the cart
        // table may have changed meanwhile.
        setCartStauts();
    }
}
