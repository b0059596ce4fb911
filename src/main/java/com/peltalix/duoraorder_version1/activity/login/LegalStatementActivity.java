/*
 * Shows a static legal statement page titled "法律声明" from its layout. The only click it handles is
 * the back title bar, which closes the page with a slide-out-to-the-right transition.
 */
package com.peltalix.duoraorder_version1.activity.login;

import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

/**
 * 法律声明：登录页点击"法律声明"打开的文字页面
 */
public class LegalStatementActivity extends BaseActivity {

	@Override
	public void initView() {
		setContentView(R.layout.activity_legal_statement);
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("法律声明");
	}

	@Override
	public void initData() {

	}

	@Override
	public void addListener() {

	}

	/**
	 * Public and taking a View, the form a layout onClick attribute needs. Any view id other than
	 * the back bar does nothing.
	 */
	public void onClick(View v){
		switch (v.getId()){
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}
}
