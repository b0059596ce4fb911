/*
 * Binds a list of MyOrderBean orders to list rows, picking one of four row layouts from how many
 * goods an order holds. getItemViewType turns the goods count into a type. getView inflates or
 * reuses the matching layout and its holder. A per-type setData2View method then fills in the
 * status, start time, goods images and total quantity. The adapter keeps a reference to the
 * caller's list and reads it on every call, so edits to that list appear once the list view
 * redraws.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.bean.MyOrderBean;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {

    /**
     * VIEW_TYPE is both what getViewTypeCount returns and the base that getItemViewType subtracts
     * the goods count from. The four TYPE values must stay within 0..VIEW_TYPE-1, because the list
     * view uses them as indexes into its pools of recycled rows.
     */
    final int VIEW_TYPE = 4;
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    final int TYPE_4 = 3;

    private Context context;
    private List<MyOrderBean> list;


    public MyOrderAdapter(Context context, List<MyOrderBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view never asks for a row view.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Both the order list and each order's goods list must be non-null here.
        List<GoodsBean> goodsBeanList = list.get(position).getGoodsBeanList();
        // Worked values: 1 good gives 3 (TYPE_1), 2 goods give 2 (TYPE_2) and 3 goods give 1
        // (TYPE_3). Any other count, such as 0 (giving 4) or 5 (giving -1), falls through to
        // TYPE_4.
        int type = VIEW_TYPE - goodsBeanList.size();
        if (type == 3) {
            return TYPE_1;
        } else if (type == 2) {
            return TYPE_2;
        } else if (type == 1) {
            return TYPE_3;
        } else {
            return TYPE_4;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;
        ViewHolder4 holder4 = null;
        // The type is computed once and drives all three switches below, so inflating, recycling
        // and binding always agree on the holder class.
        int type = getItemViewType(position);
        // A new row is inflated with attachToRoot false because the list view adds it itself. Its
        // child views are looked up once by initViewN and cached in a holder stored as the view's
        // tag.
        if (view == null) {
            switch (type) {
                case TYPE_1:

                    view = LayoutInflater.from(context).inflate(R.layout.layout_item_order, parent, false);
                    holder1 = new ViewHolder1();
                    initView1(holder1, view);
                    view.setTag(holder1);
                    break;
                case TYPE_2:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_item_order2, parent, false);
                    holder2 = new ViewHolder2();
                    initView2(holder2, view);
                    view.setTag(holder2);
                    break;
                case TYPE_3:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_item_order3, parent, false);
                    holder3 = new ViewHolder3();
                    initView3(holder3, view);
                    view.setTag(holder3);
                    break;
                case TYPE_4:
                    view = LayoutInflater.from(context).inflate(R.layout.layout_item_order4, parent, false);
                    holder4 = new ViewHolder4();
                    initView4(holder4, view);
                    view.setTag(holder4);
                    break;
                default:
                    break;
            }
        } else {
            // The list view only hands back a convertView that was created for the same view type,
            // so the tag holds the holder class this branch casts to.
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder1) view.getTag();
                    break;
                case TYPE_2:
                    holder2 = (ViewHolder2) view.getTag();
                    break;
                case TYPE_3:
                    holder3 = (ViewHolder3) view.getTag();
                    break;
                case TYPE_4:
                    holder4 = (ViewHolder4) view.getTag();
                    break;
                default:
                    break;
            }
        }
        // At this point only the holder matching type is non-null, and it is passed to the
        // matching binder.
        switch (type) {
            case TYPE_1:
                setData2View1(holder1, position);
                break;
            case TYPE_2:
                setData2View2(holder2, position);
                break;
            case TYPE_3:
                setData2View3(holder3, position);
                break;
            case TYPE_4:
                setData2View4(holder4, position);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * 设置类型一的数据
     *
     * @param viewHolder
     * @param position
     */
    private void setData2View1(ViewHolder1 viewHolder, int position) {
        //设置状态
        String states_temp = list.get(position).getState();
        // CommonHelper.getState combines the raw state and the appraisal value into the label
        // shown.
        String appraisal_temp = list.get(position).getAppraisal();
        String state = CommonHelper.getState(states_temp, appraisal_temp);
        viewHolder.tv_status_order.setText(state);
        //设置时间
        String time_temp = list.get(position).getBegin_time();
        // begin_time must be a decimal integer string within int range. A null or non-numeric
        // value makes parseInt throw NumberFormatException.
        int time = Integer.parseInt(time_temp);
        String s_time = GetTimeUtil.getTime(time);
        viewHolder.tv_time_order.setText(s_time);
        //设置头像
        List<GoodsBean> goodsBeanList = list.get(position).getGoodsBeanList();
        String imageUrl = goodsBeanList.get(0).getLogo();
        // Each logo URL gets a fixed suffix appended, and the app_icon placeholder shows until the
        // image arrives. Calling into() on a recycled ImageView replaces any request still pending
        // for it.
        Picasso.with(context).load(imageUrl + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic1);
        //设置数量
        int sumNum = goodsBeanList.get(0).getNum();
        viewHolder.tv_count_order.setText(sumNum + "件商品");
    }

    /**
     * 设置类型二的数据
     *
     * @param viewHolder
     * @param position
     */
    private void setData2View2(ViewHolder2 viewHolder, int position) {
        //设置状态
        String states_temp = list.get(position).getState();
        String appraisal_temp = list.get(position).getAppraisal();
        String state = CommonHelper.getState(states_temp, appraisal_temp);
        viewHolder.tv_status_order.setText(state);
        //设置时间
        String time_temp = list.get(position).getBegin_time();
        int time = Integer.parseInt(time_temp);
        String s_time = GetTimeUtil.getTime(time);
        viewHolder.tv_time_order.setText(s_time);
        //设置头像
        List<GoodsBean> goodsBeanList = list.get(position).getGoodsBeanList();
        String imageUrl = goodsBeanList.get(0).getLogo();
        Picasso.with(context).load(imageUrl + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic1);
        // The second logo needs at least two goods, which TYPE_2 guarantees.
        Picasso.with(context).load(goodsBeanList.get(1).getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic2);
        //设置数量
        int sumNum = 0;
        // Sums num over every good; goods with num 2 and 5 show "7件商品".
        for (int i = 0; i < goodsBeanList.size(); i++) {
            int num = goodsBeanList.get(i).getNum();
            sumNum = sumNum + num;
        }
        viewHolder.tv_count_order.setText(sumNum + "件商品");
    }

    /**
     * 设置类型三的数据
     *
     * @param viewHolder
     * @param position
     */
    private void setData2View3(ViewHolder3 viewHolder, int position) {
        //设置状态
        String states_temp = list.get(position).getState();
        String appraisal_temp = list.get(position).getAppraisal();
        String state = CommonHelper.getState(states_temp, appraisal_temp);
        viewHolder.tv_status_order.setText(state);
        //设置时间
        String time_temp = list.get(position).getBegin_time();
        int time = Integer.parseInt(time_temp);
        String s_time = GetTimeUtil.getTime(time);
        viewHolder.tv_time_order.setText(s_time);
        //设置头像
        List<GoodsBean> goodsBeanList = list.get(position).getGoodsBeanList();
        String imageUrl = goodsBeanList.get(0).getLogo();
        Picasso.with(context).load(imageUrl + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic1);
        Picasso.with(context).load(goodsBeanList.get(1).getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic2);
        // The third logo relies on TYPE_3 meaning exactly three goods.
        Picasso.with(context).load(goodsBeanList.get(2).getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic3);
        //设置数量
        int sumNum = 0;
        for (int i = 0; i < goodsBeanList.size(); i++) {
            int num = goodsBeanList.get(i).getNum();
            sumNum = sumNum + num;
        }
        viewHolder.tv_count_order.setText(sumNum + "件商品");
    }

    /**
     * 设置类型四的数据
     *
     * @param viewHolder
     * @param position
     */
    private void setData2View4(ViewHolder4 viewHolder, int position) {
        //设置状态
        String states_temp = list.get(position).getState();
        String appraisal_temp = list.get(position).getAppraisal();
        String state = CommonHelper.getState(states_temp, appraisal_temp);
        viewHolder.tv_status_order.setText(state);
        //设置时间
        String time_temp = list.get(position).getBegin_time();
        int time = Integer.parseInt(time_temp);
        String s_time = GetTimeUtil.getTime(time);
        viewHolder.tv_time_order.setText(s_time);
        //设置头像
        List<GoodsBean> goodsBeanList = list.get(position).getGoodsBeanList();
        String imageUrl = goodsBeanList.get(0).getLogo();
        Picasso.with(context).load(imageUrl + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic1);
        Picasso.with(context).load(goodsBeanList.get(1).getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic2);
        Picasso.with(context).load(goodsBeanList.get(2).getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic3);
        // This needs at least four goods. An order with more still shows only the first four
        // logos, while the loop below counts the num of every good.
        Picasso.with(context).load(goodsBeanList.get(3).getLogo() + "_2w60h60").placeholder(R.mipmap.app_icon).into(viewHolder.iv_pic4);
        //设置数量
        int sumNum = 0;
        // For example, five goods with num 1 each show "5件商品" beside four images.
        for (int i = 0; i < goodsBeanList.size(); i++) {
            int num = goodsBeanList.get(i).getNum();
            sumNum = sumNum + num;
        }
        viewHolder.tv_count_order.setText(sumNum + "件商品");
    }

    /**
     * 初始化view1
     *
     * @param viewHolder
     * @param view
     */
    private void initView1(ViewHolder1 viewHolder, View view) {
        // These lookups run once per inflated row; later binds reuse the cached views through the
        // holder.
        viewHolder.tv_time_order = (TextView) view.findViewById(R.id.tv_time_order);
        viewHolder.tv_count_order = (TextView) view.findViewById(R.id.tv_count_order);
        viewHolder.tv_status_order = (TextView) view.findViewById(R.id.tv_status_order);
        // In every layout the first image comes from iv_logo_order, and the extra images come from
        // iv_pic2..iv_pic4.
        viewHolder.iv_pic1 = (ImageView) view.findViewById(R.id.iv_logo_order);
    }

    private void initView2(ViewHolder2 viewHolder, View view) {
        viewHolder.tv_time_order = (TextView) view.findViewById(R.id.tv_time_order);
        viewHolder.tv_count_order = (TextView) view.findViewById(R.id.tv_count_order);
        viewHolder.tv_status_order = (TextView) view.findViewById(R.id.tv_status_order);
        viewHolder.iv_pic1 = (ImageView) view.findViewById(R.id.iv_logo_order);
        viewHolder.iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
    }

    private void initView3(ViewHolder3 viewHolder, View view) {
        viewHolder.tv_time_order = (TextView) view.findViewById(R.id.tv_time_order);
        viewHolder.tv_count_order = (TextView) view.findViewById(R.id.tv_count_order);
        viewHolder.tv_status_order = (TextView) view.findViewById(R.id.tv_status_order);
        viewHolder.iv_pic1 = (ImageView) view.findViewById(R.id.iv_logo_order);
        viewHolder.iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
        viewHolder.iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
    }


    private void initView4(ViewHolder4 viewHolder, View view) {
        viewHolder.tv_time_order = (TextView) view.findViewById(R.id.tv_time_order);
        viewHolder.tv_count_order = (TextView) view.findViewById(R.id.tv_count_order);
        viewHolder.tv_status_order = (TextView) view.findViewById(R.id.tv_status_order);
        viewHolder.iv_pic1 = (ImageView) view.findViewById(R.id.iv_logo_order);
        viewHolder.iv_pic2 = (ImageView) view.findViewById(R.id.iv_pic2);
        viewHolder.iv_pic3 = (ImageView) view.findViewById(R.id.iv_pic3);
        viewHolder.iv_pic4 = (ImageView) view.findViewById(R.id.iv_pic4);
    }


    private void setStatesTextColor() {

    }

    class ViewHolder1 {
        TextView tv_time_order;
        TextView tv_count_order;
        ImageView iv_pic1;
        TextView tv_status_order;
    }

    class ViewHolder2 {
        TextView tv_time_order;
        TextView tv_count_order;
        ImageView iv_pic1;
        ImageView iv_pic2;
        TextView tv_status_order;
    }

    class ViewHolder3 {
        TextView tv_time_order;
        TextView tv_count_order;
        ImageView iv_pic1;
        ImageView iv_pic2;
        ImageView iv_pic3;
        TextView tv_status_order;
    }

    /**
     * Each holder class adds one ImageView per extra good shown, matching the layout inflated for
     * its type.
     */
    class ViewHolder4 {
        TextView tv_time_order;
        TextView tv_count_order;
        ImageView iv_pic1;
        ImageView iv_pic2;
        ImageView iv_pic3;
        ImageView iv_pic4;
        TextView tv_status_order;
    }
}
