/*
 * Shows an order's status by passing the order id, state and appraisal value from its intent to an
 * OrderstateFragment placed in fragment_content.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.fragment.orderDetail.OrderstateFragment;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;

public class OrderStatusActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_order_status);
        setTitleName();
    }

    private void setTitleName() {
        //标题设置
        TextView tv_n = (TextView) findViewById(R.id.tv_title_name);
        tv_n.setText("订单状态");
    }

    @Override
    public void initData() {
        Bundle extras=getIntent().getExtras();
        // extras is used without a null check, so this screen must be started with extras.
        String order_id=extras.getString("order_id");
        String state=extras.getString("state");
        // The key read here is "apprails", the one OrderDetailActivity sends.
        String appraisal=extras.getString("apprails");
        OrderstateFragment fragment = new OrderstateFragment();
        Bundle bundle=new Bundle();
        bundle.putString("order_id",order_id);
        bundle.putString("state",state);
        // The appraisal value reaches the fragment under the key "apprail_id".
        bundle.putString("apprail_id",appraisal);
        fragment.setArguments(bundle);
        // replace leaves only this fragment in fragment_content.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_content, fragment).commit();
    }

    @Override
    public void addListener() {

    }

    public void onClick(View v) {
        // Only the title's back row is handled. It closes the screen with the right-slide exit.
        switch (v.getId()){
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(OrderStatusActivity.this);
                break;
        }
    }
}
