/*
 * Shows the current user's cart as an order confirmation screen and submits it to the server.
 * Contact details and a saved note come from shared preferences. The cart rows are read from the
 * local database only on the first window focus and grouped by parent_id into an always-expanded
 * list; the item count is summed in the database, and the total price comes from the launching
 * intent's "sum_price" extra. The order button opens a confirm dialog whose sure button posts the
 * order JSON, the note and a stored hash: code 200 clears the note and cart and opens
 * MainActivity, 601 opens UploadCardActivity, and any other code toasts the server's error_text. A
 * broadcast receiver, registered in initView and unregistered in onDestroy, records a store flag
 * from pushed messages.
 */
package com.peltalix.duoraorder_version1.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.activity.market_info.UploadCardActivity;
import com.peltalix.duoraorder_version1.adapter.MyExpandAdapter;
import com.peltalix.duoraorder_version1.base.BaseActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.customView.MyExpandableListView;
import com.peltalix.duoraorder_version1.customView.ZProgressHUD;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.helper.CommonHelper;
import com.peltalix.duoraorder_version1.helper.ExampleUtil;
import com.peltalix.duoraorder_version1.helper.ParamHelper;
import com.peltalix.duoraorder_version1.helper.SwitchPageHelper;
import com.peltalix.duoraorder_version1.helper.WarmHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MakeSureOrderActivity extends BaseActivity implements AbsListView.OnScrollListener {

    public static final String KEY_EXTRAS = "extras";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TITLE = "title";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Set true in onResume and false only in onDestroy, so it stays true while this activity is
     * paused or stopped.
     */
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    private TextView tv_price_order, tv_show_num_order,tv_luoji_sure;
    private MyExpandableListView listview_order;
    private EditText et_note_show;
    private Button bt_immediately_order;
    /**
     * Guards onWindowFocusChanged so the database load and totals run once per activity instance,
     * not on every focus regain.
     */
    private boolean isFirstEnter = true;
    /**
     * Group keys (distinct parent_id values) and their goods, both null until loadExpandDbData
     * runs and both handed to MyExpandAdapter.
     */
    private List<String> parent = null;
    private Map<String, List<GoodsBean>> map = null;
    private MyExpandAdapter myExpandAdapter;
    private ZProgressHUD zProgressHUD;
    /**
     * Initial socket timeout in milliseconds (20 s) for the order request, used with Volley's
     * default retry count and backoff multiplier.
     */
    private static final int MY_SOCKET_TIMEOUT_MS = 20000;
    /**
     * Flat list of cart goods that is actually submitted; it stays null until the first focus, and
     * sendOrder does nothing while it is null or empty.
     */
    private List<GoodsBean> orderlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_make_sure_order);
        // Paired with unregisterReceiver in onDestroy; registering here keeps the two calls
        // balanced for each activity instance.
        registerMessageReceiver();
        setTitleName();
        findViewByID();
    }

    private void findViewByID() {
        tv_price_order = (TextView) findViewById(R.id.tv_price_order);
        tv_show_num_order = (TextView) findViewById(R.id.tv_show_num_order);
        listview_order = (MyExpandableListView) findViewById(R.id.listview_order);
        et_note_show = (EditText) findViewById(R.id.et_note_show);
        TextView tv_name_order = (TextView) findViewById(R.id.tv_name_order);
        // Name, phone and location are read from shared preferences under the keys "name", "phone"
        // and "location".
        tv_name_order.setText(MyApplication.getSharePrefsData("name"));
        TextView tv_phone_sure = (TextView) findViewById(R.id.tv_phone_sure);
        tv_phone_sure.setText(MyApplication.getSharePrefsData("phone"));
        TextView tv_address_sure = (TextView) findViewById(R.id.tv_address_sure);
        tv_address_sure.setText(MyApplication.getSharePrefsData("location"));
        bt_immediately_order = (Button) findViewById(R.id.bt_immediately_order);
        tv_luoji_sure=(TextView)findViewById(R.id.tv_luoji_sure);
    }

    private void setTitleName() {
        TextView tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_title_name.setText("确认订单");
    }

    @Override
    public void initData() {
        setNoteText();
    }

    private void setNoteText() {
        String note = MyApplication.getSharePrefsData("note");
        // A null or empty saved note leaves the field as the layout defines it.
        if (null != note && note.length() > 0) {
            et_note_show.setText(note);
        }
    }

    /**
     * load ExpandDb data
     */
    private void loadExpandDbData() {
        //get goods from db
        List<Map<String, Object>> mapList = CacheDb.queryAllData(this, "select * from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        // Built from the same rows as the grouped map but through CommonHelper, so what is sent
        // and what is displayed come from two separate conversions.
        orderlist = new ArrayList<>();
        orderlist.addAll(CommonHelper.change2ListOrder(mapList));
        //set
        parent = new ArrayList<>();
        map = new HashMap<>();

        //get parent id
        HashSet<String> hashSet = new HashSet<>();
        for (int i = 0; i < mapList.size(); i++) {
            // Appending "" turns each value into a String, and the HashSet drops duplicates, so
            // each parent id becomes exactly one group; the group order follows HashSet iteration,
            // not database order.
            hashSet.add(mapList.get(i).get("parent_id") + "");
        }
        //iterator parent id
        Iterator it = hashSet.iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            parent.add(key);
            List<GoodsBean> list = new ArrayList<>();
            //get db data
            for (int i = 0; i < mapList.size(); i++) {
                if (key.equals(mapList.get(i).get("parent_id"))) {
                    GoodsBean goodsBean = new GoodsBean();
                    // Every listed column must be non-null, since toString is called on each
                    // value; num must parse as an int or parseInt throws NumberFormatException.
                    goodsBean.setId(mapList.get(i).get("id").toString());
                    goodsBean.setName(mapList.get(i).get("name").toString());
                    goodsBean.setNum(Integer.parseInt(mapList.get(i).get("num").toString()));
                    goodsBean.setCode(mapList.get(i).get("code").toString());
                    goodsBean.setUnit(mapList.get(i).get("unit").toString());
                    goodsBean.setBarcode(mapList.get(i).get("barcode").toString());
                    goodsBean.setBoxin(mapList.get(i).get("boxin").toString());
                    goodsBean.setLogo(mapList.get(i).get("logo").toString());
                    goodsBean.setSpecify(mapList.get(i).get("specify").toString());
                    goodsBean.setPrice(mapList.get(i).get("price").toString());
                    goodsBean.setParent_id(mapList.get(i).get("parent_id").toString());
                    goodsBean.setCcid(mapList.get(i).get("ccid").toString());
                    list.add(goodsBean);
                }
            }
            //put data into map
            map.put(key, list);
        }
        myExpandAdapter = new MyExpandAdapter(this, parent, map);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Turns off the over-scroll glow and stretch on API levels that support it.
            listview_order.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Removing the indicator, together with the group click handler in addListener that
        // consumes clicks, means groups can never be collapsed.
        listview_order.setGroupIndicator(null);
        listview_order.setAdapter(myExpandAdapter);
        //expand all group
        if (null != myExpandAdapter && parent.size() > 0) {
            for (int i = 0; i < parent.size(); i++) {
                listview_order.expandGroup(i);
            }
        }

        // The logistics line is revealed only after the list has been filled.
        tv_luoji_sure.setVisibility(View.VISIBLE);

    }

    //set all price
    public void setSumPrice() {
        // The total is not recomputed from the cart; it is whatever the caller put in "sum_price",
        // and getDouble gives 0.0 if that key is absent.
        double sum_price = getIntent().getExtras().getDouble("sum_price");
        tv_price_order.setText("¥" + CommonHelper.double2String(sum_price));
    }

    public void setSumNum() {
        //get sum num
        int all_num = CacheDb.queryAllNum(this, "select sum(num) from tb_cart where phone=?", new String[]{MyApplication.getSharePrefsData("phone")});
        tv_show_num_order.setText("共计 " + all_num + " 件");
    }

    @Override
    public void addListener() {
        listview_order.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so the default expand/collapse toggle never
                // runs.
                return true;
            }
        });

        listview_order.setOnScrollListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back_title:
                // Only a non-empty note is saved; clearing the field and leaving keeps the
                // previously stored note, which setNoteText restores next time.
                if (et_note_show.getText().length() > 0) {
                    MyApplication.updataSharePrefsData("note", et_note_show.getText().toString());
                }
                SwitchPageHelper.finishThisActivityOutRight(this);
                break;
            case R.id.bt_immediately_order:
                showSendDialog();
                break;
        }
    }

    private void showSendDialog() {
        View holderView = LayoutInflater.from(this).inflate(R.layout.make_phone_dialog, null);
        TextView tv_telnum = (TextView) holderView.findViewById(R.id.tv_number);
        TextView tv_call_title = (TextView) holderView.findViewById(R.id.tv_makecall_dialog);
        tv_call_title.setText("确认下单");
        tv_telnum.setText("您是否确认下单!");
        // The dialog is shown first, and the cancel and sure listeners are then attached to views
        // inside holderView, which the dialog displays.
        final MyDialog builder = new MyDialog(this, holderView, R.style.dialog);
        builder.show();
        TextView tv_concel = (TextView) holderView.findViewById(R.id.bt_concel_dialog);
        TextView tv_sure = (TextView) holderView.findViewById(R.id.bt_sure_dialog);
        tv_concel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before sending so the dialog cannot trigger a second submission.
                builder.dismiss();
                //send order
                sendOrder();
            }
        });
    }

    private void sendOrder() {
        if (null != orderlist && orderlist.size() > 0) {
            // The JSON is built once and reused both as the "orders" parameter and as the extra
            // passed to MainActivity on success.
            final String order_json = ParamHelper.getOrderJSON(orderlist);

            //deal loading
            zProgressHUD = new ZProgressHUD(this, 2);
            // The loading indicator is kept in a field so that every response path can dismiss it
            // through dismisszProgressDialog.
            WarmHelper.showLoadDialog(zProgressHUD, "正在提交订单,请稍等...");

            //send order
            sendOrder(order_json);
        }
    }

    private void sendOrder(final String order_json) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.shop.example/order/ajax_send", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                //analysis json
                try {
                    JSONObject object = new JSONObject(s);
                    // getInt throws JSONException when "code" is missing or not numeric; the catch
                    // below then hides the loader without showing any toast.
                    if (object.getInt("code") == 200) {
                        dismisszProgressDialog();
                        Toast.makeText(MakeSureOrderActivity.this, "下单成功", Toast.LENGTH_LONG).show();
                        // Writing null clears the stored note so the next order starts empty.
                        MyApplication.updataSharePrefsData("note", null);
                        //delete db data
                        CacheDb.deleteAllOrder(MakeSureOrderActivity.this);
                        //switch view
                        Bundle bundle=new Bundle();
                        bundle.putString("order_json", order_json);
                        bundle.putInt("position",2);
                        // position 2 is passed to MainActivity in the bundle together with the
                        // submitted JSON.
                        SwitchPageHelper.startOtherActivityInRight(MakeSureOrderActivity.this, MainActivity.class,bundle);
                    }
                    // For code 601 the upload screen is opened and the server's error_text is
                    // shown.
                    if (object.getInt("code") == 601) {
                        SwitchPageHelper.startOtherActivityInRight(MakeSureOrderActivity.this, UploadCardActivity.class);
                        dismisszProgressDialog();
                        Toast.makeText(MakeSureOrderActivity.this, object.optString("error_text"), Toast.LENGTH_LONG).show();
                    }
                    // Any other code leaves the cart and the note as they are and only reports
                    // error_text.
                    if (object.getInt("code") != 200 && object.getInt("code") != 601) {
                        dismisszProgressDialog();
                        Toast.makeText(MakeSureOrderActivity.this, object.optString("error_text"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    dismisszProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Runs on network failure, or on timeout once the retry policy is exhausted.
                dismisszProgressDialog();
                Toast.makeText(MakeSureOrderActivity.this, "网络异常", Toast.LENGTH_LONG).show();
            }
        }) {
            //set params
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the note is read from the
                // field at send time.
                return setParams(order_json);
            }
        };
        //init policy to prevent socket timeout
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //add to queue
        MyApplication.requestQueue.add(stringRequest);
    }

    private void dismisszProgressDialog() {
        // No HUD exists until the first send, so the null check keeps callbacks from failing.
        if (null != zProgressHUD) {
            zProgressHUD.dismiss();
        }
    }

    //set params
    private Map<String, String> setParams(String order_json) {
        // This local map shadows the field of the same name; the grouped cart data is not touched.
        Map<String, String> map = new HashMap<>();
        // The stored "hash" goes with every order request.
        map.put("hash", MyApplication.getSharePrefsData("hash"));
        map.put("orders", order_json);
        map.put("note", et_note_show.getText().toString());
        return map;
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority only affects ordered broadcasts, where this receiver runs ahead of
        // lower-priority ones.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * The activity is registered as the scroll listener in addListener, but both callbacks are
     * no-ops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onBackPressed() {
        // The note is saved after super.onBackPressed, which is fine because the write only
        // touches shared preferences, not views.
        super.onBackPressed();
        if (et_note_show.getText().length() > 0) {
            MyApplication.updataSharePrefsData("note", et_note_show.getText().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
        // Matches the registration in initView; it runs once per instance.
        unregisterReceiver(mMessageReceiver);
    }

    //新建一个内部类
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores any broadcast whose action differs from the one the filter was registered
            // for.
            if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String messge = intent.getStringExtra(KEY_MESSAGE);
                String extras = intent.getStringExtra(KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                }


                // Any non-null extras, even an empty string, set store to "1"; only a missing
                // extra resets both store and store_id to "0".
                if (null != extras) {
                    MyApplication.updataSharePrefsData("store", "1");
                } else {
                    MyApplication.updataSharePrefsData("store", "0");
                    MyApplication.updataSharePrefsData("store_id", "0");
                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Loading on first focus instead of in initData means the list and totals are filled after
        // the window is shown; the cart is loaded before the totals are written.
        if (hasFocus && isFirstEnter) {
            isFirstEnter = false;
            loadExpandDbData();
            setSumNum();
            setSumPrice();
        }

    }
}
