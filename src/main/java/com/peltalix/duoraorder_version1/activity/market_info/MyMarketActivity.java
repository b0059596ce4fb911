package com.peltalix.duoraorder_version1.activity.market_info;

import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

/**
 * 我的超市：显示"我的"页面传来的店名(marketName)和打码的手机号(marketPhone)
 */
public class MyMarketActivity extends BaseActivity {

	private TextView tv_name_market;
	private TextView tv_phone_market;

	@Override
	public void initView() {
		setContentView(R.layout.activity_my_market);
		setTitleName();
		tv_name_market=(TextView)findViewById(R.id.tv_name_market);
		tv_phone_market=(TextView)findViewById(R.id.tv_phone_market);
	}

	private void setTitleName(){
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("我的超市");
	}

	@Override
	public void initData() {
		tv_name_market.setText(getIntent().getStringExtra("marketName"));
		tv_phone_market.setText(getIntent().getStringExtra("marketPhone"));
	}

	@Override
	public void addListener() {

	}

	public void onClick(View v){
		switch (v.getId()){
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}
}
