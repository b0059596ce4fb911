/*
 * Binds goods to rows of R.layout.right_listview and lets the user set how many of each go into
 * the cart. getView fills each row, reloads the item's count from CacheDb for the current phone
 * and attaches listeners: add raises the count, stores it and starts a dot animation; remove
 * lowers it and deletes or rewrites the stored record; tapping the picture opens a shared
 * DetailDialog. The context must be a GoodsListActivity, since clicks cast it to call setAnim and
 * setCartStauts. Items at zero stay in the list.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.DetailDialog;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class Goods2Adapter extends BaseAdapter {

    private List<GoodsBean> list;
    private FragmentActivity context;
    /**
     * Created on the first picture tap and reused for every later tap.
     */
    private DetailDialog detailDialog;

    public Goods2Adapter(FragmentActivity context, List<GoodsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Viewholder viewholder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.right_listview, null);
            viewholder = new Viewholder();
            findViewByID(viewholder, convertView);
            convertView.setTag(viewholder);
        } else
            viewholder = (Viewholder) convertView.getTag();

        setDataToView(viewholder, position);

        addListener(viewholder, position);

        showRemoveImage(viewholder, position);
        return convertView;
    }

    /**
     * A count of zero or less hides the count text and the remove button.
     */
    private void showRemoveImage(Viewholder viewholder, int position) {
        if (list.get(position).getNum() <= 0) {
            viewholder.tv_count_right.setVisibility(View.INVISIBLE);
            viewholder.iv_remove.setVisibility(View.INVISIBLE);
        } else {
            viewholder.tv_count_right.setVisibility(View.VISIBLE);
            viewholder.iv_remove.setVisibility(View.VISIBLE);
        }
    }

    private void addListener(final Viewholder viewholder, final int position) {
        viewholder.layout_add_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // iv_add is looked up inside the clicked layout so the animation starts at the add
                // button's position.
                View bt_add = v.findViewById(R.id.iv_add);
                // The count changes before saveData2DB so the stored record carries the new value.
                countAdd(position);
                saveData2DB(position);
                showView(viewholder, position);
                startAnimation(bt_add);
            }
        });

        viewholder.layout_remove_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is lowered first; removeData2DB then decides from it whether to delete
                // or rewrite the record.
                countRemove(position, viewholder);
                removeData2DB(position);
            }
        });

        viewholder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailDialog(position);
            }
        });
    }


    /**
     * A tap while the dialog is showing is ignored; otherwise the dialog is loaded with the tapped
     * item and shown.
     */
    private void showDetailDialog(int position) {
        if (detailDialog == null) {
            detailDialog = new DetailDialog(context, "goodsList");
        }
        if (!detailDialog.isShowing()) {
            detailDialog.loadData(list.get(position));
            detailDialog.showDialog(context);
        }
    }

    /**
     * Unlike CartAdapter, an item that reaches zero is only deleted from the database and stays in
     * the list with a hidden counter; afterwards setCartStauts is called on the hosting activity.
     */
    private void removeData2DB(int position) {
        GoodsBean good = list.get(position);
        if (list.get(position).getNum() <= 0) {
            CacheDb.remove2DB(context, good);
        } else {
            CacheDb.replace(context, good);
        }
        ((GoodsListActivity) context).setCartStauts();
    }

    private void saveData2DB(int position) {
        GoodsBean good = list.get(position);
        Log.i("test", good.toString());
        CacheDb.replace(context, good);
    }

    /**
     * Mirrors countAdd: at or below the batch the count drops by the whole batch, above it by one.
     * Batch 6: count 7 gives 6, count 6 gives 0, which hides the counter and remove button.
     * Without a batch it drops by one.
     */
    private void countRemove(int position, Viewholder viewholder) {
        int count = list.get(position).getNum();
        String batch = list.get(position).getBatch();
        if (batch != null && !"null".equals(batch)) {
            if (count <= Integer.parseInt(batch)) {
                count -= Integer.parseInt(batch);

            } else
                count -= 1;
        } else
            count -= 1;
        list.get(position).setNum(count);
        if (count <= 0) {
            viewholder.tv_count_right.setVisibility(View.INVISIBLE);
            viewholder.iv_remove.setVisibility(View.INVISIBLE);
        } else
            viewholder.tv_count_right.setText("" + list.get(position).getNum());
    }

    private void showView(Viewholder viewholder, int position) {
        viewholder.tv_count_right.setVisibility(View.VISIBLE);
        viewholder.iv_remove.setVisibility(View.VISIBLE);
        viewholder.tv_count_right.setText("" + list.get(position).getNum());
    }

    /**
     * Only the start point is computed here: the add button's window location and a new dot image
     * are handed to setAnim on the hosting GoodsListActivity.
     */
    private void startAnimation(View v) {
        int[] startLocation = new int[2];
        v.getLocationInWindow(startLocation);
        ImageView ball = new ImageView(context);
        ball.setImageResource(R.mipmap.dot_order);
        GoodsListActivity goodsListActivity = (GoodsListActivity) context;
        goodsListActivity.setAnim(ball, startLocation);
    }

    /**
     * A batch of "1", null or the text "null" adds one. Below batch the count jumps by the full
     * batch: batch 6 with count 0 gives 6, then 7.
     */
    private void countAdd(int position) {
        int count = list.get(position).getNum();
        String batch = list.get(position).getBatch();
        if (batch == null || "null".equals(batch) || batch.equals("1")) {
            count += 1;
        } else {
            int send_num = Integer.parseInt(list.get(position).getBatch());
            if (count >= send_num) {
                count += 1;
            } else
                count += send_num;
        }
        list.get(position).setNum(count);
    }

    /**
     * Besides the text, this sets the bean's count from tb_cart by item id and the stored phone,
     * so the count shown comes from the database.
     */
    private void setDataToView(Viewholder viewholder, int position) {
        viewholder.tv_name.setText(list.get(position).getName());
        viewholder.tv_desc.setText(list.get(position).getSpecify() + " "
                + list.get(position).getBoxin());

        Log.i("test", "batch=" + list.get(position).getBatch());
        // The server may send the literal "null", which is taken as no batch, like null: no hint.
        if (list.get(position).getBatch() != null && !"null".equals(list.get(position).getBatch())) {
            // parseInt needs a whole number; any other text throws NumberFormatException.
            int permit_num = Integer.parseInt(list.get(position).getBatch());
            if (permit_num == 1)
                viewholder.tv_describle.setVisibility(View.GONE);
            else {
                viewholder.tv_describle.setVisibility(View.VISIBLE);
                viewholder.tv_describle.setText("满 " + permit_num + "件起送");
            }
        } else
            viewholder.tv_describle.setVisibility(View.GONE);

        DecimalFormat df = new DecimalFormat("0.0"); // 123.456 保留一位小数，即123.5

        viewholder.tv_price.setText("¥" + df.format(Double.parseDouble(list.get(position)
                .getPrice())));

        String price = list.get(position).getPrice();
        String max_price = list.get(position).getMax_price();
        // Price "9.9" with max_price "12" shows "¥12.0" struck through; equal strings or a null
        // max_price hide it. The check compares strings, so "12" and "12.0" count as different.
        if (!price.equals(max_price) && max_price != null) { //原价不为空且与现价不同时显示划线原价
            viewholder.tv_max_price.setVisibility(View.VISIBLE);
            viewholder.tv_max_price.setText("¥" + df.format(Double.parseDouble(max_price)));
            viewholder.tv_max_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            viewholder.tv_max_price.getPaint().setAntiAlias(true);
        } else
            viewholder.tv_max_price.setVisibility(View.GONE);

        int num = CacheDb.queryNum(context, "select num from tb_cart where id=? and phone=?",
                new String[]{list.get(position).getId(), MyApplication.getSharePrefsData("phone")});
        list.get(position).setNum(num);
        viewholder.tv_count_right.setText("" + list.get(position).getNum());
        // The logo URL gets a fixed size suffix; app_icon shows while loading and on failure.
        Picasso.with(context)
                .load(list.get(position).getLogo() + "_2w60h60")
                .placeholder(R.mipmap.app_icon)
                .error(R.mipmap.app_icon)
                .into(viewholder.pic);
    }

    private void findViewByID(Viewholder viewholder, View convertView) {
        viewholder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
        viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        viewholder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
        viewholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        viewholder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);//add_button
        viewholder.iv_remove = (ImageView) convertView.findViewById(R.id.iv_remove); //remove_button
        viewholder.tv_count_right = (TextView) convertView.findViewById(R.id.tv_count_right);
        viewholder.tv_describle = (TextView) convertView.findViewById(R.id.tv_describle);

        viewholder.layout_add_goods = (LinearLayout) convertView.findViewById(R.id.layout_add_goods);
        viewholder.layout_remove_goods = (LinearLayout) convertView.findViewById(R.id.layout_remove_goods);
        viewholder.tv_max_price = (TextView) convertView.findViewById(R.id.tv_max_price);
    }


    /**
     * Holds one row's child views as the row's tag so recycled rows skip the lookups.
     */
    class Viewholder {
        ImageView pic;
        TextView tv_name;
        TextView tv_desc;
        TextView tv_price;
        ImageView iv_add;//add_button
        ImageView iv_remove; //remove_button
        TextView tv_count_right;//购物车数量
        TextView tv_describle; //描述信息
        TextView tv_max_price;

        LinearLayout layout_add_goods;
        LinearLayout layout_remove_goods;
    }
}
