/*
 * Shows the cart's goods in a list and lets the plus and minus controls on each row change that
 * goods' count. Each row is a map keyed by field name. A click edits the map's "num" and rebuilds
 * a GoodsBean from the row through getGoods. It then writes the bean to CacheDb, replacing it or
 * removing it once the count falls away. Finally it redraws the list, asks the CartPopWin to
 * recount its badge and total, and posts a ChangeCartMessage on EventBus. The map list is shared
 * with the caller and is changed in place, rows included.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.CartPopWin;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeCartMessage;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class ShoppingCartAdapter extends BaseAdapter {
    /**
     * Rows backing the list; each map needs the keys read by getGoods, and "num" must parse as an
     * int. A null list shows as empty.
     */
    private List<Map<String, Object>> mapList;

    private FragmentActivity fragmentActivity;
    /**
     * Pop-up holding this list; it is told to recount and reprice after each change, and remove2DB
     * dismisses it when the stored cart total reaches zero.
     */
    private CartPopWin cartPopWin;

    public ShoppingCartAdapter(FragmentActivity fragmentActivity, List<Map<String, Object>> mapList, CartPopWin cartPopWin) {
        this.fragmentActivity = fragmentActivity;
        this.mapList = mapList;
        this.cartPopWin = cartPopWin;
    }

    @Override
    public int getCount() {
        return mapList != null ? mapList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mapList != null ? mapList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(fragmentActivity).inflate(R.layout.item_cart_listview, parent, false);
            viewHolder = new ViewHolder();
            findViewByID(view, viewHolder);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }


        setDataToView(viewHolder, position);

        setListener(viewHolder, position);


        return view;
    }

    /**
     * Listeners are replaced on each bind so the captured position is the row's current one; each
     * handler posts its event only after the data and database work has run.
     */
    private void setListener(ViewHolder viewHolder, final int position) {

        viewHolder.layout_cart_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData2DB(position);
                EventBus.getDefault().post(new ChangeCartMessage("changed"));
            }
        });

        viewHolder.layout_cart_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove2DB(position);
                EventBus.getDefault().post(new ChangeCartMessage("changed"));
            }
        });
    }

    /**
     * 从数据库删除一条数据
     *
     * @param position
     */
    private void remove2DB(int position) {

        // The bean is built before the count changes, so it carries the old count until setNum
        // below.
        GoodsBean good = getGoods(position);
        int num = Integer.parseInt(String.valueOf(mapList.get(position).get("num")));
        int send_num = 1;
        // A batch equal to the text "null" counts as absent, as does a real null; a batch that is
        // not numeric makes parseInt throw.
        if (good.getBatch() != null && !"null".equals(good.getBatch())) {
            send_num = Integer.parseInt(good.getBatch());
            // With batch "5", a count of 5 becomes 0 and a count of 3 becomes -2, and both rows
            // are then removed; a count of 7 becomes 6, which stays at or above 5, so that row is
            // only updated.
            if (num <= send_num) {//当数目不满批发起送数目时，数目直接减为0
                num -= send_num;
            } else {
                num--;
            }
        } else {//不存在批发，则是普通零售
            num--;
        }

        mapList.get(position).put("num", num);//ListView刷新数据源更改
        // Without a batch send_num stays 1, so the removal test below reduces to the count
        // reaching 0.
        good.setNum(num);
        //更新数据库
        if (num <= 0 || num < send_num) {
            CacheDb.remove2DB(fragmentActivity, good);//从本地数据库删除商品
            // The row leaves the shared list after the database delete, and every later row moves
            // up one position until the list is redrawn.
            mapList.remove(position);
        } else {
            CacheDb.replace(fragmentActivity, good);//更新数据库
        }

        cartPopWin.setCartCount();//刷新购物车数字

        //重新从数据库查询数据
        int count = CacheDb.queryAllNum(fragmentActivity, "select sum(num) from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        // The sum counts the num column of stored rows for the phone kept in shared preferences;
        // the pop-up closes when that sum is zero or less.
        if (count <= 0) {
            cartPopWin.dismiss();
        }
        // Redraw only once both the map and the database hold the new state.
        notifyDataSetChanged();
        cartPopWin.setSumPrice();//重新设置购物车总价
    }

    /**
     * 构造商品类goodsBean
     *
     * @param position
     * @return
     */
    private GoodsBean getGoods(int position) {
        // Every key except "num" and "batch" is read with toString(), so a row missing one of those
        // keys fails here; "batch" may be null, as a goods may have no batch.
        GoodsBean goodsBean = new GoodsBean();

        goodsBean.setId(mapList.get(position).get("id").toString());
        goodsBean.setParent_id(mapList.get(position).get("parent_id").toString());
        goodsBean.setNum(Integer.parseInt(String.valueOf(mapList.get(position).get("num"))));
        goodsBean.setPrice(mapList.get(position).get("price").toString());
        goodsBean.setBoxin(mapList.get(position).get("boxin").toString());
        goodsBean.setSpecify(mapList.get(position).get("specify").toString());
        goodsBean.setCcid(mapList.get(position).get("ccid").toString());
        goodsBean.setLogo(mapList.get(position).get("logo").toString());
        goodsBean.setUnit(mapList.get(position).get("unit").toString());
        goodsBean.setBarcode(mapList.get(position).get("barcode").toString());
        goodsBean.setCode(mapList.get(position).get("code").toString());
        goodsBean.setName(mapList.get(position).get("name").toString());
        // Phone comes from shared preferences, not from the row; the tb_cart sum in remove2DB
        // filters on this same value.
        goodsBean.setPhone(MyApplication.getSharePrefsData("phone"));
        goodsBean.setBatch((String) mapList.get(position).get("batch"));
        return goodsBean;
    }


    /**
     * 保存到数据库
     *
     * @param position
     */
    private void saveData2DB(int position) {

        // String.valueOf lets "num" be stored as an Integer or a String; a missing key becomes
        // "null" and parseInt throws.
        int count = Integer.parseInt(String.valueOf(mapList.get(position).get("num")));
        count++;

        //改变数据源
        mapList.get(position).put("num", count);

        // The map is updated before getGoods so the bean reads the incremented count; swapping
        // these steps would store the old count.
        GoodsBean good = getGoods(position);

        CacheDb.replace(fragmentActivity, good);//保存商品到本地数据库

        notifyDataSetChanged();
        cartPopWin.setSumPrice();//重新设置购物车总价
        cartPopWin.setCartCount();//刷新cart角标
    }


    /**
     * 把数据放到控件中
     *
     * @param viewHolder
     * @param position
     */
    private void setDataToView(ViewHolder viewHolder, int position) {
        // Specify and boxin are read only when name is present, and they must then be present too.
        // Each field is checked on its own, so a row missing some keys still shows the others.
        if (mapList.get(position).get("name") != null) {
            viewHolder.tv_name.setText(mapList.get(position).get("name").toString());
            String describle = mapList.get(position).get("specify").toString() + " " + mapList.get(position).get("boxin").toString();
            viewHolder.tv_describle.setText(describle);
        }
        // Price shows one decimal, e.g. "8" as ¥8.0 and "3.14" as ¥3.1.
        DecimalFormat df = new DecimalFormat("0.0");
        if (mapList.get(position).get("price") != null) {
            String price = mapList.get(position).get("price").toString();
            viewHolder.tv_price.setText("¥" + df.format(Double.parseDouble(price)));
        }
        if (mapList.get(position).get("num") != null) {
            String count = mapList.get(position).get("num").toString();
            viewHolder.tv_count.setText(count);
        }
    }

    /**
     * findViewByID
     *
     * @param view
     * @param viewHolder
     */
    private void findViewByID(View view, ViewHolder viewHolder) {
        viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name_cart_item);
        viewHolder.tv_describle = (TextView) view.findViewById(R.id.tv_describle_cart_item);
        viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price_cart_item);
        viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_show_count_item);
        viewHolder.bt_add = (ImageView) view.findViewById(R.id.bt_add_cart_item);
        viewHolder.bt_remove = (ImageView) view.findViewById(R.id.bt_remove_cart_item);
        viewHolder.layout_cart_add = (LinearLayout) view.findViewById(R.id.layout_cart_add);
        viewHolder.layout_cart_remove = (LinearLayout) view.findViewById(R.id.layout_cart_remove);
    }


    /**
     * Holds one row's looked-up views. bt_add and bt_remove are looked up, but the click listeners
     * go on the surrounding layouts.
     */
    class ViewHolder {

        TextView tv_name,
                tv_describle,
                tv_price,
                tv_count;

        ImageView bt_add,
                bt_remove;

        LinearLayout layout_cart_add,
                layout_cart_remove;
    }

}
