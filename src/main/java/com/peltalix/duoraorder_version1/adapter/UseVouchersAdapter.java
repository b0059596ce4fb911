/*
 * Lists vouchers for choosing one. Each row shows the amount, the minimum spend and the end date.
 * Expired vouchers are drawn grey and ignore clicks. A click on a valid voucher returns its amount
 * and id to UseVouchersActivity as the result and closes that activity. Rows come from the
 * inherited list and context, and the context must be that activity.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.home.UseVouchersActivity;
import com.peltalix.duoraorder_version1.bean.VouchersBean;
import com.peltalix.duoraorder_version1.helper.DesityUtils;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;

import java.text.DecimalFormat;
import java.util.List;

public class UseVouchersAdapter extends BasicAdapter {
    public UseVouchersAdapter(Context context, List list) {
        super(context, list);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_vouchers, parent, false);
            // Each row is full width and a fixed 100 dp tall, converted to pixels for the device.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DesityUtils.dip2px(context, 100));
            view.setLayoutParams(params);
            viewHolder = new ViewHolder();
            findViewByID(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        setData2View(viewHolder, position);

        // Times are compared in whole seconds since the epoch, so validate_time must be a numeric
        // seconds string. A voucher counts as expired only once the current second is past it, so
        // the end second itself is still valid.
        long currentTime = System.currentTimeMillis() / 1000;
        if (currentTime > Long.parseLong(((VouchersBean) list.get(position)).getValidate_time())) {
            view.setBackgroundResource(R.mipmap.vouchers_bg_grey);
            // a recycled row may still carry the listener of a valid voucher
            view.setOnClickListener(null);
        } else {
            view.setBackgroundResource(R.mipmap.vouchers_bg_red);
            // The listener reads the list at click time through the captured position, then
            // finishes the activity with overridePendingTransition(0, 0) so no closing animation
            // plays.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extras hold the amount and id of the chosen voucher.
                    Intent intent = new Intent();
                    intent.putExtra("vouchers_num", ((VouchersBean) list.get(position)).getNum());
                    intent.putExtra("moren_voucher_id", ((VouchersBean) list.get(position)).getId());
                    ((UseVouchersActivity) context).setResult(Activity.RESULT_OK, intent);
                    ((UseVouchersActivity) context).finish();
                    ((UseVouchersActivity) context).overridePendingTransition(0, 0);
                }
            });
        }


        return view;
    }

    private void setData2View(ViewHolder viewHolder, int position) {
        VouchersBean vouchersBean = (VouchersBean) list.get(position);

        // The end time is parsed as an int here but as a long in getView; a value beyond the int
        // range would throw here first.
        String time = GetTimeUtil.getVouchersTime(Integer.parseInt(vouchersBean.getValidate_time()));

        viewHolder.tv_validate_time.setText("有效期至" + time);

        //格式化数字
        DecimalFormat df = new DecimalFormat("0");
        // The "0" pattern prints no decimals, e.g. a limit of "100.00" gives 满100可用, and a num of
        // "5.5" becomes 6 under DecimalFormat's half-even default.
        viewHolder.tv_limit_vouchers.setText("满" + df.format(Double.parseDouble(vouchersBean.getLimit())) + "可用");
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

    }

    /**
     * Views of one voucher row, kept in the row's tag.
     */
    public class ViewHolder {
        TextView tv_limit_vouchers,
                tv_num_vouchers,
                tv_validate_time;
    }
}
