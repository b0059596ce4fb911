/*
 * Hosts the main screen: a bottom tab bar that switches three fragments in one container, a title
 * bar with search and scan shortcuts, and badge dots for the cart and the "mine" tab. Setup runs
 * through the overridden initView, initData and addListener hooks, and initData must create
 * fragmentList before it fills it. Tab clicks, notification extras and Switch2OrderPage events all
 * go through checkedNum, setTitleName and switchContent, and mContent tracks the fragment on show.
 * Push broadcasts and EventBus events trigger order refreshes, dot requests or exit, and onDestroy
 * undoes the registrations made during setup.
 */
package com.peltalix.duoraorder_version1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.activity.my.SearchActivity;
import com.peltalix.duoraorder_version1.activity.my.ShoppingCartActivity;
import com.peltalix.duoraorder_version1.activity.zxing.CaptureActivity;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeOrderStateMessage;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ExitMessage;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.MessageEvent;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.Switch2OrderPage;
import com.peltalix.duoraorder_version1.fragment.CategoryFragment;
import com.peltalix.duoraorder_version1.fragment.MyFragment;
import com.peltalix.duoraorder_version1.fragment.NewOrderFragment;
import com.peltalix.duoraorder_version1.gson.Gson_Dots;
import com.peltalix.duoraorder_version1.helper.ExampleUtil;
import com.peltalix.duoraorder_version1.helper.GsonHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.umeng.update.UmengUpdateAgent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView button_right, button_left;
    private LinearLayout layout_left, layout_right;
    private FragmentManager fragmentManager;
    private Fragment mContent;
    private FrameLayout fragment_content;
    private LinearLayout linearLayout_home;
    private LinearLayout linearLayout_groupbuy;
    private LinearLayout linearLayout_shopping_cart;
    private LinearLayout linearLayout_mine;
    private RadioGroup radioGroup;
    /**
     * initFragmentList fills this in a fixed order: 0 category, 1 orders, 2 mine. Tab ids 0, 2 and
     * 3 map onto indices 0, 1 and 2, and onDestroy relies on this order.
     */
    private List<Fragment> fragmentList = null;

    /**
     * 按键连点 的 检测标志。<br>
     */
    private long currentBackPressedTime = 0;
    /** 按键连点 的 判断的时间间隔。<br> */
    private static final int BACK_PRESSED_INTERVAL = 2000;
    /** 订单上的 "我的"button 圆点 textview。 */
    private TextView tv_dot_main;

    /** 购物车上的红点 */
    private TextView tv_dot_cart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // Checks for an app update on any network, not only Wi-Fi, each time the view is built.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        setContentView(R.layout.activity_main);
        findViewById();
        // This receiver stays active until onDestroy unregisters it, not just while the activity
        // is resumed.
        registerMessageReceiver();
        /* 打印定位数据 */
        Log.i("test", MyApplication.getSharePrefsData("latitude") + "==" + MyApplication.getSharePrefsData("longitude"));
    }

    private void findViewById() {
        tv_title = (TextView) findViewById(R.id.title_text);
        button_right = (ImageView) findViewById(R.id.button_right);
        button_left = (ImageView) findViewById(R.id.button_left);
        layout_left = (LinearLayout) findViewById(R.id.layout_left);
        layout_right = (LinearLayout) findViewById(R.id.layout_right);
        fragment_content = (FrameLayout) findViewById(R.id.fragment_content);
        linearLayout_home = (LinearLayout) findViewById(R.id.main_home); // HomeFragment
        linearLayout_groupbuy = (LinearLayout) findViewById(R.id.main_groupbuy);
        linearLayout_mine = (LinearLayout) findViewById(R.id.main_mine); // MyFragment
        linearLayout_shopping_cart = (LinearLayout) findViewById(R.id.main_shopping_cart);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        tv_dot_main = (TextView) findViewById(R.id.tv_dot_main);
        tv_dot_cart = (TextView) findViewById(R.id.tv_dot_cart);
    }

    @Override
    public void initData() {
        // initFragment must run first because it creates fragmentList and fragmentManager, which
        // initFragmentList and switchContent use.
        initFragment();
        initFragmentList();
        setMyDotState(); // Myfragment me
        Bundle bundle = getIntent().getExtras();
        Log.i("test", "\u8fdb\u5165\u4e86onResum\u5468\u7426\u4e2d");
        // Extras mean the activity was opened from a notification. The tab highlight and title
        // follow "position" (0 if the key is absent), but the orders fragment at index 1 is shown
        // either way.
        if (bundle != null) {
            int position = bundle.getInt("position");
            Log.i("test", "处理了通知=" + position);
            checkedNum(position);
            setTitleName(position);
            switchContent(fragmentList.get(1));
        }
    }

    /**
     * 设置 购物车 页面 的左上角 的红点
     */
    private void setCartState() {
        String phone = MyApplication.getSharePrefsData("phone");
        // Sums the num column of this phone's cart rows. Rows of 2 and 3 give 5 and show the dot,
        // while a total below 1 hides it.
        int num = CacheDb.queryAllNum(MainActivity.this, "select sum(num) from tb_cart where phone=?", new String[]{phone});
        if (num < 1) tv_dot_cart.setVisibility(View.GONE);
        else tv_dot_cart.setVisibility(View.VISIBLE);
    }

    private void initFragmentList() {
        Fragment homeFragment = new CategoryFragment();
        Fragment myFragment = new MyFragment();
        Fragment orderFragment = new NewOrderFragment();

        fragmentList.add(homeFragment);
        fragmentList.add(orderFragment);

        /* 订单 与 我的 事件总线注册 */
        EventBus.getDefault().register(orderFragment);
        EventBus.getDefault().register(myFragment); // 我的要调用
        // Registering the activity enables its onEventMainThread handlers. The two fragments are
        // registered before they are attached, so they receive events even while not shown.
        EventBus.getDefault().register(this);
        fragmentList.add(myFragment);
        // Setting mContent to the same fragment first makes switchContent take its same-fragment
        // branch, which puts the fragment into the empty container with replace.
        mContent = homeFragment; // 首页
        switchContent(fragmentList.get(0)); // 防止报空
        checkedNum(0);
        setTitleName(0); // 修改标题
    }

    /**
     * 设置Title
     *
     * @param id
     */
    private void setTitleName(int id) {
        // The ids are tab-bar positions (0, 2, 3), not fragmentList indices; the mine tab is id 3
        // but index 2. Any other id leaves the title bar unchanged.
        if (id == 0) {
            tv_title.setText("商品分类");
            layout_right.setVisibility(View.VISIBLE);
            layout_left.setVisibility(View.VISIBLE);
        }
        if (id == 2) {
            tv_title.setText("我的订单");
            layout_right.setVisibility(View.INVISIBLE);
            layout_left.setVisibility(View.INVISIBLE);
        }
        if (id == 3) {
            tv_title.setText("我的");
            layout_right.setVisibility(View.INVISIBLE);
            layout_left.setVisibility(View.INVISIBLE);
        }
    }

    private void initFragment() {
        fragmentList = new ArrayList<Fragment>();
        /* Activity中拿到FragmentManager */
        fragmentManager = getSupportFragmentManager(); // android.support.v4.app.FragmentManager;
        // 配置 fragmentManager
        fragmentManager.beginTransaction().addToBackStack(null).commit();
    }

    @Override
    public void addListener() {
        linearLayout_home.setOnClickListener(this);
        linearLayout_groupbuy.setOnClickListener(this);
        linearLayout_mine.setOnClickListener(this);
        linearLayout_shopping_cart.setOnClickListener(this);
        layout_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                SwitchPageHelper.startOtherActivityInRight(MainActivity.this,
                        SearchActivity.class);
            }
        });
        // The left button opens the scanner through the shared onClick, while the right one opens
        // search through its own listener.
        findViewById(R.id.layout_left).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_left).setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        int id = -1;
        switch (arg0.getId()) {
            case R.id.main_home:
                id = 0;
                checkedNum(id);
                switchContent(fragmentList.get(id));
                setTitleName(id);
                break;
            case R.id.main_groupbuy: // 实为 订单页 NewOrderFragment
                id = 2;
                checkedNum(id);
                switchContent(fragmentList.get(1));
                setTitleName(id);
                break;
            case R.id.main_shopping_cart: // 实为 购物车 事件
                // The cart tab opens a separate activity instead of swapping fragments, so the
                // highlighted tab and the title stay as they were, and onResume refreshes the cart
                // dot on return.
                Intent intent = new Intent(MainActivity.this, ShoppingCartActivity.class);
                startActivity(intent);
                break;
            case R.id.main_mine:
                id = 3;
                checkedNum(id);
                switchContent(fragmentList.get(2));
                setTitleName(id);
                break;
            case R.id.layout_left: // 实为点击的扫一扫事件！
                SwitchPageHelper.startOtherActivityInLeft(MainActivity.this, CaptureActivity.class, null);
                break;
            default:
                break;
        }
    }

    /* 切换 移除/添加 Fragment */
    public void switchContent(Fragment to) {
        // There are four cases, with mContent as the shown fragment. If to is different and not
        // added, mContent is removed and to is added. If to is different and already added,
        // mContent is removed and to is shown. If to is the same and not added, the container
        // content is replaced. If to is the same and added, nothing happens.
        // commitAllowingStateLoss lets a switch run even after state has been saved.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // mConent 即 “From”
        // to    即 "To"
        if (mContent != to) { // 不为同一个页面
            // 是否被添加
            if (!to.isAdded()) {
                Log.i("test", "执行!to.isAdded()");
                // remove当前的，添加新的
                transaction.remove(mContent).add(R.id.fragment_content, to).commitAllowingStateLoss();
            } else {
                Log.i("test", "执行to.isAdded()");
                transaction.remove(mContent).show(to).commitAllowingStateLoss(); // 原来被隐藏的这次切回
            }
            // mContent is updated at once even though the commit runs later, so the next call
            // compares against the new fragment.
            mContent = to;
        } else if (!to.isAdded()) { // 为同一个，未添加时才替换；已显示的留在原处
            Log.i("test", "执行mContent ＝= to");
            transaction.replace(R.id.fragment_content, to).commitAllowingStateLoss();
        }
    }

    /* 四个Button 的 切换 状态 !  —— 重要！*/
    public void checkedNum(int checkedNum) {
        // Each tab is first reset to BaseConfig.imgunchecked[i] and dark grey, then only position
        // checkedNum gets imgchecked and red. For example, checkedNum(2) leaves child 0 grey and
        // turns child 2 red.
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            if (i == 0 || i == 2) {
                // Children 0 and 2 are LinearLayouts that hold an icon at child 0 and a label at
                // child 1.
                LinearLayout linear = (LinearLayout) radioGroup.getChildAt(i); // from radioGroup！
                ImageView iv = (ImageView) linear.getChildAt(0);
                iv.setImageResource(BaseConfig.imgunchecked[i]); // 未选中的图标，灰色文字
                TextView tv = (TextView) linear.getChildAt(1);
                tv.setTextColor(getResources().getColor(R.color.dark_grey));
                if (checkedNum == i) { // 选中状态，选中图标和红色文字
                    iv.setImageResource(BaseConfig.imgchecked[i]);
                    tv.setTextColor(getResources().getColor(R.color.red));
                }
            } else {  //我的
                // Every other position writes to the same fixed icon and label views, so the last
                // such position in the loop sets their final state.
                ImageView iv_my = (ImageView) findViewById(R.id.main_botton_img4);
                iv_my.setImageResource(BaseConfig.imgunchecked[i]);
                TextView tv_my = (TextView) findViewById(R.id.main_botton_txt4);
                tv_my.setTextColor(getResources().getColor(R.color.dark_grey));
                if (checkedNum == i) {
                    iv_my.setImageResource(BaseConfig.imgchecked[i]);
                    tv_my.setTextColor(getResources().getColor(R.color.red));
                }
            }
        }
    }

    public void setMyDotState() {
        // Requests badge counts with the stored hash as the only form parameter. Volley delivers
        // the response on the main thread, so the view can be changed directly.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.orderapp.example/notification/storepush", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.getInt("code");
                    // Only code 200 updates the dot. Other codes and network errors leave it as it
                    // was, and malformed JSON is only logged.
                    if (code == 200) {
                        Gson_Dots dots = GsonHelper.json2Object(s, Gson_Dots.class);
                        // A positive me count shows the dot, and zero or less hides it. INVISIBLE
                        // keeps the dot's space in the layout.
                        if (dots.getResult().getMe() > 0 && tv_dot_main != null) {
                            tv_dot_main.setVisibility(View.VISIBLE); // 就显示
                        } else {
                            tv_dot_main.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("hash", MyApplication.getSharePrefsData("hash"));
                return map;
            }
        };
        MyApplication.requestQueue.add(request);
    }

    @Override
    protected void onResume() {
        // isForeground is static, so code without a reference to this activity can read it. It is
        // true only between onResume and onPause.
        isForeground = true;
        super.onResume();
        JPushInterface.onResume(this);
        // The cart total is recounted on every resume, which covers returning from the cart
        // activity.
        setCartState(); // 购物车
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
        JPushInterface.onPause(this);
    }


    /***************************************** 极光推送 推送信息 处理 *****************************************/

    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static boolean isForeground = false;

    private MessageReceiver mMessageReceiver;

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // SYSTEM_HIGH_PRIORITY puts this receiver ahead of lower-priority ones for ordered broadcasts of
        // this action.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom message action is handled. The text is built for the log only; the
            // effect is the ChangeOrderStateMessage refresh posted to EventBus for its
            // subscribers.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                Log.i("test", "订单状态的改变=" + showMsg.toString());
                //更新订单状态
                EventBus.getDefault().post(new ChangeOrderStateMessage("refresh"));
            }
        }
    }

    /* 按了2遍 后退键 则 直接 退出 app*/
    @Override
    public void onBackPressed() {
        // The first press, or any press more than 2000 ms after the stored time, stores the time
        // and shows a hint, and a press within 2000 ms exits. Presses at 10000 and 11500 ms exit,
        // while presses at 10000 and 12500 ms show the hint again and restart the window. Because
        // the field starts at 0, the first press always shows the hint.
        if (System.currentTimeMillis() - currentBackPressedTime > BACK_PRESSED_INTERVAL) {
            currentBackPressedTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // super is never called, so a back press does not pop fragments or the back stack.
            MyApplication.getInstance().exit();
        }
    }

    /***************************************** 事件总线 相关  *****************************************/
    /** 事件总线 收到通知，更新 “我的” 页的 小圆点 */
    public void onEventMainThread(MessageEvent event) {
        // EventBus calls onEventMainThread methods on the main thread and picks them by parameter
        // type. Only the message "isClick" triggers a new dot request.
        String msg = event.getMessage();
        if (msg.equals("isClick")) {
            setMyDotState(); // "我的" 页的 小圆点
        }
    }

    /**
     * 关闭加载对话框
     */
    public static final int DISMISS = 0;
    /**
     * The handler is created on the thread that builds the activity, so messages sent from other
     * threads run on the main thread. Only DISMISS is handled; other what values are ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS:
                    dismissLoadingDialog();
                    break;
            }
        }
    };

    public void onEventMainThread(ExitMessage event) {
        String msg = event.getMessage();
        if (msg.equals("exit")) {
            finish();
        }
    }

    public void onEventMainThread(Switch2OrderPage event) {
        String msg = event.getMessage();
        int position = event.getPosition();
        // As with a notification opening, the event's position drives the tab highlight and title
        // while the orders fragment at index 1 is shown. A ChangeOrderStateMessage refresh is then
        // posted.
        if (msg.equals("switch2order")) {
            Log.i("test", "switch2order");
            checkedNum(position);
            setTitleName(position);
            switchContent(fragmentList.get(1));
            EventBus.getDefault().post(new ChangeOrderStateMessage("refresh"));
        }
    }

    /**
     * 注销各种事件
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registrations made in initView and initFragmentList. Indices 2 and 1 are
        // MyFragment and NewOrderFragment, so any change to the add order must be mirrored here.
        unregisterReceiver(mMessageReceiver);
        EventBus.getDefault().unregister(fragmentList.get(2)); //MyFragment
        EventBus.getDefault().unregister(fragmentList.get(1)); //newoder
        EventBus.getDefault().unregister(this); // 主页 收到 MessageEvent 事件
    }

}
