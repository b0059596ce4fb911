/*
 * Lists vouchers for display only. Each row shows the amount, the description text and the end
 * date. A row is drawn grey, with grey amount text, when the voucher is expired or its state is
 * "1", and red otherwise. Rows come from the inherited list and context, and no click handling is
 * set.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.bean.VouchersBean;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;

import java.text.DecimalFormat;
import java.util.List;

public class VouchersAdapter extends BasicAdapter {
    public VouchersAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_vouchers, parent, false);
            // Each row is full width and 100 dp tall, converted to pixels for the device.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DesityUtils.dip2px(context, 100));
            view.setLayoutParams(params);
            viewHolder = new ViewHolder();
            findViewByID(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        setData2View(viewHolder, position);
        long currentTime = System.currentTimeMillis() / 1000;
        // Grey is chosen when the current epoch second is past validate_time or when the state
        // equals "1"; equals is called on the bean's value, so state must not be null. Both
        // branches set the background and both text colors, so a recycled row never keeps the
        // other branch's look.
        if (currentTime > Long.parseLong(((VouchersBean) list.get(position)).getValidate_time()) || ((VouchersBean) list.get(position)).getState().equals("1")) {
            view.setBackgroundResource(R.mipmap.vouchers_bg_grey);
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.grey);
            viewHolder.tv_num_vouchers.setTextColor(colorStateList);
            viewHolder.tv_yuan.setTextColor(colorStateList);
        } else {
            view.setBackgroundResource(R.mipmap.vouchers_bg_red);
            ColorStateList colorStateList = context.getResources().getColorStateList(R.color.red);
            viewHolder.tv_num_vouchers.setTextColor(colorStateList);
            viewHolder.tv_yuan.setTextColor(colorStateList);
        }

        return view;
    }

    private void setData2View(ViewHolder viewHolder, int position) {
        VouchersBean vouchersBean = (VouchersBean) list.get(position);

        // The end date parses validate_time as an int, while getView parses it as a long.
        String time = GetTimeUtil.getVouchersTime(Integer.parseInt(vouchersBean.getValidate_time()));

        viewHolder.tv_validate_time.setText("有效期至" + time);

        //格式化数字
        DecimalFormat df = new DecimalFormat("0");
        // Here the limit field shows the voucher's desc text rather than a formatted minimum
        // spend.
        viewHolder.tv_limit_vouchers.setText(vouchersBean.getDesc());
        // The amount is rounded to a whole number, e.g. "20.00" shows as 20.
        viewHolder.tv_num_vouchers.setText(df.format(Double.parseDouble(vouchersBean.getNum())));
    }

    /**
     * findViewByID
     *
     * @param viewHolder
     * @param view
     */
    private void findViewByID(ViewHolder viewHolder, View view) {
        viewHolder.tv_limit_vouchers = (TextView) view.findViewById(R.id.tv_limit_voucher);
        viewHolder.tv_num_vouchers = (TextView) view.findViewById(R.id.tv_num_vouchers);
        viewHolder.tv_validate_time = (TextView) view.findViewById(R.id.tv_validate_time);
        viewHolder.tv_yuan = (TextView) view.findViewById(R.id.tv_yuan);

    }

    /**
     * Adds tv_yuan to the row views so its color can follow the amount's.
     */
    public class ViewHolder {
        TextView tv_limit_vouchers,
                tv_num_vouchers,
                tv_validate_time,
                tv_yuan;
    }
}
