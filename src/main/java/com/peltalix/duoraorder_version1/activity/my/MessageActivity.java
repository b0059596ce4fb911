/*
 * Loads the user's notifications into a pull-to-refresh list and shows an empty-state layout when
 * none come back. A non-cancelable loading dialog opened in initView is closed through the
 * handler's DISMISS message. Each code-200 reply replaces the list contents and posts a
 * MessageEvent. A pull reloads after one second. Pressing back cancels requests tagged
 * loadMessage.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.MessageAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.MessageEvent;
import com.peltalix.duoraorder_version1.gson.Gson_Message;
import com.peltalix.duoraorder_version1.helper.GetTimeUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView xListView;
	private List<Gson_Message.Result> list;
	private MessageAdapter messageAdapter;
	private LinearLayout layout_empty_message;

	/**
	 * The only message code the handler acts on; any other what value falls through to default.
	 */
	final public static int DISMISS = 0;
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg==null){
				return;
			}
			switch (msg.what) {
				case DISMISS:
					dismissLoadingDialog();
					break;
				default:
					break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_message);
		// The dialog cannot be cancelled and is hidden after a reply or a network error; only bad
		// JSON leaves it showing.
		showNotCancelDialog("数据加载中...");
		setTitleName();
		findViewByID();
		initXListView();
	}

	private void findViewByID(){
		xListView=(XListView)findViewById(R.id.xlistview_show_message);
		layout_empty_message=(LinearLayout)findViewById(R.id.layout_empty_message);
	}

	private void initXListView(){
		// Load-more is disabled, which is why onLoadMore has an empty body.
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		list=new ArrayList<>();
		messageAdapter=new MessageAdapter(this,list);
		xListView.setAdapter(messageAdapter);
	}

	//加载网络信息列表
	private void loadNetMessage(){
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.shop.example/notification", new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try{
							JSONObject jsonObject=new JSONObject(response);
							if(jsonObject.getInt("code")==200){
								Gson_Message gson_Message= GsonHelper.json2Object(response,Gson_Message.class);
								// Clearing before addAll makes each refresh replace the list
								// instead of appending: five old items and three new ones leave
								// three.
								list.clear();
								list.addAll(gson_Message.getResult());
								messageAdapter.notifyDataSetChanged();
								EventBus.getDefault().post(new MessageEvent("isClick"));
								onLoad();
								sendDismissMesage();
								// Visibility is updated only on code 200, so an error reply keeps
								// the previous list or empty state.
								setPageState();
							}else{
								onLoad();
								sendDismissMesage();
								Toast.makeText(MessageActivity.this,jsonObject.optString("error_text"),Toast.LENGTH_LONG).show();
							}
						}catch (JSONException e){
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						onLoad();
						sendDismissMesage();
						Toast.makeText(MessageActivity.this,"网络不佳",Toast.LENGTH_LONG).show();
					}
				}){
					@Override
					protected Map<String, String> getParams() throws AuthFailureError {
						return setParams();
					}
				};
				// The tag is what onBackPressed cancels through cancelAll.
				stringRequest.setTag("loadMessage");
				MyApplication.requestQueue.add(stringRequest);
	}

	//dismiss Message
	private void sendDismissMesage(){
		// Dismissing goes through the handler's queue, so the dialog closes after the current
		// callback returns.
		Message msg=new Message();
		msg.what=DISMISS;
		handler.sendMessage(msg);
	}

	//设置页面状态
	private void setPageState(){
		// Swaps the list for the empty layout when the reply held no notifications, and back again
		// once some arrive.
		if(list.size()==0){
			layout_empty_message.setVisibility(View.VISIBLE);
			xListView.setVisibility(View.GONE);
		}else{
			layout_empty_message.setVisibility(View.GONE);
			xListView.setVisibility(View.VISIBLE);
		}
	}

	private Map<String,String> setParams(){
				Map<String,String> map=new HashMap<>();
				map.put("hash", MyApplication.getSharePrefsData("hash"));
				return map;
	}
	private void setTitleName(){
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("消息");
	}

	@Override
	public void initData() {
		loadNetMessage();
	}

	@Override
	public void addListener() {
		xListView.setXListViewListener(this);
	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}

	@Override
	public void onRefresh() {
		// The request is sent 1000 ms after the pull. onLoad stops the refresh header once a reply
		// or network error arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//加载网络信息
				loadNetMessage();
			}
		},1000);
	}

	@Override
	public void onLoadMore() {

	}

	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Stamps the header with the time of this reply, whether the load succeeded or not.
		xListView.setRefreshTime(GetTimeUtil.getTime());
	}

	@Override
	public void onBackPressed() {
		// After super finishes the activity, cancelling the tagged requests keeps Volley from
		// delivering their callbacks.
		super.onBackPressed();
		if(MyApplication.requestQueue != null){
			MyApplication.requestQueue.cancelAll("loadMessage");
		}
	}
}
