/*
 * Runs the payment screen for one order. It shows the order code and price from the launching
 * intent, fetches the vouchers usable for that order, and lets the user pick online payment
 * (WeChat or Alipay channel) or offline payment before pressing the pay button. Online payment
 * asks the pay endpoint for a charge and hands it to WXPayEntryActivity; only after a success
 * result and the user pressing OK is the order marked received and then reported paid. Offline
 * payment marks the order received first and then posts to the offline endpoint. Each request's
 * getParams reads the shared fields order_id, channel, method and moren_voucher_id, so the server
 * gets whatever the screen holds when Volley builds the body.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.customView.ZProgressHUD;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.Switch2OrderPage;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;
import com.ypy.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActivity, which declares the initView, initData and addListener hooks overridden
 * below; the layout, intent extras and voucher request are all set up through those hooks rather
 * than in onCreate.
 */
public class PayActivity extends BaseActivity {

    private TextView tv_money_pay;
    private ImageView iv_online_pay;
    private ImageView iv_money_pay;

    /**
     * moren_voucher_id starts at "0" and is sent as package_id by the pay, offline and paid
     * requests. It stays "0" unless the voucher list returns at least one entry or the user picks
     * one. order_id and moren_voucher stay null until initData and setUseableVouchers fill them.
     */
    private String order_id,moren_voucher,moren_voucher_id = "0";
    private Button bt_pay;
    /**
     * Channel sent to the pay endpoint. Only setPayByWechat and setPayByAlipay assign it, so it is
     * always "wx" or "alipay".
     */
    private String channel = "wx";//默认微信
    private LinearLayout layout_online_pay;
    private ImageView iv_alipay_online;
    /**
     * Payment mode: "1" is online and "2" is offline. The pay button branches on it and
     * payedComiled sends it as method. It changes together with isOnLine, which markeSureDeliver
     * reads to choose the follow-up request.
     */
    private String method = "1";
    private RelativeLayout layout_use_vouchers;
    private TextView tv_use_voucher;
    private ImageView iv_wechat_online,iv_bank_online;
    private ZProgressHUD zProgressHUD;
    /**
     * Amount of the currently applied voucher, subtracted from the order price to build the pay
     * button label.
     */
    private double vouchers_num=0;
    /**
     * Request codes that let onActivityResult tell the payment result (100) from the voucher
     * selection (200).
     */
    private static int REQUEST_CODE_PAYMENT  =100; //ping++支付
    private static int REQUEST_CODE_VOUCHERS =200; //代金卷选择
    private TextView tv_code_pay;
    private String code;
    private String prcie;
    /**
     * Raw body of a successful voucher list response, passed unchanged to UseVouchersActivity; it
     * stays null if that request failed or returned a code other than 200.
     */
    private String voucher_json;
    private boolean isOnLine = true;//默认线上支付

    /**
     * Does nothing beyond the superclass; view and data setup happen in initView and initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        // The layout must be set before findViewByID, because every lookup there searches this
        // content view and would return null without it.
        setContentView(R.layout.activity_pay);
        findViewByID();
        setTitleName();
    }

    private void setTitleName() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title_name);
        tv_title.setText("确认收货");
    }

    private void findViewByID() {
        layout_online_pay = (LinearLayout) findViewById(R.id.layout_online_pay);

        iv_money_pay = (ImageView) findViewById(R.id.iv_money_pay);
        iv_online_pay = (ImageView) findViewById(R.id.iv_online_pay);

        iv_alipay_online = (ImageView) findViewById(R.id.iv_alipay_onLine);
        iv_wechat_online = (ImageView) findViewById(R.id.iv_wechat_online);
        iv_bank_online = (ImageView) findViewById(R.id.iv_bank_online);

        layout_use_vouchers =(RelativeLayout)findViewById(R.id.layout_use_vouchers);
        tv_use_voucher = (TextView) findViewById(R.id.tv_use_vouchers);//代金卷数额
        tv_code_pay = (TextView) findViewById(R.id.tv_num_pay);
        tv_money_pay = (TextView) findViewById(R.id.tv_money_pay);

        bt_pay = (Button)findViewById(R.id.bt_order_pay);
    }

    @Override
    public void initData() {
        // Expects the launching intent to carry "code", "price" and "order_id" extras. A missing
        // bundle or a price that is absent or not numeric throws here, since price goes through
        // Double.parseDouble.
        Bundle bundle  =this.getIntent().getExtras();
        code = bundle.getString("code");
        prcie = bundle.getString("price");
        order_id = bundle.getString("order_id");

        // The total uses two fixed decimals, so price "12.5" shows as "12.50元". The voucher and
        // button labels use "0.##" instead and would show "12.5".
        DecimalFormat df =new DecimalFormat("0.00");
        tv_money_pay.setText(df.format(Double.parseDouble(prcie))+"元");//显示价格
        tv_code_pay.setText(code);//订单编号
        // The voucher request is asynchronous, so the pay button only gets the discounted amount
        // once its response arrives.
        getVouchers();//获取可用的代金卷
    }

    /**
     * Posts the session hash and order_id to the voucher endpoint. Only a code 200 response is
     * used; a parse failure is only printed and a network error is ignored, which leaves
     * voucher_json null and moren_voucher_id at "0".
     */
    private void getVouchers() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.orderapp.example/package/order", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if(jsonObject.getInt("code")==200) {
                        voucher_json = s;
                        setUseableVouchers(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                map.put("order_id",order_id);//订单编号
                return map;
            }
        };
        MyApplication.requestQueue.add(request);
    }

    /**
     * Applies the first voucher in "result" by default. Example: price "30" and a first voucher
     * with amount "5" give vouchers_num 5, the red label "-5元" and the button "支付 25元". An empty
     * array greys the label and puts the full price on the button; a missing "result" changes
     * nothing.
     */
    private void setUseableVouchers(JSONObject jsonObject) throws JSONException {
        JSONArray array = jsonObject.optJSONArray("result");

        if(array!=null){
            if(array.length()>0){//默认选中第一张
               JSONObject vouchersObj = array.getJSONObject(0);
                moren_voucher_id = vouchersObj.getString("id");
               moren_voucher = vouchersObj.getString("amount");
               DecimalFormat df = new DecimalFormat("0.##");
               ColorStateList colorStateList = getResources().getColorStateList(R.color.red);
                tv_use_voucher.setTextColor(colorStateList);
                tv_use_voucher.setText("-"+df.format(Double.parseDouble(moren_voucher))+"元");//显示代金卷金额
                vouchers_num =Double.parseDouble(moren_voucher);//代金卷金额
                Double pay_money = Double.parseDouble(prcie)-vouchers_num;//实际花费
                bt_pay.setText("支付 "+df.format(pay_money)+"元");
            }
            else{
                //显示暂无可用代金卷
                tv_use_voucher.setText("暂无可用代金券");
                ColorStateList csl= getResources().getColorStateList(R.color.grey);
                tv_use_voucher.setTextColor(csl);
                DecimalFormat df = new DecimalFormat("0.##");

                bt_pay.setText("支付 "+df.format(Double.parseDouble(prcie))+"元");
            }
        }
    }

    @Override
    public void addListener() {
    }

    /**
     * One click handler that dispatches on the clicked view's id; addListener registers nothing.
     */
    public void onClick(View v){
        switch (v.getId()){
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            case R.id.rlayout_money_pay:
                setPayByMoney();
                break;
            case R.id.rlayout_online_pay:
                setPayOnLine();
                break;
            case R.id.layout_wechat_pay:
                setPayByWechat();
                break;
            case R.id.layout_alipay:
                setPayByAlipay();
                break;
            case R.id.layout_use_vouchers:
                showVouchersDialog();
                break;
            case R.id.bt_order_pay:
                // A new progress HUD is created on each press and kept in zProgressHUD, where the
                // later response handlers dismiss it.
                zProgressHUD = new ZProgressHUD(this,2);
                WarmHelper.showLoadDialog(zProgressHUD,"正在支付,请稍等...");
                // Online mode only requests a charge here; the order is marked received after the
                // payment activity reports success. Offline mode marks it received right away, and
                // markeSureDeliver then calls the offline endpoint.
                if(method.equals("1"))payMoneyForOrder();//线上支付
                if(method.equals("2")){
                    markeSureDeliver();
                }
                break;
            default:break;
        }
    }

    /**
     * Dismisses the HUD only if one was created; dissmissDialog does the same.
     */
    private void dissMissZprogress(){
        if(zProgressHUD!=null)
            zProgressHUD.dismiss();
    }
    /**
     * 线下支付,默认线上支付
     */
    private void payMoneyOffLine() {
        // Called only from markeSureDeliver after the received mark succeeds with isOnLine false.
        // It sends the chosen voucher id as package_id. On code 200 it shows a non-empty
        // package_desc in the voucher dialog, or else opens MainActivity and posts the order page
        // event; other codes toast error_text.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.orderapp.example/paid/offline", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String description;
                try {
                    Log.i("test","offline="+s);
                    JSONObject jsonObject =new JSONObject(s);
                    if(jsonObject.getInt("code")==200){
                        dissMissZprogress();
                        JSONObject resultObj =jsonObject.getJSONObject("result");
                        description =resultObj.getString("package_desc");
                        if(!CommonHelper.isEmpty(description)){
                            showVouchersDialog(PayActivity.this,description);
                        }
                        else{
                            SwitchPageHelper.startOtherActivityInRight(PayActivity.this, MainActivity.class);//跳到信息页面
                            EventBus.getDefault().post(new Switch2OrderPage("switch2order",2));
                        }
                    }
                    else{
                        dissMissZprogress();
                        Toast.makeText(PayActivity.this,jsonObject.getString("error_text"),Toast.LENGTH_LONG).show();//失败弹窗显示
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissMissZprogress();
                Toast.makeText(PayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash",MyApplication.getSharePrefsData("hash"));
                map.put("order_id",order_id);
                map.put("package_id",moren_voucher_id);//代金券ID
                return map;
            }
        };
        MyApplication.requestQueue.add(request);

    }

    /**
     * 线上支付
     */
    private void payMoneyForOrder() {
        // Asks the server for a charge for the selected channel, order and voucher. On code 200
        // the result either holds an "error" object, shown as a failure dialog, or is itself the
        // charge. The charge goes as a JSON string to WXPayEntryActivity, and the outcome returns
        // to onActivityResult with code 100.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.orderapp.example/pay", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    Log.i("test","s=="+s);
                    JSONObject newObj = new JSONObject(s);

                    if(newObj.getInt("code")==200){
                        // No null check is needed: this request starts only from the pay button
                        // branch, which has just created zProgressHUD.
                        zProgressHUD.dismiss();
                        JSONObject json  =newObj.getJSONObject("result");
                        //跳转到Pingxx页面支付
                        JSONObject error =json.optJSONObject("error");
                        if(error!=null){
                            WarmHelper.showFailWarmDialog(PayActivity.this,error.optString("message"));
                        }
                        else {
                            //ping++支付
                            Intent intent = new Intent();
                            String packageName = getPackageName();
                            // The class name is getPackageName() plus ".wxapi.WXPayEntryActivity",
                            // so that activity has to live under the app's own package name.
                            ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
                            intent.setComponent(componentName);
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", json.toString());
                            startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                        }
                    }else{
                        zProgressHUD.dismiss();
                        WarmHelper.showFailWarmDialog(PayActivity.this,newObj.optString("error_text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.i("test",e.getMessage()+"cuowu");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissMissZprogress();
                Toast.makeText(PayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash",MyApplication.getSharePrefsData("hash"));
                map.put("channel",channel);
                map.put("order_id", order_id);
                Log.i("test","id=="+moren_voucher_id+"=="+order_id);
                map.put("package_id", moren_voucher_id);//代金卷ID
                return map;
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }

    /**
     * Opens UseVouchersActivity with the raw voucher_json and no transition animation; the chosen
     * voucher comes back through onActivityResult with request code 200.
     */
    private void showVouchersDialog() {
        Intent intent = new Intent(this, UseVouchersActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("voucher_json",voucher_json);
        intent.putExtras(bundle);
        startActivityForResult(intent,REQUEST_CODE_VOUCHERS);
        overridePendingTransition(0,0);
    }
	//支付渠道："wx"(微信)／"alipay"(支付宝)
    private void setPayByAlipay() {
        // Checks the Alipay indicator and clears the WeChat and bank ones, so the next pay request
        // uses the "alipay" channel.
        iv_bank_online.setBackgroundResource(R.mipmap.radio_off);
        iv_wechat_online.setBackgroundResource(R.mipmap.radio_off);
        iv_alipay_online.setBackgroundResource(R.mipmap.checkbox);
        channel = "alipay";
    }

    /**
     * Checks the WeChat indicator and clears the other two, restoring the default "wx" channel.
     */
    private void setPayByWechat() {
        iv_bank_online.setBackgroundResource(R.mipmap.radio_off);
        iv_wechat_online.setBackgroundResource(R.mipmap.checkbox);
        iv_alipay_online.setBackgroundResource(R.mipmap.radio_off);
        channel = "wx";
    }

    /**
     * Shows the channel list and selects online mode. method and isOnLine are set together so the
     * pay button and markeSureDeliver agree.
     */
    private void setPayOnLine() {
        isOnLine = true;
        layout_online_pay.setVisibility(View.VISIBLE);
        iv_online_pay.setBackgroundResource(R.mipmap.radio_on);
        iv_money_pay.setBackgroundResource(R.mipmap.radio_off);
        method = "1";
    }

    /**
     * Selects offline mode and hides the channel list. channel keeps its last value, but only the
     * online pay request sends it.
     */
    private void setPayByMoney() {
        isOnLine = false;
        iv_online_pay.setBackgroundResource(R.mipmap.radio_off);
        iv_money_pay.setBackgroundResource(R.mipmap.radio_on);
        layout_online_pay.setVisibility(View.GONE);
        method ="2";
    }

    /**
     * 处理支付结果和选择的代金卷
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Payment results are read only when resultCode is RESULT_OK, and the "pay_result" extra
        // picks the dialog title; any other value shows nothing, and a cancel passes no error
        // message. The voucher branch is checked separately and needs RESULT_OK with code 200.
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = intent.getExtras().getString("pay_result");
                String errorMsg = intent.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = intent.getExtras().getString("extra_msg"); // 额外信息
                // equals is called on the extra itself, so a RESULT_OK intent without "pay_result"
                // throws here.
                if (result.equals("success")) {
                    showMsg("支付成功", errorMsg, extraMsg);
                } else if (result.equals("fail")) {
                    showMsg("支付失败", errorMsg, extraMsg);
                } else if (result.equals("cancel")) {
                    showMsg("是否取消当前支付", null, extraMsg);
                } else if (result.equals("invalid")) {
                    showMsg("手机未安装该支付软件", errorMsg, extraMsg);
                }
            }
        }
        if(resultCode==Activity.RESULT_OK&& requestCode==REQUEST_CODE_VOUCHERS){   //代金卷选择
             setVouchers2View(intent);
        }
    }

    /**
     * Expects "moren_voucher_id" and "vouchers_num" string extras from the voucher screen.
     * Example: price "30" and vouchers_num "7.5" give "-7.5元" and the button "支付 22.5元". The new
     * id is what later requests send as package_id.
     */
    private void setVouchers2View(Intent intent) {
            // Looks the label up again if it is not yet cached.
            if(tv_use_voucher==null)
                 tv_use_voucher = (TextView) findViewById(R.id.tv_use_vouchers);
          DecimalFormat df =new DecimalFormat("0.##");
          moren_voucher_id =intent.getExtras().getString("moren_voucher_id");
          ColorStateList colorStateList = getResources().getColorStateList(R.color.red);
        tv_use_voucher.setTextColor(colorStateList);
        tv_use_voucher.setText("-"+df.format(Double.parseDouble(intent.getExtras().getString("vouchers_num")))+"元");
          vouchers_num =Double.parseDouble(intent.getExtras().getString("vouchers_num"));
        Double pay_money = Double.parseDouble(prcie)-vouchers_num;//实际花费
        bt_pay.setText("支付 "+df.format(pay_money)+"元");
    }

    /**
     * 显示ping++支付结果并处理确认点击
     */
    public void showMsg(String title, String errorMsg, String extraMsg) {
        // Joins the title with each non-empty message on its own line; a null or empty errorMsg or
        // extraMsg is skipped, so a cancel shows only the title plus extraMsg.
        String str = title;
        if (null != errorMsg && errorMsg.length() != 0) {
            str += "\n" + errorMsg;
        }
        if (null != extraMsg && extraMsg.length() != 0) {
            str += "\n" + extraMsg;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
        builder.setMessage(str);
        builder.setTitle("提示");
        // Only the success dialog can't be dismissed by back or by touching outside, so the user
        // must press OK, and OK starts markeSureDeliver and the paid report.
        builder.setCancelable(!title.equals("支付成功"));//支付成功须点OK通知服务器
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The title string also serves as the action key. Success marks the order
                // received, cancel returns to MainActivity with the order page event, and failure
                // shows a toast; the missing-app title does nothing more.
                if(title.equals("支付成功")){
                       markeSureDeliver();
                }else if(title.equals("是否取消当前支付")){
                    SwitchPageHelper.startOtherActivityInRight(PayActivity.this, MainActivity.class);
                    EventBus.getDefault().post(new Switch2OrderPage("switch2order",2));
                }else if(title.equals("支付失败")){
                    Toast.makeText(PayActivity.this,"支付失败，请重新支付",Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.create().show();

    }

    /**
     * 标记已经收货
     */
    private void markeSureDeliver() {
        // Posts the hash and order_id to mark the order received. On code 200, isOnLine picks the
        // next request: payedComiled for online and payMoneyOffLine for offline. Other codes show
        // error_text in a failure dialog. It runs from the pay button in offline mode and from the
        // success dialog's OK in online mode.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.orderapp.example/order/ajax_received", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if(obj.getInt("code")==200){
                            if(isOnLine)payedComiled();//线上支付
                            else{
                                payMoneyOffLine();//线下支付
                            }
                    }
                    else{
                        WarmHelper.showFailWarmDialog(PayActivity.this,obj.getString("error_text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissMissZprogress();
                Toast.makeText(PayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("hash",MyApplication.getSharePrefsData("hash"));
                params.put("order_id",order_id);
                return params;
            }
        };
        MyApplication.requestQueue.add(request);
    }

    /**
     * 通知服务器已经完成线上支付
     */
    private void payedComiled() {
        // Reports the completed online payment with order_id, method and the voucher id. The HUD
        // is dismissed before parsing, so it closes on any response. Code 200 ends like the
        // offline flow, with a package_desc dialog when the description is non-empty and otherwise
        // MainActivity plus the order page event; other codes show nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.orderapp.example/paid", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    String description;
                    dissmissDialog();//取消dialog
                    JSONObject object = new JSONObject(s);
                    if (object.getInt("code") == 200) {
                          JSONObject resultObj =object.getJSONObject("result");
                        description =resultObj.getString("package_desc");
                        if(!CommonHelper.isEmpty(description)){
                            showVouchersDialog(PayActivity.this,description);
                        }else{
                            SwitchPageHelper.startOtherActivityInRight(PayActivity.this, MainActivity.class);
                            EventBus.getDefault().post(new Switch2OrderPage("switch2order",2));
                        }
                    }

                } catch (JSONException e) {
                    dissmissDialog();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dissmissDialog();
                Toast.makeText(PayActivity.this,"网络异常",Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("hash",MyApplication.getSharePrefsData("hash"));
                params.put("order_id",order_id);
                params.put("method",method);
                Log.i("test","默认代金券="+moren_voucher_id);
                params.put("package_id", moren_voucher_id);//代金券
                return params;
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }
    /**
     * Same null-guarded dismiss as dissMissZprogress.
     */
    private void dissmissDialog(){
        if(zProgressHUD!=null) zProgressHUD.dismiss();
    }

    /**
     * 显示获取的代金卷
     */
    public void showVouchersDialog(Context context, String package_desc) {
        // Shows the package_desc text from a paid response in a custom dialog that ignores outside
        // touches. Its confirm button opens MainActivity and posts the same Switch2OrderPage event
        // as the other success paths.
        View myView = LayoutInflater.from(context).inflate(R.layout.vouchers_dialog,null);
        TextView tv_telnum = (TextView) myView.findViewById(R.id.tv_number);
        tv_telnum.setText(package_desc);
        MyDialog myDialog = new MyDialog(context, 0, 0, myView, R.style.dialog);
        myDialog.setCanceledOnTouchOutside(false);
        myDialog.show();
        TextView tv_sure = (TextView) myView.findViewById(R.id.bt_sure_dialog);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SwitchPageHelper.startOtherActivityInRight(PayActivity.this, MainActivity.class);
                EventBus.getDefault().post(new Switch2OrderPage("switch2order",2));
            }
        });
    }

    /**
     * Adds nothing to the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
