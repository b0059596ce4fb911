/*
 * Binds goods rows on a shelf screen, like the search list but with out-of-stock handling and
 * feedback to the hosting activity. getView fills a row from the item and the cart table, wires
 * add, remove and picture taps, then sets the count and remove icon from the count. An add tap
 * raises the count by the batch rule, saves it through CacheDb, updates the row in place and
 * starts a dot animation from the add icon. A remove tap lowers the count, deletes or rewrites the
 * cart row and asks the activity to refresh its cart state. The animation and the refresh both
 * need the context to be a ShelfDetailActivity, or the cast throws.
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
import com.peltalix.duoraorder_version1.activity.shelf.ShelfDetailActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.DetailDialog;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

public class ShelfAdapter extends BaseAdapter {

	private FragmentActivity context;
	private List<GoodsBean> goodsList;
	private DetailDialog detailDialog;

	public ShelfAdapter(FragmentActivity context, List<GoodsBean> list) {
		super();
		this.context = context;
		this.goodsList = list;
	}

	@Override
	public int getCount() {
		// A null list yields an empty shelf instead of an exception.
		return goodsList != null ? goodsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goodsList != null ? goodsList.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View  view = convertView;
		final Viewholder viewholder;

		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// Viewholder kept in its tag.
		if ( view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.right_listview, parent, false);
			viewholder = new Viewholder();
			
			findViewByID(viewholder, view);			
			view.setTag(viewholder);
		} else {
			viewholder = (Viewholder) view.getTag();
		}
		
		// Runs before showRemoveImage, which tests the cart count this call loads.
		setDataToView(viewholder, position);

		addListener(viewholder, position);
		
		showRemoveImage(viewholder, position);

		return view;
	}
	
	
	
	private void addListener(final Viewholder viewholder,final int position) {

		viewholder.layout_add_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// findViewById on the tapped layout finds the add icon inside it, whose window
				// position starts the animation.
				View iv_add = v.findViewById(R.id.iv_add);
				countAdd(position);
				
				saveData2DB(position);
		
				// No notifyDataSetChanged follows, so showView must write the new count into this
				// row itself.
				showView(viewholder, position);
				
				startAnimation(iv_add);
				
			}
		});	
		
		viewholder.layout_remove_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// countRemove updates or hides this row itself, so no rebind is needed before the
				// stored row is changed.
				countRemove(position,viewholder);
				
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
	 * With a batch of 5, a count of 5 drops to 0 and a count of 7 drops to 6. A batch of "null" is
	 * no batch, as in setDataToView, and drops 1.
	 */
	private void countRemove(int position,Viewholder viewholder) {
		
		int count = goodsList.get(position).getNum();
		
		//是否为设置的追加数量
		String batch = goodsList.get(position).getBatch();
		if (batch != null && !"null".equals(batch)) {
			if (count <= Integer.parseInt(batch)) {
				count -= Integer.parseInt(batch);
			} else {
				count--;
			}
		} else {
			count--;
		}

		goodsList.get(position).setNum(count);

		// At zero or below the count and remove icon are hidden instead of showing 0 or a negative
		// number.
		if (count<=0) {
			viewholder.tv_count_right.setVisibility(View.INVISIBLE);
			viewholder.iv_remove.setVisibility(View.INVISIBLE);			
		}else{
			viewholder.tv_count_right.setText(goodsList.get(position).getNum()+"");	
		}
	}



	private void removeData2DB(int position) {
		
		GoodsBean good = goodsList.get(position);	
			
		// Zero or less deletes the cart row, otherwise the row is rewritten; then setCartStauts on
		// the hosting ShelfDetailActivity refreshes its cart state.
		if ( goodsList.get(position).getNum()<=0) {
			CacheDb.remove2DB(context, good);
		}else{
			CacheDb.replace(context,good);
		}
		// 更新购物车状态
		((ShelfDetailActivity) context).setCartStauts();
	}

	
	
	private void startAnimation(View v) {
		
		int[] startLocation = new int[2];

		// The add icon's position in the window becomes the ball's start point; setAnim on the
		// activity moves the ball from there.
		v.getLocationInWindow(startLocation);

		ImageView ball = new ImageView(context);
		ball.setImageResource(R.mipmap.dot_order);// 设置小球的图片
		((ShelfDetailActivity) context).setAnim(ball, startLocation);
		
	}
	
	
	private void showView(Viewholder viewholder, int position) {
		
		viewholder.tv_count_right.setVisibility(View.VISIBLE);
		viewholder.iv_remove.setVisibility(View.VISIBLE);	
		// The count text is written here because the add tap does not rebind the row.
		viewholder.tv_count_right.setText(goodsList.get(position).getNum()+"");	
	
	}
	
	
	private void saveData2DB(int position) {
		
		final GoodsBean good = goodsList.get(position);	
		
		CacheDb.replace(context,good);
	}
	
	

	/**
	 * With a batch of 5, the first tap takes 0 to 5 and later taps add 1. A null batch, or the text
	 * "null", adds 1.
	 */
	private void countAdd(int position) {

		int count =goodsList.get(position).getNum();
		//是否为设置的追加数量
		String batch = goodsList.get(position).getBatch();
		if(batch!=null&&!"null".equals(batch)){						
			if(batch.equals("1")){
				count++;
			}else{
				int send_num = Integer.parseInt(goodsList.get(position).getBatch());
				if (count >= send_num) {
					count++;
				} else {
					count += send_num;
				}				
			}
		} else {
			count++;
		}
		goodsList.get(position).setNum(count);
		
	}
	
	
	
	private void showRemoveImage(Viewholder viewholder,int position){
			
		// Runs after setDataToView, so it tests the count just read from the cart table.
		if (goodsList.get(position).getNum() <=0 ) {

			viewholder.tv_count_right.setVisibility(View.INVISIBLE);
			viewholder.iv_remove.setVisibility(View.INVISIBLE);
		} else {
			
			viewholder.tv_count_right.setVisibility(View.VISIBLE);
			viewholder.iv_remove.setVisibility(View.VISIBLE);
		}
	}

	
	private void setDataToView(final Viewholder viewholder,int position) {

		viewholder.tv_name.setText(goodsList.get(position).getName());
		viewholder.tv_desc.setText(goodsList.get(position).getSpecify()
				+ " " + goodsList.get(position).getBoxin());
		
		String price,max_price;
		// Both prices are strings; price must parse as a number, and max_price too when it is
		// shown, or parseDouble throws.
		price = goodsList.get(position).getPrice();
		max_price=goodsList.get(position).getMax_price();
		
		Log.i("test",price+"="+max_price);
		// A price of zero or less marks the item out of stock and hides the count and both
		// buttons; a price above zero shows the add button again, and showRemoveImage the rest. A
		// null price shows no price.
		if (price != null) {
			
			DecimalFormat df = new DecimalFormat("0.0");
			
			if(Double.parseDouble( price)>0){				
				
				viewholder.tv_price.setText("¥"+df.format(Double.parseDouble(price)));
				viewholder.tv_count_right.setVisibility(View.VISIBLE);
				viewholder.iv_add.setVisibility(View.VISIBLE);
				
				// The struck-through old price shows only when max_price exists and differs from
				// price as text.
				if(price.equals(max_price)||max_price==null){
					viewholder.tv_max_price.setVisibility(View.GONE);
				}else{
					viewholder.tv_max_price.setVisibility(View.VISIBLE);
					viewholder.tv_max_price.setText("¥"+df.format(Double.parseDouble(max_price)));
					viewholder.tv_max_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					viewholder.tv_max_price.getPaint().setAntiAlias(true);
				}				
			}else{
				viewholder.tv_price.setText("缺货");
				viewholder.tv_count_right.setVisibility(View.GONE);
				viewholder.iv_remove.setVisibility(View.GONE);
				viewholder.iv_add.setVisibility(View.GONE);
			}	
		} else {
			viewholder.tv_price.setText("");
			viewholder.tv_max_price.setVisibility(View.GONE);
		}
		//查询数据库的数量
		int num = CacheDb.queryNum(context,"select num from tb_cart where id=? and phone=?", new String[]{goodsList.get(position).getId(),MyApplication.getSharePrefsData("phone")});
		
		// The stored cart count for this id and phone overrides the item's count, keeping the row
		// in line with the cart after any rebind.
		goodsList.get(position).setNum(num);
		viewholder.tv_count_right.setText(goodsList.get(position).getNum()+"");
		
		// The logo URL gets a fixed suffix; the app icon stands in while loading and on failure.
		Picasso.with(context).load(goodsList.get(position).getLogo()+"_2w60h60").placeholder(R.mipmap.app_icon)
				.error(R.mipmap.app_icon).into(viewholder.pic);
		
		/**
		 * 显示满件起送
		 */
		String batch=goodsList.get(position).getBatch();
		// A batch of "null" is no batch, and neither is a null one: no hint in both cases.
		if(batch!=null&&!"null".equals(batch)){
			
			// Batch must be numeric text here or parseInt throws; a batch of 1 needs no minimum
			// hint.
			int permit_num = Integer.parseInt(batch);
			if (permit_num == 1) {
				viewholder.tv_describle.setVisibility(View.GONE);
			} else {
				viewholder.tv_describle.setVisibility(View.VISIBLE);
				// For a batch of 6 this reads 满 6件起送, with a space unlike the search list.
				viewholder.tv_describle.setText("满 " + permit_num
						+ "件起送");
			}
		} else {
			viewholder.tv_describle.setVisibility(View.GONE);
		}
	}

	/**
	 * Looks up every view the Viewholder holds, once per inflated row.
	 */
	private void findViewByID(Viewholder viewholder, View view) {
		viewholder.pic = (ImageView) view.findViewById(R.id.iv_pic);
		viewholder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		viewholder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		viewholder.tv_price = (TextView) view.findViewById(R.id.tv_price);
		viewholder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
		viewholder.iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
		viewholder.tv_count_right = (TextView) view
				.findViewById(R.id.tv_count_right);
		
		viewholder.layout_add_goods = (LinearLayout) view.findViewById(R.id.layout_add_goods);
		viewholder.layout_remove_goods = (LinearLayout) view.findViewById(R.id.layout_remove_goods);
		
		viewholder.tv_describle=(TextView) view.findViewById(R.id.tv_describle);
		viewholder.tv_max_price=(TextView) view.findViewById(R.id.tv_max_price);
	}

	
	class Viewholder {
		ImageView pic;
		TextView tv_name, tv_desc, tv_price, tv_count_right,tv_describle,tv_max_price;
		LinearLayout layout_add_goods,layout_remove_goods;
		ImageView iv_add;
		ImageView iv_remove;

	}

	/**
	 * One dialog is made lazily and reused; a tap while it shows is ignored, leaving the shown
	 * item in place.
	 */
	private void showDetailDialog(int position) {
		
		if(detailDialog==null){
			detailDialog=new DetailDialog(context, "shelf");
		}
		if(!detailDialog.isShowing()){
			detailDialog.loadData(goodsList.get(position));
			detailDialog.showDialog(context);
		}
		
	}

}
