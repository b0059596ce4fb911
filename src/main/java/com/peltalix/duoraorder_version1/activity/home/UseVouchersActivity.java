/*
 * Lists the vouchers passed in as a JSON string in the "voucher_json" intent extra, without any
 * network request. initView sets a fixed title, binds the ListView, gives it an empty view and
 * attaches an adapter over a shared list. initData parses the extra into VouchersBean objects in
 * that list and notifies the adapter, so it relies on initVoucherList having created the list
 * first. Back returns RESULT_CANCELED.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.UseVouchersAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.bean.VouchersBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseVouchersActivity extends BaseActivity {

    private ListView myListView;
    private UseVouchersAdapter vouchersAdapter;
    /**
     * Shared by reference with vouchersAdapter. loadLocalData appends to it.
     */
    private List<VouchersBean> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_use_vouchers);
        setTitleName();
        // findViewByID must come before initVoucherList, which dereferences myListView.
        findViewByID();
        initVoucherList();
    }


    private void setTitleName() {
        TextView tv_title_name = (TextView)findViewById(R.id.tv_title_name);
        tv_title_name.setText("我的代金券");
    }


    private void initVoucherList() {
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_empty);
        // The ListView shows this layout whenever the adapter has no items. That covers a missing
        // or empty extra, a code other than 200, and no "result" array.
        myListView.setEmptyView(linearLayout);
        list = new ArrayList<VouchersBean>();
        vouchersAdapter = new UseVouchersAdapter(this,list);
        myListView.setAdapter(vouchersAdapter);
    }


    private void findViewByID(){
        myListView = (ListView)findViewById(R.id.listView_voucher);
    }

    @Override
    public void initData() {
        loadLocalData();
    }


    private void loadLocalData() {
        String voucher_json = getIntent().getStringExtra("voucher_json");
        // A null or empty extra means there are no vouchers, so the method returns and the empty
        // view stays.
        if(voucher_json==null||voucher_json.length()<=0){return;}
        try {
            JSONObject obj = new JSONObject(voucher_json);
            // A missing "code" key throws JSONException, which is caught below with nothing added.
            if(obj.getInt("code")==200){
                // optJSONArray returns null instead of throwing when "result" is absent or not an
                // array.
                JSONArray result_array = obj.optJSONArray("result");
                if(result_array!=null){
                    for(int i=0; i<result_array.length(); i++){
                        VouchersBean vouchersBean = new VouchersBean();
                        JSONObject json = result_array.getJSONObject(i);
                        // Server fields map as expire_time to validate time, amount to num,
                        // restriction to limit, and id to id. A missing key throws JSONException
                        // and ends the loop; entries added before it stay in the list, but the
                        // notifyDataSetChanged call below is skipped.
                        vouchersBean.setValidate_time(json.getString("expire_time"));
                        vouchersBean.setNum(json.getString("amount"));
                        vouchersBean.setLimit(json.getString("restriction"));
                        vouchersBean.setId(json.getString("id"));
                        list.add(vouchersBean);
                    }
                    vouchersAdapter.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addListener() {

    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back_title:
                // RESULT_CANCELED tells the caller no voucher was chosen.
                // overridePendingTransition(0, 0) after finish turns off the exit animation.
                setResult(RESULT_CANCELED);
                finish();
                overridePendingTransition(0, 0);
                break;

        }
    }
}
