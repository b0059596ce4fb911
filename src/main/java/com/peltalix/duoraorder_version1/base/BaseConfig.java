/*
 * Shared constants: order status codes, cache key names and bottom tab icons. Status codes are the
 * strings "0" to "4" and are compared as text. The two icon arrays share one index order, so index
 * i gives the same tab in its checked and unchecked state.
 */
package com.peltalix.duoraorder_version1.base;

import com.peltalix.duoraorder_version1.R;

/**
 * 公用配置：订单状态、缓存的key、底部导航图标
 */
public class BaseConfig {
    //订单状态
    public static final String CONCEL = "0";//已取消
    public static final String RUNNING = "1";//等待抢单
    public static final String RECEVIN = "2";//供货商已接单
    public static final String FAHUO = "3";//已发货
    public static final String COMPILED = "4";//已完成

    //缓存的key
    public static final String HOME_GRID_DATA = "home_grid_data";
    public static final String EVENT_PICS_DATA = "event_pics_data";
    public static final String LISTVIEW_LEFT_DATA = "listview_left_data_";
    public static final String LISTVIEW_RIGHT_DATA = "listview_right_data_";
    public static final String SHELF_GOODS_DATA = "shelf_goods_data";

    //底部导航图标：分类、购物车、订单、我的
    public static final int[] imgchecked = {R.mipmap.tab_kind_checked, R.mipmap.tab_cart_checked,
            R.mipmap.tab_order_checked, R.mipmap.tab_my_checked};
    public static final int[] imgunchecked = {R.mipmap.tab_kind_unchecked, R.mipmap.tab_cart_unchecked,
            R.mipmap.tab_order_unchecked, R.mipmap.tab_my_unchecked};
}
