/*
 * Shows one row per shelf category. Each row has a name, a coloured marker chosen by category id,
 * a goods count, and a horizontal strip of up to four goods thumbnails built at bind time. A
 * single touch on the strip, reported by MyHorizontalScrollView's OnSingleTouchListener, opens
 * ShelfDetailActivity. It passes the category name and that category's goods as a JSON string.
 * Views are cached in a ViewHolder tagged on each row, while the thumbnails are rebuilt on every
 * bind.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.shelf.ShelfDetailActivity;
import com.peltalix.duoraorder_version1.customView.MyHorizontalScrollView;
import com.peltalix.duoraorder_version1.gson.Gson_shelf;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ReplenishmentAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<Gson_shelf.Result> list;

    public ReplenishmentAdapter(FragmentActivity context, List<Gson_shelf.Result> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return (list != null) ? list.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return (list != null) ? list.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_replenishment, viewGroup, false);
            holder = new ViewHolder();
            holder.tv_name_show = (TextView) view.findViewById(R.id.tv_name_goos);
            holder.layout_pics = (LinearLayout) view.findViewById(R.id.layout_show_goods);
            holder.tv_bg_kind = (TextView) view.findViewById(R.id.tv_bg_kind);
            holder.tv_count_goods = (TextView) view.findViewById(R.id.tv_count_shelf);
            holder.myHorizontalScrollView = (MyHorizontalScrollView) view.findViewById(R.id.myHorizontalScrollView);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_name_show.setText(list.get(i).getName());
        setKindColor(holder.tv_bg_kind, list.get(i).getId());

        // Thumbnails are added on every bind, so a recycled row must be emptied first or its
        // images would pile up.
        holder.layout_pics.removeAllViews();//清空数据，防止重复添加移除指定view
        // With a null goods list no thumbnails are added and the count text is not set, so a
        // recycled row keeps its previous count text.
        if (list.get(i).getGoods() != null) {
            holder.tv_count_goods.setText(list.get(i).getGoods().size() + "件商品");
            int goodsNums = list.get(i).getGoods().size();
            int count;
            // The count text shows all goods but at most four pictures are drawn; for example, 7
            // goods gives "7件商品" with 4 thumbnails.
            if (goodsNums > 4) {
                count = 4;  //最多显示4张图片
            } else {
                count = list.get(i).getGoods().size();
            }
            for (int k = 0; k < count; k++) {
                ImageView iv = new ImageView(context);
                // Each thumbnail is 60dp square with a 10dp left margin, converted to pixels for
                // this screen's density.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DesityUtils.dip2px(context, 60), DesityUtils.dip2px(context, 60));
                lp.setMargins(DesityUtils.dip2px(context, 10), 0, 0, 0);
                iv.setLayoutParams(lp);

                String logo = list.get(i).getGoods().get(k).getLogo() + "_2w60h60";
                // The app icon is shown both while loading and when the image fails to load.
                Picasso.with(context).load(logo).placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(iv);
                holder.layout_pics.addView(iv);
            }
        }

        setListener(holder, i);
        return view;
    }

    /**
     * The listener is replaced on every bind, so it always refers to the row's current position.
     */
    private void setListener(ViewHolder holder, final int i) {
        holder.myHorizontalScrollView.setOnSingleTouchListener(new MyHorizontalScrollView.OnSingleTouchListener() {
            @Override
            public void onSingleTouch() {  //如果只是单个点击，跳转详情界面
                //根据点击的位置，注入分类的名称
                Bundle bundle = new Bundle();
                bundle.putString("category", list.get(i).getName());
                // The goods list is turned into a JSON string so it can travel in the Bundle as a
                // plain string extra.
                String json = GsonHelper.object2Json(list.get(i).getGoods());
                bundle.putString("json_goods", json);
                SwitchPageHelper.startOtherActivityInRight(context, ShelfDetailActivity.class, bundle);
            }
        });
    }

    /**
     * Ids "1", "3" and "4" get red, blue and black; every other id, "2" included, gets green. A
     * null id throws.
     */
    private void setKindColor(TextView tv_bg_kind, String id) {
        if (id.equals("1")) {
            tv_bg_kind.setBackgroundColor(Color.RED);
        } else if (id.equals("3")) {
            tv_bg_kind.setBackgroundColor(Color.BLUE);
        } else if (id.equals("4")) {
            tv_bg_kind.setBackgroundColor(Color.BLACK);
        } else {
            tv_bg_kind.setBackgroundColor(Color.GREEN);
        }
    }

    public class ViewHolder {
        MyHorizontalScrollView myHorizontalScrollView;
        TextView tv_name_show;
        LinearLayout layout_pics;
        TextView tv_bg_kind;
        TextView tv_count_goods;
    }
}
