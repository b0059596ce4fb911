/*
 * Shows the current user's shopping cart grouped by server-defined order groups and submits one
 * group at a time as an order. Loading starts in initData: setPageState counts the local tb_cart
 * rows for the stored phone and, if any exist, initOrderConfig fetches the group config, sorts the
 * cart rows into one CartBean per group in list_cart, and addOrderViews inflates one block per
 * group. setBottomState totals each block and enables its order button once the total reaches the
 * group's minimum; that button leads through a confirm dialog to sendOrder, which posts the goods
 * as JSON. CartAdapter instances report deletions and changes back through the handler, which
 * finds blocks by their view tag; list_cart and the children of layout_order_cart must stay in the
 * same order for those index lookups to work.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.market_info.UploadCardActivity;
import com.peltalix.duoraorder_version1.adapter.CartAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.CartBean;
import com.peltalix.duoraorder_version1.bean.ConfigOrderBean;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.customView.MyListView;
import com.peltalix.duoraorder_version1.customView.ReboundScrollView;
import com.peltalix.duoraorder_version1.customView.ZProgressHUD;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.Switch2OrderPage;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.ParamHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity {

	private ReboundScrollView layout_shopping_cart;
	/**
	 * Holds one inflated item_cart_layout per order group, each tagged with its group id; child
	 * index i must refer to the same group as list_cart index i.
	 */
	private LinearLayout layout_order_cart;

	/**
	 * The title bar's right button, which opens the clear-cart dialog; it is hidden with INVISIBLE
	 * rather than GONE when the cart is empty, so the title keeps its layout.
	 */
	private TextView tv_clear_cart;

	/**
	 * One single-entry map per displayed group, keyed by the group's cid as a string; rebuilt on
	 * each config load and trimmed in step with layout_order_cart on DELETE.
	 */
	private List<Map<String, CartBean>> list_cart;
	/**
	 * Order groups parsed from the config response; lookups treat a group's cid as its position
	 * plus one, so cid 3 reads list.get(2).
	 */
	private List<ConfigOrderBean> list;
	/**
	 * Filled by initListCartGoods with every cart row, each keeping its own parent_id.
	 */
	private List<GoodsBean> list_goods_cart;// 购物车数据
	/**
	 * Goods of the group whose order button was clicked last; sendOrder2Server sends nothing while
	 * it is null or empty.
	 */
	private List<GoodsBean> orderlist;
	/**
	 * Message codes for handler; DELETE and CHANGED carry the group tag in msg.obj, which is
	 * matched against the block views' tags.
	 */
	public static final int DELETE = 0; // 删除
	public static final int CHANGED = 1; // 改变
	public static final int MISS = 2; // 关闭加载框

	private LinearLayout layout_empty_view;
	/**
	 * Initial socket timeout for the order POST, given to Volley's DefaultRetryPolicy together
	 * with the default retry count and backoff multiplier.
	 */
	private static final int MY_SOCKET_TIMEOUT_MS = 20000;

	@Override
	public void initView() {
		// The content view must be set before initAddressView and the findViewById calls below,
		// since they all look up views in activity_shopping_cart.
		setContentView(R.layout.activity_shopping_cart);
		initAddressView();
		layout_order_cart = (LinearLayout) findViewById(R.id.layout_order_cart);
		layout_empty_view = (LinearLayout) findViewById(R.id.layout_empty_cart);
		layout_shopping_cart = (ReboundScrollView) findViewById(R.id.layout_shopping_cart);

		tv_clear_cart = (TextView) findViewById(R.id.button_right);

	}

	/**
	 * 初始化地址信息
	 */
	private void initAddressView() {
		// Fills the name, phone and address fields from shared preferences; the same phone value
		// also keys every tb_cart query in this class.
		TextView tv_name_order = (TextView) findViewById(R.id.tv_name_order);
		tv_name_order.setText(MyApplication.getSharePrefsData("name"));

		TextView tv_phone_sure = (TextView) findViewById(R.id.tv_phone_sure);
		tv_phone_sure.setText(MyApplication.getSharePrefsData("phone"));

		TextView tv_address_sure = (TextView) findViewById(R.id.tv_address_sure);
		tv_address_sure.setText(MyApplication.getSharePrefsData("location"));
	}

	/**
	 * Created without an explicit Looper, so it binds to the thread that constructs the activity
	 * and runs its messages there, where views may be changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Object tag = msg.obj;
			switch (msg.what) {
			case DELETE:
				// 删除
				for (int i = 0; i < layout_order_cart.getChildCount(); i++) {

					if (layout_order_cart.getChildAt(i).getTag()
							.equals(tag)) {
						layout_order_cart.removeViewAt(i);
						list_cart.remove(i);
					}
				}
				// Once at most one child remains, setSate recounts the local cart to choose
				// between the cart and the empty view; it does not reload the config.
				if (layout_order_cart.getChildCount() <= 1) {
					setSate();
				}

				break;
			case CHANGED:
				// 改变
				for (int i = 0; i < layout_order_cart.getChildCount(); i++) {

					// Recomputes the total and order button of the block whose tag matches.
					if (layout_order_cart.getChildAt(i).getTag().equals(tag)) {
						View view = layout_order_cart.getChildAt(i);
						setBottomState(view, i, tag);
					}
				}

				break;
			case MISS:
				// 初次加载数据
				dismissLoadingDialog();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * 设置底部状态
	 * 
	 * @param view
	 * @param tag
	 */
	private void setBottomState(final View view, final int i, final Object tag) {
		TextView tv_gt_cart = (TextView) view.findViewById(R.id.tv_gt_cart);
		final TextView tv_sum_price = (TextView) view
				.findViewById(R.id.tv_sum_price_cart);
		final TextView et_note_cart = (TextView) view
				.findViewById(R.id.et_note_cart);

		// One decimal place for totals and shortfall, e.g. 85.5.
		DecimalFormat df = new DecimalFormat("0.0");
		double sum_price = 0;
		
		// Maps the group tag back to its config entry by the cid-minus-one rule, so tag "2" reads
		// list.get(1); a non-numeric tag throws NumberFormatException.
		int witch=Integer.parseInt(tag.toString())-1;
		// Adds up the local price total for each category listed in the group's cate; the check
		// inside only passes when the tag is the String form of the group's cid, otherwise the
		// total stays 0.
		for (int j = 0; j < list.get(witch).getCate().size(); j++) {
			
				Log.i("test", "tag==" + tag + "cate==" + list.get(witch).getCate().get(j));
				if(tag.equals(list.get(witch).getCid()+"")){
				sum_price = sum_price + CacheDb
						.countSumPrice(
								this,
								"select * from tb_cart where parent_id=? and phone=?",
								new String[] {
										list.get(witch)
												.getCate().get(j)
												.toString(),
										MyApplication
												.getSharePrefsData("phone") });
			}
		}
		tv_sum_price.setText("共 ¥" + df.format(sum_price));
		// Skips the button setup when list_cart holds no entry for this tag at index i; the total
		// text above is still updated.
		if (list_cart.get(i)!=null&&list_cart.get(i).get(tag)!=null) {
			// Shortfall against the group's minimum: with gt 100 and a total of 85.5 it is 14.5,
			// so the button turns grey, unclickable and reads 差14.5元; at 0 or below it turns red
			// and becomes the order button.
			double send_price = list_cart.get(i).get(tag).getGt() - sum_price;
			if (send_price > 0) {
				tv_gt_cart
						.setBackgroundResource(R.drawable.shape_button_grey);
				tv_gt_cart.setClickable(false);
				String price = df.format(send_price);
				tv_gt_cart.setText("差" + price + "元");
			} else {
				tv_gt_cart.setBackgroundResource(R.drawable.shape_button_red);
				tv_gt_cart.setClickable(true);
				tv_gt_cart.setText("立即下单");
				Log.i("test",
						"ccid=="
								+ list_cart.get(i)
										.get(tag)
										.getParent_id());
				// The listener reads list_cart when clicked, so it submits the goods present at
				// that moment rather than those at setup.
				tv_gt_cart.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 分组的当前位置：之前的分组删除后，i 已不再对应 list_cart
						int i = layout_order_cart.indexOfChild(view);
						// 点击立即下单，进行弹框提示
						Log.i("test", "点击ID=="
								+ list_cart.get(i)
										.get(tag)
										.getParent_id());
						if (list_cart.get(i) != null
								&& list_cart
										.get(i)
										.get(tag) != null) {
							// Keeps the group's goods for sendOrder2Server, which is reached only
							// after the confirm dialog.
							orderlist = list_cart
									.get(i)
									.get(tag)
									.getGoodsBeanList();

						}
						// Passes the note typed in the block and the group id; the id is later
						// handed to CacheDb.deleteOrdeByID after a successful order.
						showSendDialog(et_note_cart.getText().toString(),
								list_cart.get(i).get(tag)
										.getParent_id());

					}
				});
			}
		}
		// The handler finds blocks by this tag; each block passes through here from addOrderViews,
		// so each gets its group id as tag.
		view.setTag(tag);

	}

	/**
	 * 提交订单
	 */
	private void showSendDialog(final String note, final String cid) {
		// Reuses the make_phone_dialog layout as a yes/no prompt; only the confirm button goes on
		// to sendOrder2Server, cancel just closes it.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.make_phone_dialog, null);
		TextView tv_telnum = (TextView) view.findViewById(R.id.tv_number);
		TextView title = (TextView) view.findViewById(R.id.tv_makecall_dialog);
		title.setText("确认下单");
		tv_telnum.setText("您是否确认下单!");
		final MyDialog builder = new MyDialog(this, view, R.style.dialog);
		builder.show();

		TextView tv_concel = (TextView) view.findViewById(R.id.bt_concel_dialog);
		TextView tv_sure = (TextView) view.findViewById(R.id.bt_sure_dialog);
		tv_concel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				sendOrder2Server(note, cid);
			}
		});

	}

	/**
	 * Progress overlay for order submission; created anew for each submission and closed by
	 * dismisszProgressDialog on every response path.
	 */
	private ZProgressHUD zProgressHUD;

	/**
	 * 下单(提交数据到服务器)
	 */
	private void sendOrder2Server(final String note, final String cid) {
		// Nothing is sent and no overlay is shown when no goods were captured.
		if (orderlist != null && orderlist.size() > 0) {
			// The serialised goods become the orders form field built in setParams.
			final String order_json = ParamHelper.getOrderJSON(orderlist);
			Log.i("test", "订单数据==" + order_json);
			zProgressHUD = new ZProgressHUD(this, 2);

			WarmHelper.showLoadDialog(zProgressHUD, "正在提交订单,请稍等...");
			sendOrder(order_json, note, cid);
		}
	}

	private void sendOrder(final String order_json, final String note,
			final String cid) {
		// Volley runs both listeners on the main thread; because this is a POST, the body is
		// form-encoded from getParams below.
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				"https://api.shop-order.example/order/ajax_send", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						try {
							JSONObject jsonObject = new JSONObject(response);
							// Code 200 ends the flow: close the overlay, clear the saved note,
							// pass the group id to CacheDb.deleteOrdeByID, open MainActivity and
							// post a Switch2OrderPage event.
							if (jsonObject.getInt("code") == 200) {
								// 显示下单成功提示
								dismisszProgressDialog();
								Toast.makeText(ShoppingCartActivity.this,
										"下单成功", Toast.LENGTH_LONG).show();

								// 删除备注
								MyApplication.updataSharePrefsData("note",
										null);
								CacheDb.deleteOrdeByID(
										ShoppingCartActivity.this, cid);
								// 跳转页面
								SwitchPageHelper.startOtherActivityInRight(
										ShoppingCartActivity.this,
										MainActivity.class);
								EventBus.getDefault().post(
										new Switch2OrderPage("switch2order", 2));

							}
							// 未认证，进行验证
							if (jsonObject.getInt("code") == 601) {
								SwitchPageHelper.startOtherActivityInRight(
										ShoppingCartActivity.this,
										UploadCardActivity.class);
								dismisszProgressDialog();
								Toast.makeText(ShoppingCartActivity.this,
										jsonObject.optString("error_text"),
										Toast.LENGTH_LONG).show();
							}
							// Any other code only closes the overlay and shows error_text; the
							// three checks do not overlap, so exactly one branch runs.
							if (jsonObject.getInt("code") != 200 && jsonObject.getInt("code") != 601) {
								dismisszProgressDialog();
								Toast.makeText(ShoppingCartActivity.this,
										jsonObject.optString("error_text"),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							// A malformed body closes the overlay without any message.
							e.printStackTrace();
							dismisszProgressDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Covers network and HTTP failures, including a timeout after the retries
						// run out.
						dismisszProgressDialog();
						Toast.makeText(ShoppingCartActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return setParams(order_json, note);
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				MY_SOCKET_TIMEOUT_MS,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		MyApplication.requestQueue.add(stringRequest);
	}

	/**
	 * Builds the POST form from the hash in shared preferences, the orders JSON and the note.
	 */
	private Map<String, String> setParams(String order_json, String note) {
		Map<String, String> map = new HashMap<String, String>();

		map.put("hash", MyApplication.getSharePrefsData("hash"));
		map.put("orders", order_json);
		map.put("note", note);

		return map;
	}

	/**
	 * 停止对话框
	 */
	private void dismisszProgressDialog() {
			// Null when no submission has started yet.
			if (zProgressHUD != null) {
				zProgressHUD.dismiss();
			}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// The lists are created before setPageState, because initOrderConfig's response clears and
		// fills them.
		initVariables();
		setPageState();
	}

	private void initVariables() {
		list_cart = new ArrayList<Map<String, CartBean>>();
		list = new ArrayList<ConfigOrderBean>();
		list_goods_cart = new ArrayList<GoodsBean>();
	}

	private void setPageState() {
		// sum(num) counts units, not rows, for the current phone; two rows with num 3 and 1 give
		// 4. Any positive count shows the cart and starts the config load.
		int buyNum = CacheDb
				.queryAllNum(
						this,
						"select sum(num) from tb_cart where phone=?",
						new String[] { MyApplication
								.getSharePrefsData("phone") });
		Log.i("test", "购物车数据" + buyNum);
		if (buyNum >= 1) {
			layout_empty_view.setVisibility(View.GONE);
			layout_shopping_cart.setVisibility(View.VISIBLE);
			tv_clear_cart.setVisibility(View.VISIBLE);
			initOrderConfig();
		} else {
			layout_empty_view.setVisibility(View.VISIBLE);
			layout_shopping_cart.setVisibility(View.GONE);
			tv_clear_cart.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same count and visibility switch as setPageState, but without reloading the config; used
	 * after a group is deleted.
	 */
	private void setSate() {
		int buyNum = CacheDb
				.queryAllNum(
						this,
						"select sum(num) from tb_cart where phone=?",
						new String[] { MyApplication
								.getSharePrefsData("phone") });
		if (buyNum >= 1) {
			layout_empty_view.setVisibility(View.GONE);
			layout_shopping_cart.setVisibility(View.VISIBLE);
			tv_clear_cart.setVisibility(View.VISIBLE);
		} else {
			layout_empty_view.setVisibility(View.VISIBLE);
			layout_shopping_cart.setVisibility(View.GONE);
			tv_clear_cart.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始化配置表
	 */
	private void initOrderConfig() {
		// Opens a loading dialog that the MISS message or one of the error paths closes.
		showNotCancelDialog("加载数据");
		String order_config = "https://api.shop-order.example/app/order_config";
		// POST with a null JSON body; the response is read for code and a result array of groups.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, order_config, (JSONObject) null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						ConfigOrderBean configOrderBean = null;
						try {
							int code = response.getInt("code");
							if (code == 200) {
								// Both lists are cleared before refilling so a repeated load does
								// not duplicate groups.
								list_cart.clear();
								list.clear();
								// 发送更新信息
								sendDialogMissage();

								// Each result element becomes a ConfigOrderBean via Gson, kept in
								// server order.
								JSONArray jArray = response
										.getJSONArray("result");
								for (int i = 0; i < jArray.length(); i++) {
									configOrderBean = GsonHelper.json2Object(
											jArray.getJSONObject(i).toString(),
											ConfigOrderBean.class);
									list.add(configOrderBean);
								}
								// Every cart row for the current phone; each row's parent_id is
								// compared with the groups' cate entries.
								List<Map<String, Object>> cartList = CacheDb
										.queryAllData(
												ShoppingCartActivity.this,
												"select * from tb_cart where phone=?",
												new String[] { MyApplication
														.getSharePrefsData("phone") });
								// 初始化购物车数据
								initListCartGoods(cartList);
								// Collects the cid of each group whose cate contains some row's
								// parent_id; the set drops duplicates. With groups {cid 1, cate
								// [5, 6]} and {cid 2, cate [7]} and rows with parent_id 5, 6 and
								// 7, the set is {1, 2}. A null cartList leaves it empty, so no
								// blocks are built.
								HashSet<Integer> cid = new HashSet<Integer>();
								if (cartList != null) {
									for (int i = 0; i < list.size(); i++) {
										for (int j = 0; j < cartList.size(); j++) {

											for (int k = 0; k < list.get(i)
													.getCate().size(); k++) {
												if (cartList
														.get(j)
														.get("parent_id")
														.equals(list
																.get(i)
																.getCate()
																.get(k)
																.toString())) {
													cid.add(list.get(i)
															.getCid());

												}
											}
										}
									}
								}
								// Blocks are built in the set's iteration order, which need not
								// match the config order; list_cart and the views share that
								// order.
								Iterator<Integer> iterator = cid.iterator();
								while (iterator.hasNext()) {
									String key = iterator.next() + "";
									int index = Integer.parseInt(key) - 1;
									double sum_price = 0;

									Map<String, CartBean> map = new HashMap<String, CartBean>();
									CartBean cartBean = new CartBean();
									List<GoodsBean> list_goods = new ArrayList<GoodsBean>();
									// Copies each cart row that falls in this group into a
									// GoodsBean; parent_id is set to the group cid, not the row's
									// category, and addOrderViews later reads it as the block tag.
									for (int i = 0; i < cartList.size(); i++) {
										for (int k = 0; k < list.get(index)
												.getCate().size(); k++) {
											if (cartList
													.get(i)
													.get("parent_id")
													.equals(list
															.get(index)
															.getCate().get(k)
															.toString())) {
												GoodsBean goodsBean = new GoodsBean();
												goodsBean.setId(cartList
														.get(i).get("id")
														.toString());
												goodsBean.setName(cartList
														.get(i).get("name")
														.toString());
												goodsBean.setNum(Integer
														.parseInt(cartList
																.get(i)
																.get("num")
																.toString()));
												goodsBean.setCode(cartList
														.get(i).get("code")
														.toString());
												goodsBean.setUnit(cartList
														.get(i).get("unit")
														.toString());
												goodsBean
														.setBarcode(cartList
																.get(i)
																.get("barcode")
																.toString());
												goodsBean.setBoxin(cartList
														.get(i).get("boxin")
														.toString());
												goodsBean.setLogo(cartList
														.get(i).get("logo")
														.toString());
												goodsBean
														.setSpecify(cartList
																.get(i)
																.get("specify")
																.toString());
												goodsBean.setPrice(cartList
														.get(i).get("price")
														.toString());
												goodsBean.setParent_id(list
														.get(index).getCid()
														+ "");
												goodsBean.setCcid(cartList
														.get(i).get("ccid")
														.toString());
												goodsBean.setPhone(cartList
														.get(i).get("phone")
														.toString());
												// batch is cast instead of converted with toString,
												// so a null batch stays null, while the other
												// columns must be non-null.
												goodsBean.setBatch((String) cartList
														.get(i).get("batch"));

												list_goods.add(goodsBean);
											}
										}

									}
									cartBean.setGoodsBeanList(list_goods);
									// The stored total queries tb_cart with the group key as
									// parent_id; the displayed total is computed separately per
									// category in setBottomState.
									sum_price = CacheDb
											.countSumPrice(
													ShoppingCartActivity.this,
													"select * from tb_cart where parent_id=? and phone=?",
													new String[] {
															key,
															MyApplication
																	.getSharePrefsData("phone") });
									cartBean.setGt(list.get(index).getGt());
									cartBean.setSum_price(sum_price);
									cartBean.setName(list.get(index).getName());
									cartBean.setParent_id(list.get(index)
											.getCid()
											+ "");
									// Each map holds only this group's key and is appended in the
									// order addOrderViews will add blocks.
									map.put(key, cartBean);
									list_cart.add(map);

								}

								// Blocks are built only after list_cart is complete.
								addOrderViews(list_cart);

							} else {
								// A non-200 code closes the loading dialog and shows the server's
								// error_text.
								dismissLoadingDialog();
								WarmHelper
										.showFailWarmDialog(
												ShoppingCartActivity.this,
												response.optString("error_text"));
							}
						} catch (JSONException e) {
							// A parse failure closes the dialog without a message.
							e.printStackTrace();
							dismissLoadingDialog();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						Toast.makeText(ShoppingCartActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				});
		MyApplication.requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Flat copy of all cart rows, keeping each row's own parent_id instead of the group cid; input
	 * that CommonHelper.isEmpty reports as empty leaves the list cleared.
	 */
	private void initListCartGoods(List<Map<String, Object>> cartList) {
		list_goods_cart.clear();
		if (!CommonHelper.isEmpty(cartList)) {
			for (int i = 0; i < cartList.size(); i++) {
				GoodsBean goodsBean = new GoodsBean();
				goodsBean.setId(cartList.get(i).get("id").toString());
				goodsBean.setName(cartList.get(i).get("name").toString());
				goodsBean.setNum(Integer.parseInt(cartList.get(i).get("num")
						.toString()));
				goodsBean.setCode(cartList.get(i).get("code").toString());
				goodsBean.setUnit(cartList.get(i).get("unit").toString());
				goodsBean.setBarcode(cartList.get(i).get("barcode")
						.toString());
				goodsBean.setBoxin(cartList.get(i).get("boxin").toString());
				goodsBean.setLogo(cartList.get(i).get("logo").toString());
				goodsBean.setSpecify(cartList.get(i).get("specify")
						.toString());
				goodsBean.setPrice(cartList.get(i).get("price").toString());

				goodsBean.setParent_id(cartList.get(i).get("parent_id")
						.toString());
				goodsBean.setCcid(cartList.get(i).get("ccid").toString());
				goodsBean.setPhone(cartList.get(i).get("phone").toString());

				goodsBean.setBatch((String) cartList.get(i).get("batch"));
				list_goods_cart.add(goodsBean);
			}
		}
	}

	/**
	 * 发送更新消息
	 */
	private void sendDialogMissage() {

		// Routes the dialog dismissal through handler, so it runs after the current response
		// callback returns.
		Message message = new Message();
		message.what = MISS;
		handler.sendMessage(message);

	}

	/**
	 * 初始化订单视图
	 * 
	 * @param list
	 */
	private void addOrderViews(List<Map<String, CartBean>> list) {
		// Adds blocks in list order, so block index i and list_cart index i refer to the same
		// group.
		for (int i = 0; i < list.size(); i++) {
			View layout_s = getLayoutInflater().inflate(
					R.layout.item_cart_layout, null);
			MyListView myListView_goods = (MyListView) layout_s
					.findViewById(R.id.myListView_goods);
			TextView tv_kind_cart = (TextView) layout_s
					.findViewById(R.id.tv_kind_cart);
			TextView tv_sendPrice_cart = (TextView) layout_s
					.findViewById(R.id.tv_sendPrice_cart);
			Map<String, CartBean> mapkey = list.get(i);
			List<GoodsBean> list_goods = new ArrayList<GoodsBean>();
			String tag = "";
			// Each map has one key, so this loop runs once per block and sets tag to that key.
			for (String key : mapkey.keySet()) {
				tv_kind_cart.setText(mapkey.get(key).getName() + "  ");
				tv_sendPrice_cart.setText(mapkey.get(key).getGt() + "元起送");
				// The tag is the first goods item's parent_id, which initOrderConfig set to the
				// group cid; the list is not empty because a group is built only when a cart row
				// matched it.
				setBottomState(layout_s, i, mapkey.get(key).getGoodsBeanList()
						.get(0).getParent_id());
				list_goods = mapkey.get(key).getGoodsBeanList();
				tag = key;
				Log.i("test", "tag=" + tag);
			}
			// The adapter gets handler and the group tag so it can report DELETE and CHANGED for
			// this block.
			CartAdapter adapter = new CartAdapter(this, list_goods, handler, tag
					);
			myListView_goods.setAdapter(adapter);

			layout_order_cart.addView(layout_s);
		}

	}

	@Override
	public void addListener() {

	}

	/**
	 * Title bar clicks: back closes the screen, the right button asks before clearing the cart.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_title:
			finish();
			break;
		case R.id.button_right:
			showClearDialog();
			break;

		default:
			break;
		}
	}

	/**
	 * 显示清空对话框,清空购物车
	 */
	private void showClearDialog() {

		// Same yes/no dialog layout as showSendDialog.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.make_phone_dialog, null);
		TextView tv_telnum = (TextView) view.findViewById(R.id.tv_number);
		TextView title = (TextView) view.findViewById(R.id.tv_makecall_dialog);
		title.setText("清空购物车");
		tv_telnum.setText("您是否确认清空购物车!");
		final MyDialog builder = new MyDialog(this, view, R.style.dialog);
		builder.show();

		TextView tv_concel = (TextView) view.findViewById(R.id.bt_concel_dialog);
		TextView tv_sure = (TextView) view.findViewById(R.id.bt_sure_dialog);
		tv_concel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				// Calls CacheDb.deleteAllOrder, then setPageState recounts; with a count of zero
				// it shows the empty view and hides the clear button.
				CacheDb.deleteAllOrder(ShoppingCartActivity.this);
				setPageState();

			}
		});

	}

}
