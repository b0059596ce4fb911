/*
 * Fetches the user's vouchers with the stored hash and lists them, with a title-bar link to the
 * usage rules page. The loading dialog opened in initView is closed in two ways. setPageState
 * closes it on a code-200 reply or a JSON error. Other codes and network errors close it directly.
 * Each voucher object is copied field by field into a VouchersBean appended to the adapter's list.
 * initListView must run before any reply arrives, because the callbacks write into the list and
 * adapter it creates.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.VouchersAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.VouchersBean;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.MessageEvent;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVouchersActivity extends BaseActivity {

	private TextView tv_use_rule;
	private ListView myListView;
	private VouchersAdapter vouchersAdapter;
	private List<VouchersBean> list;
	private LinearLayout layout_empty;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_vouchers);
		showNotCancelDialog("数据加载中...");
		setTitleName();
		initListView();
	}

	//初始化listView
	private void initListView(){
		myListView=(ListView)findViewById(R.id.listView_voucher);
		layout_empty=(LinearLayout)findViewById(R.id.layout_empty);
		//动态加载数据，listView
		list=new ArrayList<>();
		vouchersAdapter=new VouchersAdapter(this,list);
		myListView.setAdapter(vouchersAdapter);
	}

	private void setTitleName(){
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("我的代金券");
		// The title bar's right-hand text view is reused as the rules link and made visible.
		// addListener attaches its click handler, so this lookup must come first.
		tv_use_rule=(TextView)findViewById(R.id.tv_right);
		tv_use_rule.setText("使用规则");
		tv_use_rule.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData() {
		loadVouchers();
	}

	//加载代金券list
	private void loadVouchers(){
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.shop.example/package", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				//数据返回成功的回调
				try{
					Log.i("test", "我的代金券=" + s);
					JSONObject jsonObject=new JSONObject(s);
					if(jsonObject.getInt("code")==200){
						// Posted once /package has marked the vouchers seen, so the dots reload
						// from the new count.
						EventBus.getDefault().post(new MessageEvent("isClick"));
						// optJSONObject and optJSONArray return null for a missing key, so a
						// code-200 reply without result or package adds nothing and shows the
						// empty layout.
						JSONObject resultjs=jsonObject.optJSONObject("result");
						if(resultjs!=null){
							JSONArray voucherArray=resultjs.optJSONArray("package");
							if(voucherArray!=null&&voucherArray.length()>0){
								// Entries are appended and list is never cleared; loadVouchers is
								// called only from initData, so the list starts empty.
								for(int i=0;i<voucherArray.length();i++){
									VouchersBean vouchersBean=new VouchersBean();
									// getString throws if a field is missing; the catch then shows
									// the entries read so far through setPageState.
									vouchersBean.setNum(voucherArray.getJSONObject(i).getString("amount"));//面值
									vouchersBean.setLimit(voucherArray.getJSONObject(i).getString("restriction"));//限制
									vouchersBean.setValidate_time(voucherArray.getJSONObject(i).getString("expire_time"));//过期时间
									vouchersBean.setState(voucherArray.getJSONObject(i).getString("state"));//状态
									vouchersBean.setDesc(voucherArray.getJSONObject(i).getString("desc"));//描述
									list.add(vouchersBean);
								}
								// Notified only when at least one voucher was read; an empty array
								// goes straight to setPageState.
								vouchersAdapter.notifyDataSetChanged();
							}
						}
						setPageState();
					}else{
						// setPageState is skipped here, so the list and empty layout keep their
						// visibility from the layout.
						dismissLoadingDialog();
						Toast.makeText(MyVouchersActivity.this,jsonObject.optString("error_text"),Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
					// If the reply is not JSON at all, nothing was added, and setPageState shows
					// the empty layout on the first load.
					vouchersAdapter.notifyDataSetChanged();
					setPageState();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissLoadingDialog();
				Toast.makeText(MyVouchersActivity.this,"网络异常",Toast.LENGTH_LONG).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("hash", MyApplication.getSharePrefsData("hash"));
				return map;
			}
		};
		MyApplication.requestQueue.add(stringRequest);
	}

	//设置页面加载状态
	private void setPageState(){
		// Closing the dialog here ties it to a code-200 reply; another code or a network error
		// closes it where it is handled.
		dismissLoadingDialog();
		if(list.size()==0){
			layout_empty.setVisibility(View.VISIBLE);
			myListView.setVisibility(View.GONE);
		}else{
			layout_empty.setVisibility(View.GONE);
			myListView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void addListener() {
		tv_use_rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwitchPageHelper.startOtherActivityInRight(MyVouchersActivity.this,HowUseVoucherActivity.class);
			}
		});
	}

	public void onClick(View v){
		// Only the title bar's back area is handled here; the rules link has its own listener from
		// addListener.
		switch (v.getId()){
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}
}
