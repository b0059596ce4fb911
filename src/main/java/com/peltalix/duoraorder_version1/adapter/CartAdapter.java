/*
 * Binds cart items to list rows built from R.layout.right_listview, each showing name, spec text,
 * price, batch hint and a count that add and remove buttons change. getView fills a row,
 * overwrites the item's count with the one stored in CacheDb for the current phone, then attaches
 * click listeners bound to that position. A click changes the bean's count, writes or deletes its
 * CacheDb record, then reports the change either as Handler messages carrying tag or, with no
 * handler, by redrawing myCartAdapter. Items whose count reaches zero leave both the database and
 * this list.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.os.Handler;
import android.os.Message;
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
import com.peltalix.duoraorder_version1.activity.my.ShoppingCartActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.DetailDialog;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class CartAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list reference, so items removed in removeData2DB
     * disappear from the caller's list as well.
     */
    private List<GoodsBean> list;
    private FragmentActivity context;
    private Handler handler;
    /**
     * Sent as Message.obj with every message so the receiver can tell which adapter reported the
     * change.
     */
    private String tag;
    private int old_position = 0;
    private DetailDialog detailDialog;
    /**
     * Set only by the second constructor; sendChangeMessage uses it whenever handler is null.
     */
    private MyCartAdapter myCartAdapter;

    /**
     * Constructor used when row changes must be reported: handler receives
     * what=ShoppingCartActivity.CHANGED after every change and what=ShoppingCartActivity.DELETE
     * once the list becomes empty.
     */
    public CartAdapter(FragmentActivity context, List<GoodsBean> list, Handler handler, String tag) {
        this.context = context;
        this.list = list;
        this.handler = handler;
        this.tag = tag;
    }

    /**
     * This constructor leaves handler and tag null, so a change redraws through myCartAdapter
     * instead of sending messages.
     */
    public CartAdapter(FragmentActivity context, List<GoodsBean> list, MyCartAdapter myCartAdapter) {
        this.context = context;
        this.list = list;
        this.myCartAdapter = myCartAdapter;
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
     * A count of zero or less hides both the count text and the remove button, leaving only the
     * add control visible.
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

    /**
     * Each listener captures the position of this binding; since notifyDataSetChanged makes
     * getView bind rows again, the listeners are replaced whenever positions shift.
     */
    private void addListener(final Viewholder viewholder, final int position) {

        viewholder.layout_add_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is raised first so that saveData2DB stores the new value.
                countAdd(position);
                saveData2DB(position);
                showView(viewholder, position);
                sendChangeMessage(position);
            }
        });

        viewholder.layout_remove_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is lowered first, then removeData2DB may drop the item from the list,
                // and only then is the change reported, so the receiver already sees the shortened
                // list.
                countRemove(position, viewholder);
                removeData2DB(position);
                sendChangeMessage(position);
                // Checked after removal: when the last item reaches zero the list is empty and a
                // DELETE message with the same tag follows the CHANGED one; without a handler
                // nothing more is sent.
                if (list.size() <= 0 && handler != null) { //当列表元素为0的时候清空购物车
                    Log.i("test", "数据大小为0");
                    Message message = new Message();
                    message.obj = tag;
                    message.what = ShoppingCartActivity.DELETE;
                    handler.sendMessage(message);
                }
            }
        });

    }

    /**
     * position is not used; the receiver only learns which tag changed. Without a handler the
     * change is redrawn through myCartAdapter.
     */
    private void sendChangeMessage(int position) {
        if (handler == null) {
            myCartAdapter.notifyDataSetChanged();
            return;
        }
        Message message = new Message();
        message.obj = tag;
        message.what = ShoppingCartActivity.CHANGED;
        handler.sendMessage(message);
    }

    /**
     * Runs after countRemove has stored the new count: at zero or below the record is deleted and
     * the item is removed from the list with a redraw; otherwise the record is rewritten with the
     * lower count.
     */
    private void removeData2DB(int position) {
        GoodsBean good = list.get(position);
        if (list.get(position).getNum() <= 0) {
            CacheDb.remove2DB(context, good);
            list.remove(list.get(position));
            notifyDataSetChanged();
        } else {
            CacheDb.replace(context, good);
        }
    }

    /**
     * countAdd has already raised the count, so replace writes the new value.
     */
    private void saveData2DB(int position) {
        GoodsBean good = list.get(position);
        Log.i("test", good.toString());
        CacheDb.replace(context, good);
    }

    /**
     * The batch is parsed as an int; a count at or below it drops by the whole batch, above it by
     * one. Batch 6: count 7 gives 6, count 6 gives 0, which hides the counter and remove button. A
     * null or "null" batch subtracts one, and non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    private void countRemove(int position, Viewholder viewholder) {
        int count = list.get(position).getNum();
        if (list.get(position).getBatch() != null && !"null".equals(list.get(position).getBatch())) {
            int send_num = Integer.parseInt(list.get(position).getBatch());
            if (count <= send_num) {
                count -= send_num;
            } else
                count -= 1;
        } else {
            count -= 1;
        }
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
     * Always adds exactly one, whatever the batch, unlike Goods2Adapter.countAdd, which adds the
     * whole batch while the count is below it.
     */
    private void countAdd(int position) {
        int count = list.get(position).getNum();
        count += 1;
        list.get(position).setNum(count);
    }

    /**
     * Fills the row from the bean, then replaces the bean's count with the num stored in tb_cart
     * for this item id and the phone from shared preferences, so the database decides the count
     * shown.
     */
    private void setDataToView(Viewholder viewholder, int position) {
        viewholder.tv_name.setText(list.get(position).getName());
        viewholder.tv_desc.setText(list.get(position).getSpecify() + " "
                + list.get(position).getBoxin());

        String batch = list.get(position).getBatch();

        // The hint is hidden for null, the text "null" or a batch of "1"; a batch of "6" shows "满
        // 6件起送".
        if (batch == null || "null".equals(batch) || batch.equals("1"))
            viewholder.tv_describle.setVisibility(View.GONE);
        else {
            viewholder.tv_describle.setVisibility(View.VISIBLE);
            viewholder.tv_describle.setText("满 " + batch + "件起送");
        }

        DecimalFormat df = new DecimalFormat("0.0"); // 123.456 保留一位小数，即123.5

        // getPrice must hold a number; "12" is shown as "¥12.0".
        viewholder.tv_price.setText("¥" + df.format(Double.parseDouble(list.get(position)
                .getPrice())));

        // This adapter always hides the struck-through original price that Goods2Adapter can show.
        viewholder.tv_max_price.setVisibility(View.GONE);
        int num = CacheDb.queryNum(context, "select num from tb_cart where id=? and phone=?",
                new String[]{list.get(position).getId(), MyApplication.getSharePrefsData("phone")});
        list.get(position).setNum(num);
        viewholder.tv_count_right.setText("" + list.get(position).getNum());
        // Picasso loads the logo URL with a fixed size suffix appended, showing app_icon while
        // loading and on error.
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
     * Caches one row's child views as the row's tag so recycled rows skip the findViewById
     * lookups.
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
