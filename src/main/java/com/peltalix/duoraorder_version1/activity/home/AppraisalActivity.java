/*
 * Lets the user rate an order with one of three score buttons and a free-text comment, then posts
 * the rating to the server. initData reads the wholesaler and order ids from the intent extras.
 * The score field starts at 5 and changes only when restOtherButton handles a score-button click.
 * On commit, a progress overlay is shown and a Volley POST is queued. Its parameters are built
 * from the current score, text and stored hash when Volley asks for them, and both response paths
 * dismiss the overlay.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.ZProgressHUD;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价界面
 */

public class AppraisalActivity extends BaseActivity {
    private LinearLayout layout_market_score_select;
    private Button bt_manyi;
    private Button bt_yiban;
    private Button bt_bumanyi;
    /**
     * Float, so it is sent as text like "5.0"; it stays 5 until a score button with a known label
     * is clicked.
     */
    private float score = 5;
    private EditText ed_appraisal;
    private TextView tv_count_num;
    private String wholesaler_id;
    private String order_id;
    private ZProgressHUD zProgressHUD;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_appraisal);
        findViewByID();
    }

    private void findViewByID() {
        layout_market_score_select = (LinearLayout) findViewById(R.id.layout_market_score_select);
        bt_manyi = (Button) findViewById(R.id.bt_manyi);
        bt_yiban = (Button) findViewById(R.id.bt_yiban);
        bt_bumanyi = (Button) findViewById(R.id.bt_bumanyi);
        ed_appraisal = (EditText) findViewById(R.id.ed_appraisal);
        tv_count_num = (TextView) findViewById(R.id.tv_count_num);
    }

    @Override
    public void initData() {
        // The launching intent must carry extras: getExtras() returns null otherwise and this line
        // throws. A missing key just leaves the id null.
        wholesaler_id = getIntent().getExtras().getString("wholesaler_id");
        order_id = getIntent().getExtras().getString("order_id");
    }

    @Override
    public void addListener() {
        ed_appraisal.addTextChangedListener(new TextWatcher() {
            //记录输入内容
            CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Holds the CharSequence passed in before the edit; afterTextChanged reads its
                // length to drive the counter.
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Under 120 characters the counter shows, for example, "37/120". At 120 or more,
                // the Editable is cut back to its first 120 characters, the counter is pinned at
                // "120/120" and a long toast is shown.
                if (temp.length() < 120) {
                    ed_appraisal.setEnabled(true);
                    tv_count_num.setText(temp.length() + "/" + "120");
                } else {
                    tv_count_num.setText(120 + "/" + 120);
                    s.delete(120, s.length());
                    Toast.makeText(AppraisalActivity.this,"\u53cd\u9988\u610f\u89c1\u4e0d\u80fd\u8d85\u8fc7120\u4e2a\u5b57\u54e6",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    public void onClick(View view){
        // Dispatches on the clicked view's id. Back closes the screen with a slide-out, commit
        // validates and posts, and each score button goes through restOtherButton.
        switch (view.getId()){
            case R.id.iv_goback_appraisal:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            case R.id.tv_commit_appraisal:
                //提交评价
                commitAppraisal();
                break;
            case R.id.bt_manyi:
                restOtherButton(bt_manyi);
                break;
            case R.id.bt_yiban:
                restOtherButton(bt_yiban);
                break;
            case R.id.bt_bumanyi:
                restOtherButton(bt_bumanyi);
                break;
        }
    }

    /**
     * 提交评论
     */
    private void commitAppraisal() {
        // Text of 200 or more characters shows a failure dialog and sends nothing. Otherwise the
        // overlay is shown before the request is queued, so it covers the whole round trip.
        if(ed_appraisal.getText().toString().length()>=200){
            WarmHelper.showFailWarmDialog(this,"\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc7200\u5b57\u54e6..");
        }else{
            showProgress();
            submitAppraisal();
        }
    }

    /**
     * 显示不确定性进度条
     */
    private void showProgress() {
        zProgressHUD = new ZProgressHUD(this, 1);
        zProgressHUD.setMessage("\u6b63\u5728\u63d0\u4ea4...");
        zProgressHUD.setSpinnerType(0);
        zProgressHUD.show();
    }

    /**
     * 提交评论到服务器
     */
    private void submitAppraisal() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.shop.example/appraisal/ajax_send", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // The overlay is dismissed before parsing, so it also closes when the body is
                    // not JSON. Only code 200 shows the success toast and opens MainActivity; any
                    // other code leaves the user on this screen.
                    dissmissProgress();
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getInt("code") == 200){
                        Toast.makeText(getApplicationContext(),"\u8bc4\u4ef7\u6210\u529f",Toast.LENGTH_LONG).show();
                        SwitchPageHelper.startOtherActivityInRight(AppraisalActivity.this,MainActivity.class);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP failure closes the overlay and shows a generic toast;
                // nothing is retried.
                dissmissProgress();
                Toast.makeText(AppraisalActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, so the map reflects the
                // score and text at send time.
                return setParams();
            }
        };
        MyApplication.requestQueue.add(sr);
    }
    /**
     * 隐藏进度条
     */
    private void dissmissProgress() {
        // Guards against dismissing before showProgress has ever created the HUD.
        if(zProgressHUD != null){
            zProgressHUD.dismiss();
        }
    }

    /**
     * 设置Post请求参数
     */
    private Map<String, String> setParams() {
        Map<String,String> map = new HashMap<String,String>();
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        map.put("wholesaler_id", wholesaler_id);
        map.put("order_id", order_id);
        // Example: with the middle button chosen, the body carries score=4.0 next to the stored
        // hash, the ids from initData and the raw comment text.
        map.put("score", score+"");
        map.put("appraisal", ed_appraisal.getText().toString());
        return map;
    }

    /**
     * 重置其他Button
     */
    private void restOtherButton(Button selectedButton) {
        // Casts every child of the score row to Button, so the row must contain only Buttons.
        // equals is View identity here, so only the clicked button turns red with white text and
        // sets the score from its label. The three known labels give 5, 4 and 3; any other label
        // leaves the score unchanged. Every other child is reset to a white background with black
        // text.
        for(int i=0;i<layout_market_score_select.getChildCount();i++){
            if(selectedButton.equals(layout_market_score_select.getChildAt(i))){
                if(selectedButton.getText().toString().equals("\u6ee1\u610f")){
                    score = 5;
                }else if(selectedButton.getText().toString().equals("\u4e00\u822c")){
                    score = 4;
                }else if(selectedButton.getText().toString().equals("\u4e0d\u6ee1\u610f")){
                    score = 3;
                }
                selectedButton.setBackgroundResource(R.drawable.shape_market_type_red);
                selectedButton.setTextColor(Color.WHITE);
            }else{
                layout_market_score_select.getChildAt(i).setBackgroundResource(R.drawable.shape_market_type_white);
                ((Button)layout_market_score_select.getChildAt(i)).setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onBackPressed() {
        //关闭键盘
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the edit field's window token before the screen closes.
        imm.hideSoftInputFromWindow(ed_appraisal.getWindowToken(),0);
        super.onBackPressed();
        finish();
    }
}
