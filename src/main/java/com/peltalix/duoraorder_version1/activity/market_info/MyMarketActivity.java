/*
 * Shows the store name and phone passed in the "marketName" and "marketPhone" extras and lets the
 * name be edited. saveName POSTs the new name together with the other store fields read from
 * shared preferences. On code 200 it writes the name to preferences, posts a ChangeNameMessage on
 * EventBus so listeners can refresh, and closes the page; any other code shows the server's
 * error_text. addListener registers nothing, so clicks reach onClick.
 */
package com.peltalix.duoraorder_version1.activity.market_info;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeNameMessage;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的超市：显示"我的"页面传来的店名(marketName)和打码的手机号(marketPhone)，店名可修改保存
 */
public class MyMarketActivity extends BaseActivity {

	private EditText et_name_market;
	private TextView tv_phone_market;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_market);
		setTitleName();
		et_name_market=(EditText)findViewById(R.id.et_name_market);
		tv_phone_market=(TextView)findViewById(R.id.tv_phone_market);
	}

	private void setTitleName(){
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("我的超市");
	}

	@Override
	public void initData() {
		// A missing extra gives null, which setText shows as empty text.
		et_name_market.setText(getIntent().getStringExtra("marketName"));
		tv_phone_market.setText(getIntent().getStringExtra("marketPhone"));
	}

	@Override
	public void addListener() {

	}

	//保存店名：用注册时写店铺资料的请求，其余资料取自登录和注册存下的值
	private void saveName(){
		// The text is not trimmed, so a name of only spaces passes the empty check and is sent as
		// typed.
		final String name=et_name_market.getText().toString();
		if(name.length()==0){
			WarmHelper.showFailWarmDialog(this,"请输入商店名称");
			return;
		}
		// Not cancelable, so the dialog stays until one of the two listeners below dismisses it.
		showNotCancelDialog("正在保存...");
		StringRequest request=new StringRequest(Request.Method.POST, "https://api.shop-order.example/setting/signup", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				dismissLoadingDialog();
				try{
					JSONObject object=new JSONObject(s);
					// If "code" is missing or not a number, getInt throws a JSONException that is
					// only logged, and the page stays open with no message.
					if(object.getInt("code")==200){
						// Preferences change only after the server accepts, so the stored name
						// matches what was saved.
						MyApplication.updataSharePrefsData("name",name);
						EventBus.getDefault().post(new ChangeNameMessage("修改店名"));
						SwitchPageHelper.finishThisActivityOutRight(MyMarketActivity.this);
					}else{
						Toast.makeText(MyMarketActivity.this,"出错了 "+object.getString("error_text"),Toast.LENGTH_LONG).show();
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				dismissLoadingDialog();
				Toast.makeText(MyMarketActivity.this,"网络异常",Toast.LENGTH_LONG).show();
			}
		}){
			// Fields other than name come from preferences; any key never stored is sent as an
			// empty string because getSharePrefsData falls back to "".
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("hash", MyApplication.getSharePrefsData("hash"));
				map.put("name", name);
				map.put("longitude", MyApplication.getSharePrefsData("longitude"));
				map.put("latitude", MyApplication.getSharePrefsData("latitude"));
				map.put("location", MyApplication.getSharePrefsData("location"));
				map.put("province", MyApplication.getSharePrefsData("province_id"));
				map.put("city", MyApplication.getSharePrefsData("city_id"));
				map.put("logo", MyApplication.getSharePrefsData("logo"));
				map.put("from", "s");
				return map;
			}
		};
		// Uses the shared queue built in MyApplication.onCreate; Volley delivers both listeners on
		// the main thread, so they can touch views.
		MyApplication.requestQueue.add(request);
	}

	/**
	 * Handles the back bar and the save button; other ids are ignored.
	 */
	public void onClick(View v){
		switch (v.getId()){
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
			case R.id.tv_save_market:
				saveName();
				break;
		}
	}
}
