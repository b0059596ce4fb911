/*
 * Shows the user's shelf as a list of categories, each holding its goods, and opens a category's
 * detail page on tap. On every resume it queues a POST for fresh data and at once fills the list
 * from the cached JSON. When the server replies with code 200, the reply is cached and replaces
 * the list. Both paths share the one list that backs the adapter, and both end in setPageState,
 * which picks the empty view or the list.
 */
package com.peltalix.duoraorder_version1.activity.shelf;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.ReplenishmentAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.MyListView;
import com.peltalix.duoraorder_version1.gson.Gson_shelf;
import com.peltalix.duoraorder_version1.helper.ACache;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 我的货架界面
 */
public class ShelfActivity extends BaseActivity {
	private ACache aCache;
	/**
	 * Set true each time cached data is loaded, and false once network data has replaced the list.
	 */
	private boolean isLocalData = true;// 当前是否是显示本地缓存数据
	private MyListView listview_Replenishment_order;// 分类商品listview
	private ReplenishmentAdapter adapter;
	/**
	 * Backing list of the adapter. It is cleared and refilled in place, so the adapter keeps the
	 * same reference.
	 */
	private List<Gson_shelf.Result> list;
	private LinearLayout layout_empty_shef;
	private TextView lines_shelf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_shelf);
		initTitleBar();
		findViewByID();
	}

	private void initTitleBar() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
		tv_title.setText("我的货架");
	}

	private void findViewByID() {
		listview_Replenishment_order = (MyListView) findViewById(R.id.listview_Replenishment_order);
		layout_empty_shef = (LinearLayout) findViewById(R.id.layout_empty_shef);
		lines_shelf = (TextView) findViewById(R.id.lines_shelf);
	}

	@Override
	public void initData() {
		aCache = ACache.get(this);
		initListView();
	}

	private void initListView() {
		list = new ArrayList<Gson_shelf.Result>();
		adapter = new ReplenishmentAdapter(this, list);
		listview_Replenishment_order.setAdapter(adapter);
	}

	@Override
	public void addListener() {
		listview_Replenishment_order
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bundle bundle = new Bundle();
						// Passes the category name as the detail page title, and its goods as a
						// JSON array that the detail page wraps back into an object.
						bundle.putString("category", list.get(position)
								.getName());
						String json = GsonHelper.object2Json(list
								.get(position).getGoods());
						bundle.putString("json_goods", json);
						// 跳转
						SwitchPageHelper.startOtherActivityInRight(
								ShelfActivity.this, ShelfDetailActivity.class,
								bundle);
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// 加载最新数据
		loadNetShlefData();
		// 先加载本地缓存数据
		loadLocalShelfData();
	}

	/*
	 * 请求最新货架数据
	 */
	private void loadNetShlefData() {
		// 开启请求最新数据
		StringRequest stringRequest = new StringRequest(Method.POST, "https://api.order-service.example/shelf",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String json) {
						Log.i("test", "仓库=" + json);
						Gson_shelf gsonShelf = GsonHelper.json2Object(json,
								Gson_shelf.class);
						// A body that does not parse gives null and, as on the cached path, is
						// ignored.
						if (gsonShelf != null && gsonShelf.getCode() == 200) {
							// 缓存最新货架数据
							aCache.put(BaseConfig.SHELF_GOODS_DATA, json);
							list.clear();
							if (isLocalData) {
								list.clear();
							}
							isLocalData = false;
							// The cached copy was stored before this step, so the next resume
							// starts from this reply even if that request fails.
							list.addAll(gsonShelf.getResult());
							adapter.notifyDataSetChanged();
							// 设置界面状态
							setPageState();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}

				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The POST sends the stored "hash" preference as a form parameter.
				Map<String, String> map = new HashMap<String, String>();
				map.put("hash",
						MyApplication.getSharePrefsData("hash"));
				return map;
			}
		};
		MyApplication.requestQueue.add(stringRequest);
	}

	private void setPageState() {
		// With no entries, the list and its divider line are hidden and the empty-shelf layout is
		// shown instead.
		if (list.size() < 1) {
			layout_empty_shef.setVisibility(View.VISIBLE);
			listview_Replenishment_order.setVisibility(View.GONE);
			lines_shelf.setVisibility(View.GONE);
		} else {
			layout_empty_shef.setVisibility(View.GONE);
			listview_Replenishment_order.setVisibility(View.VISIBLE);
			lines_shelf.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 加载本地缓存数据
	 */
	private void loadLocalShelfData() {
		isLocalData = true;
		String localShelfData = aCache.getAsString(BaseConfig.SHELF_GOODS_DATA);
		// Nothing is shown from the cache if it is null, empty, unparsable or holds a non-200
		// code; the list keeps its current contents.
		if (localShelfData != null && localShelfData.length() > 0) {
			Gson_shelf gsonShelf = GsonHelper.json2Object(localShelfData,
					Gson_shelf.class);
			if (gsonShelf != null && gsonShelf.getCode() == 200) {

				list.clear();
				list.addAll(gsonShelf.getResult());
				adapter.notifyDataSetChanged();

				setPageState();
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_title:
			SwitchPageHelper.finishThisActivityOutRight(this);
			break;

		default:
			break;
		}
	}
}
