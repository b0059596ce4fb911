package com.peltalix.duoraorder_version1.adapter;

import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.DetailDialog;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lists scanned goods with add and remove controls. Cart counts come from CacheDb and are keyed by
 * goods id and the stored phone.
 */
public class BarcodeAdapter extends BasicAdapter<GoodsBean> {

	private DetailDialog detailDialog;
	private int old_position = 0;

	public BarcodeAdapter(FragmentActivity context, List<GoodsBean> list) {
		super(context,list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder viewholder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.right_listview, parent, false);
			viewholder = new Viewholder();
			findViewByID(viewholder, convertView);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Viewholder) convertView.getTag();
		}

		// 把数据加载到获取的控件上
		setDataToView(viewholder, position);

		// 加号和减号的点击事件
		addListener(viewholder, position);

		// This must run after setDataToView, which reloads num from the database, so visibility
		// matches the stored count.
		showRemoveImage(viewholder, position);

		return convertView;
	}

	// 监听数量增或减的变化
	private void addListener(final Viewholder viewholder,
			final int position) {
		// 加号添加购物车
		viewholder.layout_add_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The count is updated first, then written to the DB. notifyDataSetChanged redraws
				// the row, and on redraw setDataToView reads num back from the DB.
				countAdd(position);

				// 添加到数据库
				saveData2DB(position);

				showView(viewholder, position);

				notifyDataSetChanged();

			}
		});

		// 减号移除购物车
		viewholder.layout_remove_goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Decrements the count. When it reaches 0 or below, removeData2DB deletes the cart
				// row instead of replacing it.
				countRemove(position, viewholder);

				removeData2DB(position);

				notifyDataSetChanged();

			}
		});

		// 商品图片监听事件
		viewholder.pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetailDialog(position);
			}
		});
	}

	// 显示Dialog
	private void showDetailDialog(int position) {
		// One dialog is reused across rows; while it is showing, further taps on pictures are
		// ignored.
		if (detailDialog == null) {
			detailDialog = new DetailDialog((FragmentActivity) context,
					"barcode");
		}
		if (!detailDialog.isShowing()) {
			detailDialog.loadData(list.get(position));
			detailDialog.showDialog((FragmentActivity) context);
		}
	}

	/**
	 * 移除执行
	 * 
	 * @param position
	 *            位置
	 * @param viewholder
	 *            控件容器
	 */
	private void countRemove(int position, Viewholder viewholder) {

		int count = list.get(position).getNum();

		String batch = list.get(position).getBatch();

		// With a batch of N, removing at or below N drops the whole batch. For example, with batch
		// 5 and count 5 the count becomes 0; at count 7 it becomes 6. If the count is already
		// under N it goes negative, and the row is removed. The text "null" is no batch, like null.
		if (batch != null && !"null".equals(batch))

			if (count <= Integer.parseInt(batch)) {

				count -= Integer.parseInt(batch);

			} else {

				count--;
			}
		else {
			count--;
		}

		list.get(position).setNum(count);

		if (count <= 0) {

			viewholder.tv_count_right.setVisibility(View.INVISIBLE);
			viewholder.iv_remove.setVisibility(View.INVISIBLE);

		} else {
			viewholder.tv_count_right.setText("" + list.get(position).getNum());
		}
	}

	// 移除数据库数据
	private void removeData2DB(int position) {
		GoodsBean good = list.get(position);

		if (good.getNum() <= 0) {
			CacheDb.remove2DB(context, good);
		} else {
			CacheDb.replace(context, good);
		}
	}

	// 显示--控件
	private void showView(Viewholder viewholder, int position) {

		viewholder.tv_count_right.setVisibility(View.VISIBLE);
		viewholder.iv_remove.setVisibility(View.VISIBLE);

	}

	// 将数据保存到数据库
	private void saveData2DB(int position) {
		GoodsBean good = list.get(position);
		CacheDb.replace(context, good);
	}

	/**
	 * 添加执行
	 * 
	 * @param position
	 *            位置
	 */
	private void countAdd(int position) {

		int count = list.get(position).getNum();// 获取数量的值

		String batch = list.get(position).getBatch();

		if (batch != null && !"null".equals(batch)) {

			// The first add jumps straight to the batch size, and later adds step by one. For
			// example, with batch 5, count 0 becomes 5, then 6. A batch of "1", null or "null"
			// always steps by one.
			if (batch.equals("1")) {

				count++;

			} else {

				int send_num = Integer.parseInt(list.get(position).getBatch());

				if (count >= send_num) {
					count++;
				} else {
					count += send_num;
				}
			}
		} else {
			count++;
		}

		list.get(position).setNum(count);
	}

	// 显示删除按钮
	private void showRemoveImage(Viewholder viewholder, int position) {
		GoodsBean goodsBean = list.get(position);

		if (goodsBean.getNum() <= 0) {

			viewholder.tv_count_right.setVisibility(View.INVISIBLE);
			viewholder.iv_remove.setVisibility(View.INVISIBLE);

		} else {

			viewholder.tv_count_right.setVisibility(View.VISIBLE);
			viewholder.iv_remove.setVisibility(View.VISIBLE);
		}
	}

	// 把数据加载到获取的控件上
	private void setDataToView(Viewholder viewholder, int position) {

		viewholder.tv_name.setText(list.get(position).getName());

		viewholder.tv_desc
				.setText(list.get(position).getSpecify() + " "
						+ list.get(position).getBoxin());

		String price = list.get(position).getPrice();

		String batch = list.get(position).getBatch();

		// The "满N件起送" (minimum order of N) note shows only when the batch is more than one unit;
		// the text "null" is no batch.
		if (batch == null || "null".equals(batch) || batch.equals("1")) {

			viewholder.tv_describle.setVisibility(View.GONE);

		} else {

			viewholder.tv_describle.setVisibility(View.VISIBLE);

			viewholder.tv_describle.setText("满" + batch + "件起送");
		}

		DecimalFormat df = new DecimalFormat("0.0");// 格式化小数点保留小数

		// Prices are shown with one decimal place, e.g. "12.35" becomes ¥12.4. The old max_price
		// is struck through only when there is one and it differs from price as a string. A null
		// or empty price shows no price.
		if (price != null && price.length() != 0) {

			viewholder.tv_price.setText("¥"
					+ df.format(Double.parseDouble(price)));

			String max_price = list.get(position).getMax_price(); // 商品的旧价格

			if (price.equals(max_price) || max_price == null) {

				viewholder.tv_max_price.setVisibility(View.GONE);

			} else {

				viewholder.tv_max_price.setVisibility(View.VISIBLE);
				viewholder.tv_max_price.setText("¥"
						+ df.format(Double.parseDouble(max_price)));
				viewholder.tv_max_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewholder.tv_max_price.getPaint().setAntiAlias(true);
			}

		} else {
			viewholder.tv_price.setText("");
			viewholder.tv_max_price.setVisibility(View.GONE);
		}

		// 查询数据库，根据商品id和手机号的记录，来获取该商品的数量
		String sql = "select num from tb_cart where id=? and phone=?";
		int num = CacheDb.queryNum(
				context,
				sql,
				new String[] { list.get(position).getId(),
						MyApplication.getSharePrefsData("phone") });
		list.get(position).setNum(num);

		viewholder.tv_count_right.setText("" + list.get(position).getNum());

		Picasso.with(context)
				.load(list.get(position).getLogo() + "_2w60h60")
				.placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon)
				.into(viewholder.pic);

	}

	// 初始化控件
	private void findViewByID(Viewholder viewholder, View convertView) {
		viewholder.pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		viewholder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		viewholder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
		viewholder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
		viewholder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
		viewholder.iv_remove = (ImageView) convertView.findViewById(R.id.iv_remove);
		viewholder.tv_count_right = (TextView) convertView.findViewById(R.id.tv_count_right);
		viewholder.tv_describle = (TextView) convertView.findViewById(R.id.tv_describle);
		viewholder.tv_max_price = (TextView) convertView.findViewById(R.id.tv_max_price);

		viewholder.layout_add_goods = (LinearLayout) convertView
				.findViewById(R.id.layout_add_goods);
		viewholder.layout_remove_goods = (LinearLayout) convertView
				.findViewById(R.id.layout_remove_goods);

	}

	class Viewholder {
		ImageView pic;
		TextView tv_name;
		TextView tv_desc;
		TextView tv_price;
		ImageView iv_add;
		ImageView iv_remove;
		TextView tv_count_right;
		TextView tv_describle;
		TextView tv_max_price;
		LinearLayout layout_add_goods;
		LinearLayout layout_remove_goods;

	}

}
