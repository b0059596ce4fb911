/*
 * Fills appraisal rows from a list of string maps keyed "phone", "score", "creat_time" and
 * "appraisal". getView reuses recycled rows through a ViewHolder stored in the view's tag, then
 * setData2View writes one map's values into it.
 */
package com.peltalix.duoraorder_version1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.customView.MyRatingBar;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;

import java.util.List;
import java.util.Map;

public class AppraisalAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list;

	public AppraisalAdapter(Context context, List<Map<String, String>> appraisal_list) {
		this.context = context;
		this.list = appraisal_list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows and a null item.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// Only newly inflated rows look up their views; recycled rows reuse the tagged holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_appraisal, parent, false);
			viewHolder = new ViewHolder();
			findViewByID(convertView, viewHolder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		setData2View(viewHolder, position);

		return convertView;
	}

	// 把数据填充到控件中
	private void setData2View(ViewHolder viewHolder, int position) {

		// Masks the phone by keeping characters 0–2 and 7–10, so "12345678901" becomes
		// "123***8901"; the value needs at least 11 characters.
		String phone=list.get(position).get("phone").substring(0, 3)+"***"+list.get(position).get("phone").substring(7, 11);
		viewHolder.tv_phone_item.setText(phone);
		
		// The score string is parsed as a float for the rating bar, and creat_time as an int for
		// GetTimeUtil.
		viewHolder.rb_myStar_item.setRating(Float.parseFloat(list.get(position)
				.get("score")));

		String time=GetTimeUtil.getMessageTime(Integer.parseInt(list.get(position).get("creat_time")));
		viewHolder.tv_time_item.setText(time);

		// An empty appraisal hides the text, and VISIBLE is set again otherwise because a recycled
		// row may have been hidden earlier.
		if (list.get(position).get("appraisal").length()<=0) {
			viewHolder.tv_apprasil_item.setVisibility(View.GONE);
		}else{
			viewHolder.tv_apprasil_item.setVisibility(View.VISIBLE);
			viewHolder.tv_apprasil_item.setText(list.get(position).get("appraisal"));		
		}

	}

	// 初始化控件
	private void findViewByID(View convertView, ViewHolder viewHolder) {
		viewHolder.tv_apprasil_item = (TextView) convertView
				.findViewById(R.id.tv_appraisal_item);
		viewHolder.rb_myStar_item = (MyRatingBar) convertView
				.findViewById(R.id.rb_starnum_item);
		
		viewHolder.tv_phone_item=(TextView) convertView.findViewById(R.id.tv_phone_item);
		viewHolder.tv_time_item=(TextView) convertView.findViewById(R.id.tv_time_item);
		
	}

	public class ViewHolder {

		TextView tv_phone_item;
		MyRatingBar rb_myStar_item;
		TextView tv_time_item;
		TextView tv_apprasil_item;

	}

}
