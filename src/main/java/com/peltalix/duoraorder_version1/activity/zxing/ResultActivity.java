/*
 * Shows the goods that match a scanned barcode and lets the user go back to the scanner. initView
 * reads the barcode from the intent's "resultString" extra. initData then builds the list and its
 * BarcodeAdapter before posting the barcode, with the stored "hash", through the app's shared
 * Volley queue. A parsed reply with code 200 is copied into GoodsBeans that are appended to the
 * adapter's list, and other replies end in a toast. Both the on-screen back control and the back
 * key start CaptureActivity and finish this screen.
 */
package com.peltalix.duoraorder_version1.activity.zxing;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.adapter.BarcodeAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.ZProgressHUD;
import com.peltalix.duoraorder_version1.gson.Gson_Goods;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GsonHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 显示扫码结果
public class ResultActivity extends BaseActivity {

    private Bundle bundle;
    /**
     * Barcode text from the intent, sent as the "barcode" POST parameter in getParams.
     */
    private String resultString;
    private ListView listView_result;
    public BarcodeAdapter goodsAdapter;
    /**
     * Backing list shared by reference with goodsAdapter, so appending here and calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private List<GoodsBean> goodsBeanList;
    private ZProgressHUD zProgressHUD;
    private LinearLayout layout_result_empty;
    private TextView tv_message_empty;

    @Override
    public void initView() {
        setContentView(R.layout.activity_result);
        mGetIntentData();
    }

    @Override
    public void initData() {
        initListView();
        loadNetData();
    }

    private void initListView() {

        // The empty-state layout is made visible only by getRightDataSource, when the server
        // returns zero goods.
        layout_result_empty = (LinearLayout) findViewById(R.id.layout_result_empty);
        tv_message_empty= (TextView) findViewById(R.id.tv_message_empty);
        tv_message_empty.setText("暂无此商品~");

        listView_result = (ListView) findViewById(R.id.list_result);
        // This must run before loadNetData, because the response callback appends to goodsBeanList
        // and toggles these views.
        goodsBeanList = new ArrayList<>();
        goodsAdapter = new BarcodeAdapter(this, goodsBeanList);
        listView_result.setAdapter(goodsAdapter);

    }

    // 加载网络数据
    private void loadNetData() {
        // A new HUD is made for each load, and every response path dismisses it: an unparsed
        // reply, a non-200 code, success and a network error.
        zProgressHUD = new ZProgressHUD(this, 1);
        zProgressHUD.setSpinnerType(0);
        zProgressHUD.setMessage("哆啦君正在搜索商品");
        zProgressHUD.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, "https://api.store.example/goods/getbybarcode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("test", "扫描返回数据=" + s);
                        Gson_Goods gson_goods = GsonHelper.json2Object(s,
                                Gson_Goods.class);

                        // When parsing gives nothing, the progress HUD is dismissed and the method
                        // returns.
                        if (CommonHelper.isEmpty(gson_goods)) {
                            zProgressHUD.dismiss();
                            return;
                        }

                        // Code 200 means success; any other code shows the server's error_text in
                        // a long toast.
                        if (gson_goods.getCode() != 200) {
                            zProgressHUD.dismiss();
                            Toast.makeText(ResultActivity.this,
                                    gson_goods.getError_text(),
                                    Toast.LENGTH_LONG).show();

                        } else {
                            zProgressHUD.dismiss();

                            getRightDataSource(gson_goods);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        zProgressHUD.dismiss();
                        Toast.makeText(ResultActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                    }
                }) {
            // Volley calls this when it builds the POST body, so resultString must already be set
            // by mGetIntentData.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("barcode",resultString);
                return map;
            }
        };
        MyApplication.requestQueue.add(stringRequest);

    }

    // 获取右边的商品列表的数据源
    private void getRightDataSource(Gson_Goods gson_goods) {

        // Zero results show the empty-state layout, and anything else shows the list. Either way
        // the loop appends, so entries already in goodsBeanList stay.
        List<Gson_Goods.Result> list_goods = gson_goods.getResult();

        if (list_goods.size() < 1) {
            layout_result_empty.setVisibility(View.VISIBLE);
        } else {
            listView_result.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < list_goods.size(); i++) {

            GoodsBean goodsBean = new GoodsBean();
            goodsBean.setId(list_goods.get(i).getId());
            // The server's cate_id becomes parent_id and child_cate_id becomes ccid, the names
            // GoodsBean uses.
            goodsBean.setParent_id(list_goods.get(i).getCate_id());
            goodsBean.setName(list_goods.get(i).getName());
            goodsBean.setPrice(list_goods.get(i).getPrice());
            goodsBean.setSpecify(list_goods.get(i).getSpecify());
            goodsBean.setLogo(list_goods.get(i).getLogo());
            goodsBean.setCode(list_goods.get(i).getCode());
            goodsBean.setUnit(list_goods.get(i).getUnit());
            goodsBean.setBoxin(list_goods.get(i).getBoxin());
            goodsBean.setBarcode(list_goods.get(i).getBarcode());
            goodsBean.setCcid(list_goods.get(i).getChild_cate_id());
            goodsBean.setPictures(list_goods.get(i).getPictures());
            // The phone comes from shared preferences, not the server, and ties each bean to the
            // signed-in user.
            goodsBean.setPhone(MyApplication.getSharePrefsData("phone"));
            goodsBean.setBatch(list_goods.get(i).getBatch());
            goodsBean.setMax_price(list_goods.get(i).getMax_price());
            goodsBeanList.add(goodsBean);

        }
        goodsAdapter.notifyDataSetChanged();
    }

    @Override
    public void addListener() {


    }

    // 获取intent里穿过来的数据
    private void mGetIntentData() {
        bundle = new Bundle();
        // The new Bundle is replaced at once by the intent's extras, which must be present for
        // getString to be called.
        bundle = this.getIntent().getExtras();
        resultString = bundle.getString("resultString");
    }

    // 返回，重新进入扫描界面
    public void backCapture(View view) {
        runBack();
    }

    // 返回键也关闭
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key triggers runBack, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            runBack();
        }
        return false;
    }

    // 返回操作
    public void runBack() {
        // A fresh CaptureActivity is started and this screen is finished, so going back from the
        // scanner does not return here.
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivity(intent);
        finish();
    }
}
