/*
 * Collects feedback text, checks its length and posts it together with the stored hash. A code-200
 * reply shows a success dialog and closes the page one second later. A network error shows a
 * toast, while another code or unparsable JSON gives no on-screen response. On each start, the
 * soft keyboard is requested for the text field after 500 ms.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class FeekbackActivity extends BaseActivity {

	private EditText et_question_feekback;
	/**
	 * Created while the activity is constructed on the main thread, so the delayed finish posted
	 * through it runs on the UI thread.
	 */
	private Handler handler=new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, including a return from the background, so each return schedules
		// another keyboard request.
		showKeyboard();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_feekback);
		setTitleName();
		et_question_feekback=(EditText)findViewById(R.id.et_question_feekback);
	}

	private void setTitleName(){
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("意见反馈");
	}

	@Override
	public void initData() {

	}

	@Override
	public void addListener() {

	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.bt_feedback://完成
				// Length counts characters of the Editable, spaces included. Nine characters fail
				// the second check and ten pass.
				if(et_question_feekback.getText().length()==0){
					WarmHelper.showFailWarmDialog(FeekbackActivity.this, "请输入反馈意见");
				}else if(et_question_feekback.getText().length()<10){
					WarmHelper.showFailWarmDialog(FeekbackActivity.this, "反馈意见不能少于十个字符哦>..<");
				}else{
					feedbackSend();
				}
				break;
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}

	//请求接口发送意见反馈信息
	private void feedbackSend(){
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.shop.example/feedback/ajax_send", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				try{
					JSONObject jsonObject=new JSONObject(s);
					if(jsonObject.getInt("code")==200){
						WarmHelper.showSuccessDialog(FeekbackActivity.this,"提交成功");
						// The 1000 ms delay keeps the success dialog on screen before the page
						// closes.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								SwitchPageHelper.finishThisActivityOutRight(FeekbackActivity.this);
							}
						},1000);
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(FeekbackActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("hash", MyApplication.getSharePrefsData("hash"));
				// getParams is called when Volley builds the body, so the text is read from the
				// field at send time.
				map.put("feedback",et_question_feekback.getText().toString());
				return map;
			}
		};
		MyApplication.requestQueue.add(stringRequest);
	}

	//显示键盘
	private void showKeyboard(){
		// A Timer runs its task on its own background thread; the 500 ms delay gives the field
		// time to be laid out before showSoftInput is called.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_question_feekback, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 500);
	}
}
