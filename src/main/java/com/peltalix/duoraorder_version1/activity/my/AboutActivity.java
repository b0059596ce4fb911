/*
 * Shows the app version and routes taps on the about screen to the FAQ page, the feedback page, a
 * logout confirmation dialog or back. Confirming logout queues a logout request carrying the
 * stored hash and register id. Without waiting for the reply, it then opens the phone verification
 * screen, resets two preference values, finishes this activity and posts an ExitMessage on
 * EventBus. initData writes into the TextView that initView looks up, so initView must run first.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.login.VerificationPhoneActivity;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ExitMessage;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends BaseActivity {

	private TextView tv_version_about;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_about);
		tv_version_about=(TextView)findViewById(R.id.tv_version_about);
	}

	@Override
	public void initData() {
		String APP_BASE_URL = "https://api.shop.example/";
		// Shows a test-build label only when the base URL contains "apitest"; otherwise the
		// version name gets a V prefix, so version name 1.2 shows as V1.2.
		if(APP_BASE_URL.contains("apitest")){
			tv_version_about.setText("测试版本:"+ CommonHelper.getAppVersionName(this));
		}else{
			tv_version_about.setText("V"+ CommonHelper.getAppVersionName(this));
		}
	}

	@Override
	public void addListener() {

	}

	public void onClick(View v){
		// Dispatches on the tapped view's id; any id not listed is ignored.
		switch (v.getId()){
			case R.id.layout_question_about://常见问题
				SwitchPageHelper.startOtherActivityInRight(this, QuestionActivity.class);
				break;
			case R.id.layout_feedback_about://意见反馈
				SwitchPageHelper.startOtherActivityInRight(this, FeekbackActivity.class);
				break;
			case R.id.bt_exit_about://退出账号
				showExitDialog(AboutActivity.this);
				break;
			case R.id.layout_back_title://返回
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}

	//退出账号，修改首选项数据
	private void changedPreference(){
		// Stores null for register_id, which is why exitLogin captures the id in a final local
		// before calling exit.
		MyApplication.updataSharePrefsData("guide_activity", "true");
		MyApplication.updataSharePrefsData("register_id", null);
	}

	//退出账号确认dialog
	public void showExitDialog(final Context context){
		// Reuses the phone-call dialog layout, overwriting its title and number text with the
		// logout prompt.
		View phone_dialog = LayoutInflater.from(context).inflate(R.layout.make_phone_dialog, null);
		TextView tv_telnum=(TextView)phone_dialog.findViewById(R.id.tv_number);
		TextView tv_dialog = (TextView) phone_dialog.findViewById(R.id.tv_makecall_dialog);
		tv_dialog.setText("提示");
		String exitInfo="您是否确定退出该账号?";
		tv_telnum.setText(exitInfo);
		final MyDialog builder = new MyDialog(context,phone_dialog,R.style.dialog);
		// The dialog is shown before the button listeners are attached. Both buttons dismiss it,
		// and only the confirm button goes on to log out.
		builder.show();

		TextView tv_concel=(TextView) phone_dialog.findViewById(R.id.bt_concel_dialog);
		TextView tv_sure=(TextView) phone_dialog.findViewById(R.id.bt_sure_dialog);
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
				exitLogin();
			}
		});
	}

	//网络请求，退出账号
	private void exitLogin(){
		// The logout request runs asynchronously; its success body is ignored and only a network
		// failure shows a toast. The register id is read now, as exit() clears it before Volley
		// builds the parameters.
		final String register_id=MyApplication.getSharePrefsData("register_id");
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://api.shop.example/user/ajax_logout", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				//数据返回成功的回调
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Toast.makeText(AboutActivity.this, "网络异常", Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String,String> map=new HashMap<>();
				map.put("hash", MyApplication.getSharePrefsData("hash"));
				map.put("register_id", register_id);
				return map;
			}
		};
		MyApplication.requestQueue.add(stringRequest);
		// Runs straight after queueing, so navigation does not depend on the server's reply.
		exit();//退出到验证码登录
	}

	private void exit(){
		// The next screen is started before this one finishes, and the ExitMessage is posted last,
		// after the preferences are already reset.
		SwitchPageHelper.startOtherActivityInRight(this,VerificationPhoneActivity.class);
		this.changedPreference();//修改首选项
		this.finish();
		//finish掉当前页面发出消息
		EventBus.getDefault().post(new ExitMessage("exit"));
	}
}
