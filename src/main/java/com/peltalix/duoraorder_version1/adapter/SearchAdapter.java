/*
 * Fills each search-result row with a goods item's name, spec, price, minimum-order hint and
 * picture, and lets the user change how many of it are in the cart. getView binds a row in three
 * steps: setDataToView loads the item's count from the cart table, addListener wires the add,
 * remove and picture taps, and showRemoveImage shows or hides the count from that count. Add and
 * remove taps change the count by the batch rule, write the item through CacheDb, then call
 * notifyDataSetChanged so rows are bound again from the stored counts.
 */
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
 * The list and context come from BasicAdapter; each list item is cast to GoodsBean when read, so
 * the list must hold only GoodsBean objects.
 */
public class SearchAdapter extends BasicAdapter {

	private   int old_position=0;
	/**
	 * Created on the first picture tap and reused for later ones, so one dialog serves every row.
	 */
	private DetailDialog detailDialog;
	
	
	public SearchAdapter(FragmentActivity context, List<GoodsBean> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		final Viewholder viewholder;

		// A new row is inflated and its views looked up once; a recycled row gets the Viewholder
		// stored in its tag and skips the lookups.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.right_listview, parent, false);
			viewholder = new Viewholder();
			
			findViewByID(viewholder, view);			
			view.setTag(viewholder);
		} else {
			viewholder = (Viewholder) view.getTag();
		}
		
		
		// Must run before showRemoveImage, because it loads the cart count into the item that
		// showRemoveImage tests.
		setDataToView(viewholder, position);

		// Listeners are set again on every bind, so a recycled row's taps use this position and
		// not the one it showed before.
		addListener(viewholder, position);
		
		showRemoveImage(viewholder, position);

		return view;
	}


	private void addListener(final Viewholder viewholder,final int position) {

		viewholder.layout_add_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The new count is set on the item, then saved, then the row shown;
				// notifyDataSetChanged rebinds rows, which re-reads the count just saved.
				countAdd(position);
				
				saveData2DB(position);
		
				showView(viewholder, position);
				
				notifyDataSetChanged();
			}
		});	
		
		viewholder.layout_remove_goods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// countRemove already updates or hides this row; removeData2DB then deletes or
				// rewrites the stored cart row.
				countRemove(position,viewholder);
				
				removeData2DB(position);
			
				notifyDataSetChanged();
			}
		});	
	
		viewholder.pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDetailDialog(position);				
			}
		});
	}


	private void showDetailDialog(int position) {

		if(detailDialog==null){
			detailDialog=new DetailDialog((FragmentActivity) context, "search");
		}
		// While the dialog is open a further tap does nothing, leaving the shown item in place.
		if(!detailDialog.isShowing()){
			detailDialog.loadData((GoodsBean) list.get(position));
			detailDialog.showDialog((FragmentActivity) context);
		}
	}


	/**
	 * With a batch of 5, a count of 5 drops to 0 and a count of 7 drops to 6; with no batch each
	 * tap drops 1.
	 */
	private void countRemove(int position,Viewholder viewholder) {
	
		int count = ((GoodsBean) list.get(position)).getNum();
		
		//是否为设置的追加数量
		String batch = ((GoodsBean) list.get(position)).getBatch();
		// The text "null" is no batch, like null.
		if (batch != null && !"null".equals(batch)) {
			if (count <= Integer.parseInt(batch)) {
				count -= Integer.parseInt(batch);
			} else {
				count--;
			}
		} else {
			count--;
		}

		((GoodsBean) list.get(position)).setNum(count);

		// At zero or below the count and remove icon are hidden, and the count text is left
		// unchanged.
		if (count<=0) {
			viewholder.tv_count_right.setVisibility(View.INVISIBLE);
			viewholder.iv_remove.setVisibility(View.INVISIBLE);			
		}else{
			viewholder.tv_count_right.setText(((GoodsBean) list.get(position)).getNum()+"");	
		}
	}



	private void removeData2DB(int position) {
		
		GoodsBean good = (GoodsBean) list.get(position);	
			
		// A count of zero or less deletes the item's cart row; otherwise the item with its new
		// count goes to CacheDb.replace.
		if ( good.getNum()<=0) {
			CacheDb.remove2DB(context, good);
		}else{
			CacheDb.replace(context,good);
		}
	
	}


	/**
	 * Only makes the count and remove icon visible; the count text is set when
	 * notifyDataSetChanged rebinds the row.
	 */
	private void showView(Viewholder viewholder, int position) {
		
		viewholder.tv_count_right.setVisibility(View.VISIBLE);
		viewholder.iv_remove.setVisibility(View.VISIBLE);		
	
	}


	private void saveData2DB(int position) {
		
		final GoodsBean good = (GoodsBean) list.get(position);	
		
		CacheDb.replace(context,good);
	}




	/**
	 * With a batch of 5, the first tap takes 0 to 5 and later taps add 1. A null batch, or the text
	 * "null", adds 1.
	 */
	private void countAdd(int position) {

		int count = ((GoodsBean) list.get(position)).getNum();
		
		//是否为设置的追加数量
		String batch = ((GoodsBean) list.get(position)).getBatch();
		if(batch!=null&&!"null".equals(batch)){						
			if(batch.equals("1")){
				count++;
			}else{
				int send_num = Integer.parseInt(((GoodsBean) list.get(position)).getBatch());
				if (count >= send_num) {
					count++;
				} else {
					count += send_num;
				}				
			}
		} else {
			count++;
		}
		((GoodsBean) list.get(position)).setNum(count);
	}


	/**
	 * Visibility follows the count loaded by setDataToView: 0 or less hides both views, 1 or more
	 * shows them.
	 */
	private void showRemoveImage(Viewholder viewholder,int position){
			
		GoodsBean goodsBean = (GoodsBean) list.get(position);
		
		if (goodsBean.getNum() <=0 ) {

			viewholder.tv_count_right.setVisibility(View.INVISIBLE);
			viewholder.iv_remove.setVisibility(View.INVISIBLE);
		} else {
			
			viewholder.tv_count_right.setVisibility(View.VISIBLE);
			viewholder.iv_remove.setVisibility(View.VISIBLE);
		}
	}


	private void setDataToView(final Viewholder viewholder,int position) {

		viewholder.tv_name.setText(((GoodsBean) list.get(position)).getName());		
		viewholder.tv_desc.setText(((GoodsBean) list.get(position)).getSpecify()+" "+((GoodsBean) list.get(position)).getBoxin());
		
		String price=((GoodsBean) list.get(position)).getPrice();
		//显示批量
		String batch=((GoodsBean) list.get(position)).getBatch();
		// A batch of "1" means single items can be ordered, so no minimum notice is shown; nor for
		// the text "null", which is no batch.
		if(batch!=null&&!"null".equals(batch)&&!batch.equals("1")){
			viewholder.tv_describle .setVisibility(View.VISIBLE);
			viewholder.tv_describle .setText("满"+batch+"件起送");
		}else{
			viewholder.tv_describle .setVisibility(View.GONE);
		}
		
		// One decimal place, so a price of "12" shows as ¥12.0.
		DecimalFormat df=new DecimalFormat("0.0");
		
		// A null or empty price shows no price and no struck-through price.
		if(price!=null&&price.length()!=0){
			viewholder.tv_price.setText("¥"+df.format(Double.parseDouble(price)));
			String max_price=((GoodsBean) list.get(position)).getMax_price();
			// The struck-through price is shown only when there is one and it differs from price as
			// a string, so "10" and "10.0" still count as different.
			if(price.equals(max_price)||max_price==null){
				viewholder.tv_max_price.setVisibility(View.GONE);
			}else{
				viewholder.tv_max_price.setVisibility(View.VISIBLE);
				viewholder.tv_max_price.setText("¥"+df.format(Double.parseDouble(max_price)));
				viewholder.tv_max_price.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				viewholder.tv_max_price.getPaint().setAntiAlias(true);
			}				
		}else{
			viewholder.tv_price.setText("");
			viewholder.tv_max_price.setVisibility(View.GONE);
		}
		
		//查询数据库的数量
		int num = CacheDb.queryNum(context,"select num from tb_cart where id=? and phone=?", new String[]{((GoodsBean) list.get(position)).getId(),MyApplication.getSharePrefsData("phone")});
		
		((GoodsBean) list.get(position)).setNum(num);
		viewholder.tv_count_right.setText(((GoodsBean) list.get(position)).getNum()+"");
		
		// The picture URL is the logo with a fixed suffix appended; the app icon shows while it
		// loads and if it fails.
		String logo=((GoodsBean) list.get(position)).getLogo()+"_2w60h60";
		
		Picasso.with(context).load(logo).placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(viewholder.pic);
		
		
	}

	private void findViewByID(Viewholder viewholder, View view) {
		
		viewholder.pic = (ImageView) view.findViewById(R.id.iv_pic);
		viewholder.tv_name = (TextView) view.findViewById(R.id.tv_name);
		viewholder.tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		viewholder.tv_price = (TextView) view.findViewById(R.id.tv_price);
		viewholder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
		viewholder.iv_remove = (ImageView) view.findViewById(R.id.iv_remove);
		viewholder.tv_count_right = (TextView) view.findViewById(R.id.tv_count_right);
		viewholder.tv_describle = (TextView) view.findViewById(R.id.tv_describle);
		viewholder.tv_max_price = (TextView) view.findViewById(R.id.tv_max_price);
		
		viewholder.layout_add_goods = (LinearLayout) view.findViewById(R.id.layout_add_goods);
		viewholder.layout_remove_goods = (LinearLayout) view.findViewById(R.id.layout_remove_goods);
	}
	
	
	
	/**
	 * Holds a row's looked-up views and is stored as the row's tag.
	 */
	class Viewholder {

		ImageView pic;
		TextView tv_name, tv_desc, tv_price,tv_count_right,tv_describle,tv_max_price;
		LinearLayout layout_add_goods,layout_remove_goods;
		ImageView iv_add;
		ImageView iv_remove;
	}



	
}
