/*
 * Signs a shop user in by phone number and SMS code. The get-code button checks the number, starts
 * a countdown on itself and posts the number to an SMS endpoint. The start button is made
 * clickable by text in the code field; it validates both inputs and posts the code, phone, push
 * registration ID and device details to a register endpoint. A 200 reply is parsed into Gson_User,
 * saved key by key in shared preferences, and then routed either to MainActivity or to
 * RegisterActivity. The screen registers with EventBus in initView, unregisters in onDestroy, and
 * finishes on a finish_login ExitMessage, which RegisterActivity posts after signup.
 */
package com.peltalix.duoraorder_version1.activity.login;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.MyCountTimer;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ExitMessage;
import com.peltalix.duoraorder_version1.gson.Gson_User;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;
import com.ypy.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationPhoneActivity extends BaseActivity {
    private Button button_getCode;
    private EditText et_phone_verify, et_code_phone;
    private Button bt_start_phone;
    private String message;



    /**
     * Stores the login reply for later screens. The hash saved here is what RegisterActivity sends
     * with its signup request, and the city and province IDs may later be replaced by
     * RegisterActivity's location lookup.
     */
    private void setSharedPrefrence(Gson_User userInfo) {
        // The sign key holds the reply's error_text, the same value that dealWithLogin compares
        // with signin.
        MyApplication.updataSharePrefsData("sign", userInfo.getError_text());
        MyApplication.updataSharePrefsData("phone", userInfo.getResult().getPhone());
        MyApplication.updataSharePrefsData("hash", userInfo.getResult().getHash());
        MyApplication.updataSharePrefsData("name", userInfo.getResult().getName());
        // The int code is stored as text; for example, 200 becomes "200".
        MyApplication.updataSharePrefsData("code", userInfo.getCode() + "");
        MyApplication.updataSharePrefsData("id", userInfo.getResult().getId());
        MyApplication.updataSharePrefsData("logo", userInfo.getResult().getLogo());
        MyApplication.updataSharePrefsData("location", userInfo.getResult().getLocation());
        MyApplication.updataSharePrefsData("longitude", userInfo.getResult().getLongitude());
        MyApplication.updataSharePrefsData("latitude", userInfo.getResult().getLatitude());
        MyApplication.updataSharePrefsData("store", userInfo.getResult().getStore());
        MyApplication.updataSharePrefsData("store_id", userInfo.getResult().getStore_id());
        MyApplication.updataSharePrefsData("city_id",userInfo.getResult().getCity());
        MyApplication.updataSharePrefsData("province_id",userInfo.getResult().getProvince());
        MyApplication.updataSharePrefsData("invite_code",userInfo.getResult().getInvite_code());

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen returns to the foreground, so the keyboard is requested again
        // each time.
        showKeyboard();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_verification_phone);
        // Paired with the unregister call in onDestroy; it lets onEventMainThread receive
        // ExitMessage while the screen is alive.
        EventBus.getDefault().register(this);
        findViewByID();
    }

    private void findViewByID() {
        button_getCode = (Button) findViewById(R.id.bt_verification);
        et_phone_verify = (EditText) findViewById(R.id.et_phone_verify);
        et_code_phone = (EditText) findViewById(R.id.et_code_phone);
        bt_start_phone = (Button) findViewById(R.id.bt_start_phone);

    }

    @Override
    public void initData() {


    }

    @Override
    public void addListener() {
        /**
         * 监听输入情况改变button可不可点击的状态
         */
        et_code_phone.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged, and afterTextChanged uses its length
            // to set the start button state.
            CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setStartButtonState(temp);
            }
        });
    }

    //设置开始按钮是否可以点击
    private void setStartButtonState(CharSequence temp) {
        // Any non-empty text makes the button red with white text and clickable; empty text
        // returns it to grey with black text and not clickable.
        if (temp.length() > 0) {
            bt_start_phone.setBackgroundResource(R.drawable.shape_button_red);
            bt_start_phone.setTextColor(Color.WHITE);
            bt_start_phone.setClickable(true);
        } else {
            bt_start_phone.setBackgroundResource(R.drawable.shape_button_grey);
            bt_start_phone.setTextColor(Color.BLACK);
            bt_start_phone.setClickable(false);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            //获取验证码
            case R.id.bt_verification:
                getPhoneCode();
                break;
            //开始设置
            case R.id.bt_start_phone:
                if (inforIsPerfect()) {
                    submitCode();
                }

                break;
            //法律声明
            case R.id.tv_screat_login:
                SwitchPageHelper.startOtherActivityInRight(VerificationPhoneActivity.this, LegalStatementActivity.class);
                break;
        }
    }

    //判断信息是否完善
    private boolean inforIsPerfect() {
        boolean flag = false;
        String phString = et_phone_verify.getText().toString();
        String codeString = et_code_phone.getText().toString();

        // Only the first failing check shows a dialog. Length alone is tested here, so a 12-digit
        // number passes and is rejected later by isMobileNO in submitCode.
        if (phString.length() <= 0) {
            WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "手机号不能为空");
        } else if (phString.length() < 11) {
            WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "手机号长度不能小于11位");
        } else if (codeString.length() <= 0) {
            WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "验证码不能为空");
        } else {
            flag = true;
        }

        return flag;
    }

    private void submitCode() {
        String phString = et_phone_verify.getText().toString();

        // The code is checked for emptiness once more. isMobileNO then shows its own dialog when
        // the number does not fit the pattern.
        if (!TextUtils.isEmpty(et_code_phone.getText().toString())) {
            if (isMobileNO(phString)) {
                sendPhoneToService();
            }
        }
    }

    /**
     * 发送手机号到服务器
     */
    private void sendPhoneToService() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop-order.example/sign/register"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("test", "返回数据已接收");
                try {
                    JSONObject object = new JSONObject(s);
                    int errCode = object.getInt("code");
                    // Prefs are written before navigating, so the next screen can read them. The
                    // error listener below reports network errors.
                    if (errCode == 200) {
                        // The full reply is parsed into Gson_User only on success, so the error
                        // branch works from the raw JSONObject.
                        Gson_User userInfo = GsonHelper.json2Object(s, Gson_User.class);
                        setSharedPrefrence(userInfo);
                        dealWithLogin(userInfo);
                    } else {
                        // The server's error_text is shown to the user as it arrives.
                        WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, object.getString("error_text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "网络异常");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when it builds the body, so the text in the fields at send
                // time is used.
                return setParams();
            }
        };
        MyApplication.requestQueue.add(stringRequest);
    }

    //处理登录用户信息
    private void dealWithLogin(Gson_User userInfo) {
        // An error_text equal to signin marks an existing account; any other value is treated as
        // not yet registered.
        if (userInfo.getError_text().equals("signin")) {
            //如果地址不为空，直接进入主页
            if (!CommonHelper.isEmpty(userInfo.getResult().getLocation()) && userInfo.getResult().getLocation().length() > 0) {
                // A stored location means signup is already complete, so the guide flag is cleared
                // and this screen finishes.
                MyApplication.updataSharePrefsData("guide_activity", "false");
                SwitchPageHelper.startOtherActivityInRight(VerificationPhoneActivity.this, MainActivity.class);
                finish();

            } else {
                // This screen stays open behind RegisterActivity, which closes it later by posting
                // the finish_login ExitMessage.
                SwitchPageHelper.startOtherActivityInRight(VerificationPhoneActivity.this, RegisterActivity.class);
            }

        } else {
            //没有注册 -> 去填写信息注册
            SwitchPageHelper.startOtherActivityInRight(VerificationPhoneActivity.this, RegisterActivity.class);

        }


    }

    private Map<String, String> setParams() {
        Map<String, String> map = new HashMap<>();
        map.put("code", et_code_phone.getText().toString());
        map.put("phone", et_phone_verify.getText().toString());
        // The JPush registration ID is both sent and saved to preferences each time the parameters
        // are built.
        map.put("register_id", JPushInterface.getRegistrationID(VerificationPhoneActivity.this));
        MyApplication.updataSharePrefsData("register_id", JPushInterface.getRegistrationID(VerificationPhoneActivity.this));
        map.put("from", "s");
        map.put("version", CommonHelper.getAppVersionName(this));
        String model = Build.MODEL;
        String sdk = Build.VERSION.RELEASE;
        Log.i("test", model + "==" + sdk + CommonHelper.getChannelName(this));
        // Model and OS release are joined with no separator; for example, model X and release 9
        // give X9.
        map.put("handset", model + sdk);
        map.put("channel", CommonHelper.getChannelName(this));
        return map;
    }

    //发送请求验证码
    private void getPhoneCode() {
        String phString = et_phone_verify.getText().toString();

        // Numbers shorter than 11 characters get a length dialog. Longer ones go on to isMobileNO,
        // which shows its own dialog when they do not match.
        if (phString.length() < 11) {
            WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "手机号长度小于11位");
        } else {
            if (isMobileNO(phString)) {
                // The countdown runs on the tapped button and starts before the request is queued.
                MyCountTimer timeCount = new MyCountTimer(button_getCode, Color.RED, Color.LTGRAY);
                timeCount.start();
                //发送验证码
                getCode();
            }
        }

    }

    //发送验证码
    private void getCode() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.shop-order.example/sign/postsms",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            Log.i("test", "错误信息=" + s);
                            JSONObject object = new JSONObject(s);
                            int errCode = object.getInt("code");
                            // A non-200 code is reported here, a network error by the error
                            // listener.
                            if (errCode != 200) {
                                WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "验证码发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "验证码发送失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the phone number is sent when requesting a code.
                Map<String, String> map = new HashMap<>();
                map.put("phone", et_phone_verify.getText().toString());
                return map;
            }
        };
        MyApplication.requestQueue.add(request);
    }


    //通知处理模式
    public void onEventMainThread(ExitMessage exitMessage) {
        // Only the finish_login message closes the screen; any other ExitMessage value is ignored.
        if (exitMessage.getMessage().equals("finish_login")) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 判断是否为手机号
     *
     * @param mobiles
     * @return
     */
    public boolean isMobileNO(String mobiles) {
        String telRegex = "[1][34578]\\d{9}";//"[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        // matches requires the whole string to fit the pattern, so 13812345678 passes while
        // 12812345678 or any 12-digit number fails. The dialog is shown here, so callers show none
        // of their own.
        if (!mobiles.matches(telRegex)) {
            WarmHelper.showFailWarmDialog(VerificationPhoneActivity.this, "请输入合法手机号");
        }
        return mobiles.matches(telRegex);
    }

    /**
     * 启动键盘
     */
    private void showKeyboard() {
        //延时弹出键盘
        Timer timer = new Timer();
        // The keyboard request runs 500 ms later on the Timer's own thread, not on the main
        // thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_phone_verify, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }
}
