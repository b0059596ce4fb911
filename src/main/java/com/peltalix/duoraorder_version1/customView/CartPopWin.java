/*
 * Shows the signed-in user's cart as a popup at the bottom of the screen. The constructor inflates
 * the layout and binds a ShoppingCartAdapter to mapList, which starts empty. loadDbData refills
 * that list from tb_cart for the phone kept in shared preferences and refreshes the count and
 * total, so it must run before showPopWin if the list is to be current. showPopWin places the
 * window and shows the overlay view passed in. Clearing deletes the cart rows, posts a
 * ChangeCartMessage so other screens can refresh, and closes the popup.
 */
package com.peltalix.duoraorder_version1.customView;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.ShoppingCartAdapter;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeCartMessage;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物车弹窗：从底部弹出，列出购物车里的商品（可加减），显示件数和合计，可清空
 */
public class CartPopWin extends PopupWindow {
    private FragmentActivity activity;
    private TextView tv_cart_bg;   //弹窗打开时的遮罩
    private TextView tv_count;
    private TextView tv_sum_price;
    private List<Map<String, Object>> mapList;
    private ShoppingCartAdapter adapter;

    public CartPopWin(FragmentActivity activity, TextView tv_cart_bg) {
        super(activity);
        this.activity = activity;
        this.tv_cart_bg = tv_cart_bg;
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_cart_popwin, null);
        tv_count = (TextView) view.findViewById(R.id.tv_count_popwin);
        tv_sum_price = (TextView) view.findViewById(R.id.tv_sum_popwin);
        ListView listView = (ListView) view.findViewById(R.id.lv_cart_popwin);
        mapList = new ArrayList<>();
        // The adapter holds this same list object and also gets this popup, which is why
        // loadDbData and clearCart change mapList in place instead of replacing it.
        adapter = new ShoppingCartAdapter(activity, mapList, this);
        listView.setAdapter(adapter);
        view.findViewById(R.id.tv_clear_popwin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCart();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点击外部或返回键关闭
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set so that outside-touch and back-key dismissal take effect on
        // older platform versions as well.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * 从数据库重新读取购物车
     */
    public void loadDbData() {
        mapList.clear();
        // Rows are filtered by the phone from shared preferences, so each user sees only their own
        // cart lines.
        mapList.addAll(CacheDb.queryAllData(activity, "select * from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")}));
        adapter.notifyDataSetChanged();
        setCartCount();
        setSumPrice();
    }

    /**
     * 在页面底部显示，并显示遮罩
     */
    public void showPopWin() {
        // The decor view serves only as the anchor for the window token; Gravity.BOTTOM with zero
        // offsets pins the popup to the bottom edge.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        tv_cart_bg.setVisibility(View.VISIBLE);
    }

    //商品件数
    public void setCartCount() {
        // sum(num) adds up quantities, so two cart lines of 3 and 2 units show "共 5 件商品" rather
        // than 2.
        int count = CacheDb.queryAllNum(activity, "select sum(num) from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        tv_count.setText("共 " + count + " 件商品");
    }

    //合计
    public void setSumPrice() {
        // The pattern 0.0 keeps one decimal and rounds half-even, so a total of 12.25 shows as
        // 12.2 and 3 shows as 3.0.
        DecimalFormat df = new DecimalFormat("0.0");
        double sum_price = CacheDb.countSumPrice(activity, "select * from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        tv_sum_price.setText("合计 ¥" + df.format(sum_price));
    }

    //清空购物车
    private void clearCart() {
        // The rows are deleted first and the shared list is emptied in place, and only then is the
        // event posted, so listeners already see an empty cart when they react.
        CacheDb.deleteAllOrder(activity);
        mapList.clear();
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new ChangeCartMessage("changed"));
        dismiss();
    }
}
