/*
 * Lists the goods of one shelf category, which arrive as a JSON array in the intent extras, and
 * shows the cart state for the current phone. On the first window focus the goods become GoodsBean
 * records in allList. The first 20 go into the displayed list, and each pull-up load adds up to 20
 * more while the count field tracks how many are shown. The cart bar reads tb_cart (sum of num and
 * total price) and is refreshed on resume, when the cart popup closes and when a fly-to-cart
 * animation ends. setAnim runs that animation on a temporary full-screen overlay that is removed
 * once the ball lands.
 */
package com.peltalix.duoraorder_version1.activity.shelf;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.my.ShoppingCartActivity;
import com.peltalix.duoraorder_version1.adapter.ShelfAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.CartPopWin;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.gson.Gson_Shelf_Goods;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/*
 * 我的货架详细界面
 */
public class ShelfDetailActivity extends BaseActivity implements
		XListView.IXListViewListener {
	public ShelfAdapter shelfAdapter;
	private ViewGroup anim_mask_layout;// 动画层
	private ImageView bt_showCartPopu_detail;// 展开购物列表按钮
	private TextView tv_show_sum_price;// 显示商品金额
	private Button bt_cart_detail;// 显示购物车按钮
	private TextView tv_cart_bg;// 购物车背景
	private CartPopWin cartPopWin;
	private TextView tv_show_count;// 显示商品数量
	private XListView listView_goods;
	/**
	 * Only this list backs the adapter; it grows in pages of up to 20 copied from allList.
	 */
	private List<GoodsBean> list2;// 显示的数据
	private List<GoodsBean> allList;// 全部数据
	private int buyNum = 0;
/**
 * Index into allList of the next item to page in; stays equal to list2's size because list2 is
 * only filled from allList in order.
 */
private int count=0;//已加载数量

	/**
	 * 返回已选商品总金额
	 */
	private double sum_price;

	private boolean isFirst = true;// 标记onWindowFocusChanged是否为第一次获得焦点


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_shelf);
		findViewByID();
		setTitleName();
		Log.i("test", MyApplication.getSharePrefsData("hash"));
	}

	private void setTitleName() {
		Bundle bundle = getIntent().getExtras();
		TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		// Needs the "category" extra; getExtras() returns null if the caller passed no bundle.
		tv_title_name.setText(bundle.getString("category"));
	}

	/*
	 * findViewByID
	 */
	private void findViewByID() {
		bt_cart_detail = (Button) findViewById(R.id.bt_cart_detail);
		tv_show_sum_price = (TextView) findViewById(R.id.tv_price_shelf);
		bt_showCartPopu_detail = (ImageView) findViewById(R.id.bt_showCartPopu_detail);
		tv_show_count = (TextView) findViewById(R.id.tv_show_count);
		tv_cart_bg = (TextView) findViewById(R.id.tv_cart_bg);
		listView_goods = (XListView) findViewById(R.id.listview_shelf);
		listView_goods.setPullLoadEnable(true);
		listView_goods.setPullRefreshEnable(false);
		listView_goods.setXListViewListener(this);
	}

	@Override
	public void initData() {
		initShelfListView();

	}

	private void initShelfListView() {
		list2 = new ArrayList<GoodsBean>();
		shelfAdapter = new ShelfAdapter(this, list2);
		listView_goods.setAdapter(shelfAdapter);
	}

	private void getGoodsData() {
		Bundle bundle = getIntent().getExtras();
		// The extra is a bare JSON array, so it is wrapped as the "goods" field to parse as
		// Gson_Shelf_Goods.
		String json = "{\"goods\":" + bundle.getString("json_goods") + "}";
		Gson_Shelf_Goods gsonShelf = GsonHelper.json2Object(json,
				Gson_Shelf_Goods.class);
		list2.clear();
		allList = change2GoodsBean(gsonShelf);
		int number = 0;
		// First page is at most 20. With 45 goods, 20 are shown, count becomes 20 and pull-up
		// loading stays on. With 20 or fewer, all are shown and loading is turned off.
		if(allList.size()>20){
			number=20;
		}else{
			number=allList.size();
		}
		for (int i = 0; i < number; i++) {
			GoodsBean goodsBean = allList.get(i);
			list2.add(goodsBean);
		}
		count+=number;
		if(allList.size()<=20){
			listView_goods.setPullLoadEnable(false);
		}else{
			listView_goods.setPullLoadEnable(true);
		}
		
		shelfAdapter.notifyDataSetChanged();

	}

	/**
	 * 将Gson得到的对象转化为数据库对象
	 */
	private List<GoodsBean> change2GoodsBean(Gson_Shelf_Goods gsonShelf) {
		List<GoodsBean> goodsList = new ArrayList<GoodsBean>();
		List<Gson_Shelf_Goods.Goods> goods = gsonShelf.getGoods();
		for (int i = 0; i < goods.size(); i++) {
			GoodsBean goodsBean = new GoodsBean();
			goodsBean.setCode(goods.get(i).getCode());
			goodsBean.setId(goods.get(i).getId());
			// Quantity starts at 0. The current user's phone is stored on each record, matching
			// how tb_cart is filtered by phone.
			goodsBean.setNum(0);
			// The server's cate_id is stored as parent_id and child_cate_id as ccid.
			goodsBean.setParent_id(goods.get(i).getCate_id());
			goodsBean.setPrice(goods.get(i).getPrice());
			goodsBean.setBarcode(goods.get(i).getBarcode());
			goodsBean.setBoxin(goods.get(i).getBoxin());
			goodsBean.setLogo(goods.get(i).getLogo());
			goodsBean.setUnit(goods.get(i).getUnit());
			goodsBean.setPictures(goods.get(i).getPictures());
			goodsBean.setCcid(goods.get(i).getChild_cate_id());
			goodsBean.setName(goods.get(i).getName());
			goodsBean.setSpecify(goods.get(i).getSpecify());
			goodsBean.setMax_price(goods.get(i).getMax_price());
			goodsBean.setBatch(goods.get(i).getBatch());
			goodsBean.setPhone(MyApplication.getSharePrefsData("phone"));
			goodsList.add(goodsBean);
		}
		return goodsList;
	}

	@Override
	public void addListener() {

	}

	public void setCartStauts() {
		String sql = "select sum(num) from tb_cart where phone=?";
		// Sums num over this phone's tb_cart rows. Any total of at least 1 shows the active cart
		// bar; otherwise the bar is greyed.
		buyNum = CacheDb.queryAllNum(this, sql, new String[] { MyApplication.getSharePrefsData("phone") });
		if (buyNum >= 1) {// 显示购物车有商品状态
			showCartStaus();
		} else {// 显示购物车无商品状态
			resetCartStatus();
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_title:
			SwitchPageHelper.finishThisActivityOutRight(this);
			break;
		case R.id.bt_cart_detail:
			SwitchPageHelper.startOtherActivityInRight(ShelfDetailActivity.this,
					ShoppingCartActivity.class);
			break;
		case R.id.bt_showCartPopu_detail:
			showCartPopu();
			break;
		default:
			break;
		}
	}

	private void resetCartStatus() {
		bt_cart_detail.setBackgroundResource(R.drawable.shape_button_grey);
		bt_cart_detail.setTextColor(Color.WHITE);
		// The cart button is unclickable while empty, and the alternate icon replaces the popup
		// toggle.
		bt_cart_detail.setClickable(false);
		tv_show_count.setVisibility(View.GONE);
		ImageView bt_CartPopu_detail = (ImageView) findViewById(R.id.bt_CartPopu_detail);
		bt_CartPopu_detail.setVisibility(View.VISIBLE);
		bt_showCartPopu_detail.setVisibility(View.GONE);
		tv_show_sum_price.setText("还未选定商品");
	}

	private void showCartStaus() {
		bt_cart_detail.setBackgroundResource(R.drawable.shape_button_red);
		bt_cart_detail.setTextColor(Color.WHITE);
		bt_cart_detail.setClickable(true);
		ImageView bt_CartPopu_detail = (ImageView) findViewById(R.id.bt_CartPopu_detail);
		bt_CartPopu_detail.setVisibility(View.GONE);
		bt_showCartPopu_detail.setVisibility(View.VISIBLE);
		// US symbols make the decimal separator a dot, so Double.parseDouble can read the
		// formatted text back. For example, 12.34 formats as "12.3" and is shown as "共 ¥12.3".
		DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
		String sql = "select * from tb_cart where phone=?";

		sum_price = CacheDb.countSumPrice(this, sql, new String[] { MyApplication.getSharePrefsData("phone") });
		double df_price = Double.parseDouble(df.format(sum_price));
		tv_show_count.setVisibility(View.VISIBLE);
		tv_show_count.setText("" + buyNum);
		tv_show_sum_price.setText("共 ¥" + df_price);
	}

	private void showCartPopu() {
		// The popup is created once and reused. Each open reloads its rows from the database
		// before showing.
		if (cartPopWin == null) {
			cartPopWin = new CartPopWin(ShelfDetailActivity.this, tv_cart_bg);
		}
		cartPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		cartPopWin.loadDbData();
		cartPopWin.showPopWin();
		cartPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// After the popup closes, the background mask is hidden and the list and cart bar
				// are redrawn from the database.
				tv_cart_bg.setVisibility(View.GONE);
				shelfAdapter.notifyDataSetChanged();
				setCartStauts();
			}
		});

	}

	// 执行动画
	public void setAnim(final View v, int[] startLocation) {
		// A new overlay is created and added to the decor view on every call, and removed once
		// its ball lands.
		anim_mask_layout = null;
		// The ball view is added to the new overlay first, then given margins equal to its start
		// position inside that overlay.
		anim_mask_layout = createAnimLayout();
		anim_mask_layout.addView(v);// 把动画小球添加到动画层
		View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
		int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
		tv_show_count.getLocationInWindow(endLocation);// 购物车数量角标的位置
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// The X move ends at one sixth of the screen width. With startX 600 on a 1080-wide screen,
		// endX is -600 + 180 = -420, so the ball lands at x=180. Y travels to the vertical
		// position of the count badge.
		int endX = 0 - startLocation[0] + screenWidth / 6;// 计算动画结束时的位置
		int endY = endLocation[1] - startLocation[1];
		// TranslateAnimation为在x轴和y轴上移动 public TranslateAnimation (int fromXType,
		// float fromXValue, int toXType, float toXValue, int fromYType, float
		// fromYValue, int toYType, float toYValue)
		// Type可以取3个值只能是如下（很无奈吧没有CENTER）
		// ABSOLUTE绝对位置
		// RELATIVE_TO_SELF相对于自己的移动
		// RELATIVE_TO_PARENT相对于父母的移动
		TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX,
				0, 0);
		translateAnimationX.setInterpolator(new LinearInterpolator());// 速度线性接口LinearInterpolator
		translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
		translateAnimationX.setFillAfter(true);

		TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0,
				0, endY);
		translateAnimationY.setInterpolator(new AccelerateInterpolator());//速度先慢后快的接口
		translateAnimationY.setRepeatCount(0);//动画重复次数
		translateAnimationX.setFillAfter(true);//动画结束时就保持现状

		// false lets each part keep its own interpolator. Linear X combined with accelerating Y
		// draws a falling curve. The duration of 500 ms set below applies to both parts.
		AnimationSet set = new AnimationSet(false);//各动画不共享插值器
		set.setFillAfter(false);
		set.addAnimation(translateAnimationY);//把动画加到set中同时执行
		set.addAnimation(translateAnimationX);//同上
		set.setDuration(500);// 执行时间
		view.startAnimation(set);//执行动画
		// 动画监听事件
		set.setAnimationListener(new Animation.AnimationListener() {
			// 动画的开始
			@Override
			public void onAnimationStart(Animation animation) {
				v.setVisibility(View.VISIBLE);
			}

			// 动画的结束
			@Override
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.GONE);
				// The cart bar is updated only when the ball lands, so the count changes in step
				// with the animation.
				setCartStauts();
				// 绘制完成后移除这次的动画层
				final View layer = (View) v.getParent();
				// The overlay is removed through post so it leaves the decor view after this
				// animation callback has returned.
				layer.post(new Runnable() {
					@Override
					public void run() {
						((ViewGroup) getWindow().getDecorView()).removeView(layer);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	/**
	 * 创建动画层
	 */
	private ViewGroup createAnimLayout() {
		// The overlay is a transparent LinearLayout matching the decor view, so margins on a child
		// place it at window coordinates.
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();//申请一个存放动画小球的容器对象（动画层），这个动画层覆盖在整个屏幕上
		LinearLayout animLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);//设置动画层的大小，现在是充满屏幕
		animLayout.setLayoutParams(lp);
		animLayout.setId(Integer.MAX_VALUE - 1);
		animLayout.setBackgroundResource(android.R.color.transparent);//设置动画层的背景颜色为透明色
		// Each call adds another layer; it stays until the end-of-animation callback removes it.
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 将需要执行动画的view 添加到动画层
	 */
	private View addViewToAnimLayout(ViewGroup vg, View view,
			int[] location) {
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		setCartStauts();
		// Quantities may have changed on another page, such as the shopping cart, so the cart bar
		// and rows are refreshed on return.
		shelfAdapter.notifyDataSetChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Loads the goods only on the first focus gain; later focus changes, such as closing the
		// popup, do not reset the paging.
		if (hasFocus && isFirst) {
			isFirst = false;
			getGoodsData();
			setCartStauts();
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
	int number=0;
		// Next page is the smaller of 20 and what remains. With 45 goods and count 20, 20 are
		// added (count 40); the next load adds 5 (count 45) and turns loading off.
		if(allList.size()-count>20){
			number=20;
		}else{
			number=allList.size()-count;
		}
		Log.i("test", count+"="+number);
		for (int i = count ; i < count+number; i++) {
			list2.add(allList.get(i));
		}
		shelfAdapter.notifyDataSetChanged();
		count+=number;
		Log.i("test", "count="+count);
		if (count>=allList.size()) {
			listView_goods.setPullLoadEnable(false);
		}
		onLoad();
	}
	private void onLoad() {

		// Ends the list's refresh and load-more indicators and stamps the current time on the
		// list.
		listView_goods.stopRefresh();
		listView_goods.stopLoadMore();
		listView_goods.setRefreshTime(GetTimeUtil.getTime());

	}
}
