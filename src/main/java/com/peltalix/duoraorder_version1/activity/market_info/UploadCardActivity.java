/*
 * Shows a fixed page titled "店铺认证" from its layout. The only click handled is the back title bar,
 * which closes the page with the slide-out-to-the-right transition; any other view id reaching
 * onClick does nothing.
 */
package com.peltalix.duoraorder_version1.activity.market_info;

import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

/**
 * 店铺认证：下单返回601(店铺未认证)时打开，提示店铺先完成认证
 */
public class UploadCardActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_upload_card);
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("店铺认证");
	}

	@Override
	public void initData() {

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
