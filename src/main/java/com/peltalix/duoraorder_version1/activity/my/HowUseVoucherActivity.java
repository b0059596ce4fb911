/*
 * Lists voucher usage rules read by CommonHelper.getRulesJSON from "rules.json" into an XListView
 * with pulling turned off. initView finds and configures the list view. initData then binds an
 * empty list to a RulesAdapter and fills it from a background thread.
 */
package com.peltalix.duoraorder_version1.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.RulesAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;
import com.peltalix.duoraorder_version1.gson.Gson_rules;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

import java.util.ArrayList;
import java.util.List;

public class HowUseVoucherActivity extends BaseActivity {

	private List<Gson_rules> rules;
	private XListView xListView_rules;
	private RulesAdapter rulesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_how_use_voucher);
		setTitleName();
		initXListView();
	}

	private void initXListView(){
		xListView_rules=(XListView)findViewById(R.id.xlistview_use_vouchers);
		// Pull-to-refresh and load-more are both off because the rules are loaded once.
		xListView_rules.setPullRefreshEnable(false);
		xListView_rules.setPullLoadEnable(false);

	}

	@Override
	public void initData() {
		rules=new ArrayList<>();
		// The adapter holds this same list instance, so the later addAll shows up once
		// notifyDataSetChanged is called.
		rulesAdapter=new RulesAdapter(getApplicationContext(),rules);
		xListView_rules.setAdapter(rulesAdapter);
		// The JSON is read off the main thread into its own list, which is handed to the adapter's
		// list and notified on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Gson_rules> read=new ArrayList<>();
				CommonHelper.getRulesJSON(getApplicationContext(),"rules.json",read);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						rules.addAll(read);
						rulesAdapter.notifyDataSetChanged();
					}
				});
			}
		}).start();

	}

	@Override
	public void addListener() {

	}

	private void setTitleName(){
		TextView tv_title_name=(TextView)findViewById(R.id.tv_title_name);
		tv_title_name.setText("使用规则");
	}

	public void onClick(View v){
		// Only the title bar's back area is handled.
		switch (v.getId()){
			case R.id.layout_back_title:
				SwitchPageHelper.finishThisActivityOutRight(this);
				break;
		}
	}
}
