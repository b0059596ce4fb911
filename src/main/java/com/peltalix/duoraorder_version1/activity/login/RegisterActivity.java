/*
 * Collects a new shop's name, map location, detail address and optional referral code, then posts
 * them to a signup endpoint. Choosing an address opens LocationActivity for a result. The returned
 * position, coordinates and city name fill the form, and the city name is matched against a list
 * loaded from city.json on a worker thread; the matching city and province IDs are saved in shared
 * preferences. Saving validates the form and sends those stored IDs together with the stored hash.
 * On success it saves the returned shop data, opens MainActivity and posts an ExitMessage that
 * VerificationPhoneActivity listens for.
 */
package com.peltalix.duoraorder_version1.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.ZProgressHUD;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ExitMessage;
import com.peltalix.duoraorder_version1.gson.Gson_CityBean;
import com.peltalix.duoraorder_version1.gson.Gson_Market;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    private EditText et_name_market;
    private EditText et_detail_address, et_recommand_code;
    private TextView tv_select_address_register;
    /**
     * Coordinates as strings from the location result; they stay null until a location has been
     * picked and are put into the signup parameters as they are.
     */
    private String latitude, longitude;
    /**
     * Parsed signup response; dealWithRegister assigns it and setSharedPreference reads it, so
     * that call order matters.
     */
    private Gson_Market marketInfo;
    /**
     * A new instance is created on every save by showProgressDialog, and both response callbacks
     * dismiss the latest one.
     */
    private ZProgressHUD zProgressHUD;
    private Handler handler = new Handler();
    /**
     * Filled from the city.json asset on a worker thread; getCityAndProID searches it by city
     * name.
     */
    private List<Gson_CityBean> list_City;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_register);
        findViewByID();
    }

    private void findViewByID() {
        tv_select_address_register = (TextView) findViewById(R.id.tv_select_address_register);
        et_detail_address = (EditText) findViewById(R.id.et_detailAddress_register);
        et_name_market = (EditText) findViewById(R.id.et_marketName_register);
        et_recommand_code = (EditText) findViewById(R.id.et_recommand_code);
    }

    @Override
    public void initData() {
        dealWithCity();
    }

    private void dealWithCity() {
        list_City = new ArrayList<>();
        // Parsing runs off the main thread, and CommonHelper.getJSON is handed the list to fill.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CommonHelper.getJSON(getApplicationContext(), "city.json", list_City);
            }
        }).start();
    }

    @Override
    public void addListener() {

    }

    /**
     * Links the LocationActivity launch in onClick to the matching branch in onActivityResult.
     */
    private static final int REQUEST_CODE_LOCATION = 200;

    private void loadNetData() {
        // The dialog is created before the request is queued, so either callback has a
        // zProgressHUD to dismiss.
        showProgressDialog();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop-order.example/setting/signup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("test","注册信息="+s);
                        try {
                            JSONObject object = new JSONObject(s);
                            // Only code 200 counts as success; any other code shows the server's
                            // error_text in a toast. A body without an int code field ends in the
                            // catch block.
                            if (object.getInt("code") == 200) {
                                // dealWithRegister must run first because it assigns marketInfo,
                                // which setSharedPreference then reads.
                                dealWithRegister(s);
                                setSharedPreference(marketInfo);
                                zProgressHUD.dismiss();
                            } else {
                                zProgressHUD.dismiss();
                                Toast.makeText(RegisterActivity.this, "出错了 " + object.getString("error_text"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        zProgressHUD.dismissWithFailure("服务器异常");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the POST body, so the form's values are read at
                // send time, not when the request object is created.
                return setParams();
            }
        };
        MyApplication.requestQueue.add(request);
    }

    private void dealWithRegister(String s) {
        marketInfo = GsonHelper.json2Object(s, Gson_Market.class);
        MyApplication.updataSharePrefsData("guide_activity", "false");
        SwitchPageHelper.startOtherActivityInRight(RegisterActivity.this, MainActivity.class);
        // After this finish, the ExitMessage posted next is handled by
        // VerificationPhoneActivity.onEventMainThread, which closes that screen as well.
        finish();
        //手机号登录页发送退出消息
        EventBus.getDefault().post(new ExitMessage("finish_login"));
    }

    private void showProgressDialog() {
        zProgressHUD = new ZProgressHUD(RegisterActivity.this, 1);
        WarmHelper.showLoadDialog(zProgressHUD, "正在保存...");
    }

    private void setSharedPreference(Gson_Market marketInfo) {
        // Name, province, location, coordinates, id and invite code come from the server result,
        // while the two address keys take the form's current text.
        MyApplication.updataSharePrefsData("name", marketInfo.getResult().getName());
        MyApplication.updataSharePrefsData("province", marketInfo.getResult().getProvince());
        MyApplication.updataSharePrefsData("location", marketInfo.getResult().getLocation());
        MyApplication.updataSharePrefsData("latitude", marketInfo.getResult().getLatitude());
        MyApplication.updataSharePrefsData("longitude", marketInfo.getResult().getLongitude());
        MyApplication.updataSharePrefsData("id", marketInfo.getResult().getId());
        MyApplication.updataSharePrefsData("address", tv_select_address_register.getText().toString());
        MyApplication.updataSharePrefsData("address_detail", et_detail_address.getText().toString());
        MyApplication.updataSharePrefsData("invite_code",marketInfo.getResult().getInvite_code());
    }

    private Map<String, String> setParams() {
        Map<String, String> map = new HashMap<>();
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        map.put("name", et_name_market.getText().toString());
        map.put("longitude", longitude);
        map.put("latitude", latitude);
        // Joins the picked position and the typed detail with a slash; for example, position A and
        // detail B give A/B.
        map.put("location", tv_select_address_register.getText() + "/" + et_detail_address.getText().toString());
        // Province and city IDs are the values getCityAndProID stored for the last picked
        // location, or an earlier stored value if no city matched.
        map.put("province", MyApplication.getSharePrefsData("province_id"));
        map.put("city", MyApplication.getSharePrefsData("city_id"));
        map.put("logo", "http://cdn.shop-order.example/img/avatar/avatar3.png");
        map.put("from", "s");
        // An empty referral field is sent as an empty string.
        map.put("invite_code", et_recommand_code.getText().toString());
        return map;
    }


    public void onClick(View view) {
        switch (view.getId()) {
            //回退键
            case R.id.layout_back_title:
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            //完成按钮
            case R.id.tv_save_register:
                // The request is sent only when inforIsPerfect returns true.
                switchOtherPager();
                break;
            //选择地址
            case R.id.tv_select_address_register:
                SwitchPageHelper.startOtherActivityForResultInRight(this, LocationActivity.class, null, REQUEST_CODE_LOCATION);
                break;
        }
    }


    private void switchOtherPager() {
        if (inforIsPerfect()) {
            loadNetData();
        }
    }

    /**
     * 处理选择的地址信息
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_LOCATION:
                // A cancelled pick leaves the form and the stored IDs unchanged.
                if (resultCode == RESULT_OK) {
                    getDataByMap(data);
                }
                break;
        }
    }

    private void getDataByMap(Intent data) {
        // Reads the position, latitude, longitude and city extras from the picker's result intent.
        tv_select_address_register.setText(data.getStringExtra("position"));
        latitude = data.getStringExtra("latitude");
        longitude = data.getStringExtra("longitude");
        String city = data.getStringExtra("city");
        getCityAndProID(city);
    }

    private void getCityAndProID(String city) {
        // Scans every entry without stopping, so when several entries share a name the last one's
        // IDs are stored. When nothing matches, no preference is written.
        for (int i = 0; i < list_City.size(); i++) {
            if (list_City.get(i).getName().equals(city)) {
                String city_id = list_City.get(i).getId();
                String province_id = list_City.get(i).getProvince_id();
                MyApplication.updataSharePrefsData("city_id", city_id);
                MyApplication.updataSharePrefsData("province_id", province_id);
            }
        }
    }

    /**
     * Returns false on the first failing check and shows one dialog. Passing means the name is
     * neither empty nor the placeholder, and the address differs from its placeholder.
     */
    private boolean inforIsPerfect() {
        boolean flag = true;
        if (et_name_market.getText().toString().equals("请输入商店名") || et_name_market.getText().length() == 0) {
            flag = false;
            WarmHelper.showFailWarmDialog(RegisterActivity.this, "请输入商店名称");
        } else if (tv_select_address_register.getText().equals("省、市、区、街道")) {
            WarmHelper.showFailWarmDialog(RegisterActivity.this, "请选择一个位置");
            flag = false;
        }
        return flag;
    }
}
