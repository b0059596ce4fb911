/*
 * Static helpers with no shared state, each called on its own. They load JSON arrays from the
 * app's assets into caller-supplied bean lists through GsonHelper and test values for emptiness.
 * They size list and grid views to their full content, format prices, turn item maps into
 * GoodsBean lists, map order status codes to display text and read launch and package info. They
 * also show a dial dialog, decode scaled bitmaps and fill bean fields from a JSONObject by
 * reflection. None of the methods keep state between calls; the caller owns any list passed in and
 * must create it first.
 */
package com.peltalix.duoraorder_version1.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.bean.CartBean;
import com.peltalix.duoraorder_version1.bean.ConfigOrderBean;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.MyDialog;
import com.peltalix.duoraorder_version1.gson.Gson_CityBean;
import com.peltalix.duoraorder_version1.gson.Gson_rules;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公用封装帮助类
 */

public class CommonHelper {
    //读取JSON文件 最后放入到 List<Gson_CityBean>
    public static void getJSON(Context context, String fileName, List<Gson_CityBean> list_City) {
        // Reads the whole asset into memory in 1024-byte chunks, parses the text as a top-level
        // JSON array, and re-serializes each element for GsonHelper.json2Object. The caller's list
        // is appended to, never cleared, so calling twice doubles its contents; an IO or JSON
        // error is only printed, and elements added before a failing element stay in the list.
        try {
            InputStream stream = context.getAssets().open(fileName);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            int len = -1;
            while ((len = stream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // Decodes the bytes with the platform default charset, which is UTF-8 on Android, so
            // the asset must be UTF-8 text whose root is an array, not an object.
            JSONArray jsonArray = new JSONArray(new String(bos.toByteArray()));
            stream.close();
            bos.close();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Gson_CityBean gson_cityBean = GsonHelper.json2Object(jsonObject.toString(), Gson_CityBean.class);
                list_City.add(gson_cityBean);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //读取json文件  得到规则列表
    public static void getRulesJSON(Context applicationContext, String fileName, List<Gson_rules> rules) {
        // Same read-parse-convert steps as getJSON, but each array element becomes a Gson_rules
        // appended to the caller's list; errors are printed and swallowed the same way.
        try {
            InputStream stream = applicationContext.getAssets().open(fileName);

            byte[] buffer = new byte[1024];

            ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
            int len = -1;
            while ((len = stream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            JSONArray jsonArray = new JSONArray(new String(bos.toByteArray()));
            stream.close();
            bos.close();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Gson_rules gson_rules = GsonHelper.json2Object(jsonObject.toString(), Gson_rules.class);
                rules.add(gson_rules);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null counts as empty. Uri, CharSequence, Collection, Map and arrays are empty when their
     * length or size is zero, and every other type is never empty. Examples: "" gives true, " "
     * gives false since its length is 1, new int[0] gives true, and an Integer 0 gives false.
     */
    public static boolean isEmpty(Object obj) {
        boolean result;
        if (obj != null) {
            if (obj instanceof Uri) {
                result = ((Uri) obj).toString().length() == 0;      // 判断Uri不为空&&非空字符串
            } else if (obj instanceof CharSequence) {
                result = ((CharSequence) obj).length() == 0;        // 判断字符序列不为空&&非空字符串  String StringBuffer StringBuilder 都属于CharSequence对象
            } else if (obj instanceof Collection<?>) {
                result = ((Collection<?>) obj).isEmpty();           // 判断集合不为空&&非空字符串  如List ArrayList等集合对象
            } else if (obj instanceof Map<?, ?>) {
                result = ((Map<?, ?>) obj).isEmpty();               // 判断Map不为空&&非空字符串
            } else if (obj.getClass().isArray()) {
                result = Array.getLength(obj) == 0;                 // 判断数组不为空&&非空字符串
            } else {
                result = false;                                     // 其他对象
            }
        } else {
            result = true;                                          // null对象
        }
        return result;
    }

    //主动获得软键盘及设置
    public static void getSoftInput(EditText editText) {
        // Focus is requested first so the keyboard attaches to this field; toggleSoftInput flips
        // the current state, so if the keyboard is already showing this call hides it.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //ListView嵌套到 ScrollView
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, so the current layout height is left as
        // is.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // measure(0, 0) passes unspecified specs, so each row reports its natural height rather
        // than one limited by the list's own size; every row is inflated fresh through getView
        // with no recycled view.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }

        // The fixed height is the row heights plus one divider between each pair of rows, e.g.
        // three 48px rows with a 2px divider give 144 + 2 × 2 = 148.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        //listView.getDividerHeight()获取子项间分隔符占用的高度
        //params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // Setting the params again is what makes the view relayout at the new fixed height, so the
        // list shows all rows inside an outer scroll container.
        listView.setLayoutParams(params);
    }

    //double转String类型的字符串截取两位数
    public static String double2String(double dou) {
        // 得到DecimalFormat对象
        DecimalFormat formater = new DecimalFormat();
        // 保留两位小数
        formater.setMaximumFractionDigits(2);
        //不进行数字分组
        formater.setGroupingSize(0);
        // 四舍五入
        formater.setRoundingMode(RoundingMode.HALF_UP);
        // HALF_UP rounds a float sum such as 84.19999999999999 to "84.2" and 2.679 to "2.68";
        // trailing zeros are dropped, so 2.50 gives "2.5".
        return formater.format(dou);
    }

    //转化成一个 list<GoodsBean>
    public static List<GoodsBean> change2ListOrder(List<Map<String, Object>> list) {
        // Each map must hold all twelve keys read below; a missing key makes get return null and
        // toString throw NullPointerException, and a num that isn't an integer string throws
        // NumberFormatException. Output keeps the input order, one GoodsBean per map.
        List<GoodsBean> goodsList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            GoodsBean goodsBean = new GoodsBean();
            goodsBean.setId(list.get(i).get("id").toString());
            goodsBean.setName(list.get(i).get("name").toString());
            goodsBean.setNum(Integer.parseInt(list.get(i).get("num").toString()));
            goodsBean.setCode(list.get(i).get("code").toString());
            goodsBean.setUnit(list.get(i).get("unit").toString());
            goodsBean.setBarcode(list.get(i).get("barcode").toString());
            goodsBean.setBoxin(list.get(i).get("boxin").toString());
            goodsBean.setLogo(list.get(i).get("logo").toString());
            goodsBean.setSpecify(list.get(i).get("specify").toString());
            goodsBean.setPrice(list.get(i).get("price").toString());
            goodsBean.setParent_id(list.get(i).get("parent_id").toString());
            goodsBean.setCcid(list.get(i).get("ccid").toString());
            goodsList.add(goodsBean);
        }
        return goodsList;
    }

    //根据订单状态和评价状态返回显示文字 "5":无人接单系统取消
    public static String getState(String flag, String appraisal) {
        // Branches are checked top to bottom and the first match wins; a COMPILED flag is split by
        // appraisal "1" or "0". A flag that matches no branch returns the empty string. flag must
        // be non-null, while appraisal is only read when flag equals COMPILED.
        String state = "";
        if (flag.equals(BaseConfig.RUNNING)) {
            state = "等待抢单";
        } else if (flag.equals(BaseConfig.RECEVIN)) {
            state = "供货商已接单";
        } else if (flag.equals(BaseConfig.FAHUO)) {
            state = "已发货";
        } else if (flag.equals(BaseConfig.COMPILED) && appraisal.equals("1")) {
            state = "订单已完成";
        } else if (flag.equals(BaseConfig.COMPILED) && appraisal.equals("0")) {
            state = "待评价";
        } else if (flag.equals(BaseConfig.CONCEL)) {
            state = "订单已取消";
        } else if (flag.equals("5")) {
            state = "无人接单，订单已被系统取消";
        }
        return state;
    }

    //根据订单状态和评价状态返回显示文字 取消与"5"无人接单系统取消同样显示为已取消
    public static String getOrderState(String flag, String appraisal) {
        // Same mapping as getState except that both the cancel constant and "5" give one text; an
        // unknown flag still yields "".
        String state = "";
        if (flag.equals(BaseConfig.RUNNING)) {
            state = "等待抢单";
        } else if (flag.equals(BaseConfig.RECEVIN)) {
            state = "供货商已接单";
        } else if (flag.equals(BaseConfig.FAHUO)) {
            state = "已发货";
        } else if (flag.equals(BaseConfig.COMPILED) && appraisal.equals("1")) {
            state = "订单已完成";
        } else if (flag.equals(BaseConfig.COMPILED) && appraisal.equals("0")) {
            state = "待评价";
        } else if (flag.equals(BaseConfig.CONCEL) || flag.equals("5")) {
            state = "订单已取消";
        }
        return state;
    }

    //判断是否是第一次启动应用
    public static boolean isFirstEnter(Context context) {
        // Only the exact stored string "false" marks a later launch; a missing key or any other
        // value counts as the first launch, so this method only reads the flag and never writes
        // it.
        boolean firstEnter = true;
        SharedPreferences pref = context.getSharedPreferences("info_user", Context.MODE_PRIVATE);
        String guideFlag = pref.getString("guide_activity", "ture");
        if (guideFlag.equals("false")) {
            firstEnter = false;
        }
        return firstEnter;
    }

    //显示拨打电话自定义的dialog
    public static void showCustomDialog(final Context context, final String telNum) {
        // Inflated with a null parent, so the view is handed to MyDialog as a standalone content
        // view. The button listeners are attached after show(), which still works because they are
        // set on the same inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.make_phone_dialog, null);
        TextView tv_telnum = (TextView) view.findViewById(R.id.tv_number);
        tv_telnum.setText(telNum);
        final MyDialog builder = new MyDialog(context, 0, 0, view, R.style.dialog);
        builder.show();
        TextView tv_concel = (TextView) view.findViewById(R.id.bt_concel_dialog);
        TextView tv_sure = (TextView) view.findViewById(R.id.bt_sure_dialog);
        tv_concel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call. This button does not dismiss the dialog, only the cancel button does.
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel://" + telNum));
                context.startActivity(intent);
            }
        });
    }

    // 根据长宽对图片进行缩放
    public static Bitmap createImageThumbnail(String bitmapPath, int height, int width) {
        // Two decode passes: the first with inJustDecodeBounds reads only the image's size into
        // the options and returns no bitmap, then a sample size is chosen and the real decode
        // runs. height and width must be non-zero or the integer division throws.
        Bitmap mBitmap = null;
        BitmapFactory.Options mOptions = new BitmapFactory.Options();
        mOptions.inJustDecodeBounds = true;

        mBitmap = BitmapFactory.decodeFile(bitmapPath, mOptions);// 此时返回的bitmap为null
        /**
         *mOptions.outHeight为原始图片的高
         mOptions采样率
         */
        int heightRatio = mOptions.outHeight / height;
        // Integer ratios, taking the smaller one: a 3000-high, 4000-wide image with targets 400
        // and 500 gives 7 and 8, so inSampleSize is 7. A target larger than the image gives 0,
        // which the decoder treats as 1, a full-size decode.
        int widthRatio = mOptions.outWidth / width;
        // 取两个比例中较小的一个作为采样率
        if (heightRatio <= widthRatio) {
            widthRatio = heightRatio;
        }
        mOptions.inSampleSize = widthRatio;

        Log.i("test", "缩放比例=" + mOptions.inSampleSize);
        //读取图片
        mOptions.inJustDecodeBounds = false;
        // The same options object is reused, so the sample size chosen above applies; this time a
        // real bitmap is returned, or null if the file can't be decoded.
        mBitmap = BitmapFactory.decodeFile(bitmapPath, mOptions);

        return mBitmap;
    }

    //完成json到实体类的转化
    public static Object fromJsonToJava(JSONObject json, Class<?> beanClass) throws Exception {
        // Builds the bean with its no-arg constructor and walks only the fields beanClass itself
        // declares, not inherited ones, using each field name as the JSON key. Absent keys, JSON
        // null and "" are skipped and keep the field's default. Values are read as strings and
        // parsed by field type, and types other than long, String, double, int and Date are
        // ignored. For example, "12.5" fills a double field price with 12.5.
        Field[] fields = beanClass.getDeclaredFields();
        Object object = beanClass.newInstance();

        for (Field field : fields) {
            field.setAccessible(true);
            String keyJson = field.getName();
            try {
                // json.get throws for a missing key, which is how absent keys are detected; only
                // this lookup is guarded, so a parse failure below, such as "abc" into an int,
                // propagates out of the method.
                json.get(keyJson);
            } catch (Exception e) {
                continue;
            }
            if (json.isNull(keyJson) || "".equals(json.getString(keyJson))) {
                continue;
            }
            if (field.getType().equals(Long.class) || field.getType().equals(long.class)) {
                field.set(object, Long.parseLong(json.getString(keyJson)));
            } else if (field.getType().equals(String.class)) {
                field.set(object, json.getString(keyJson));
            } else if (field.getType().equals(Double.class) || field.getType().equals(double.class)) {
                field.set(object, Double.parseDouble(json.getString(keyJson)));
            } else if (field.getType().equals(Integer.class) || field.getType().equals(int.class)) {
                field.set(object, Integer.parseInt(json.getString(keyJson)));
            } else if (field.getType().equals(Date.class)) {
                // Uses the legacy Date.parse rules; a string in a format it can't read throws
                // IllegalArgumentException out of the method.
                field.set(object, new Date(Date.parse(json.getString(keyJson))));
            }
        }
        return object;
    }

    /**
     * 获得当前的app版本号
     *
     * @param context
     * @return 当前版本号
     */
    public static int getAppVersionCode(Context context) {
        // Returns versionCode, but -1 when versionName is null or empty, even if a code exists. If
        // the package lookup fails, the error is logged and 0 is returned.
        int versioncode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionName
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            versioncode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return -1;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versioncode;
    }

    /**
     * 获得当前的VersionName
     *
     * @param context
     * @return 当前版本号
     */
    public static String getAppVersionName(Context context) {
        // Yields "" when the version name is null, empty or can't be read, so callers never get
        // null.
        String versionName = "";
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionName
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    //获取渠道名
    public static String getChannelName(FragmentActivity ctx) {
        // Returns null for a null activity, a missing meta-data bundle, an absent key or a failed
        // package lookup. Bundle.getString also returns null when the manifest value was stored as
        // a number, so the channel value must be text.
        if (ctx == null) {
            return null;
        }
        String channelName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                //注意此处为ApplicationInfo 而不是 ActivityInfo,因为友盟设置的meta-data是在application标签中，而不是某activity标签中，所以用ApplicationInfo
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
                        Log.i("test", String.valueOf(channelName));
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return channelName;
    }

    // 将List<Map<String,Object>>逐项转为GoodsBean，返回的List<CartBean>为空列表
    public static Collection<? extends CartBean> change2CartBean(List<Map<String, Object>> mapList, List<ConfigOrderBean> list) {
        // cartList is never filled, so the result is always empty; each map is still converted, so a
        // missing key still throws.
        List<CartBean> cartList = new ArrayList<>();
        List<GoodsBean> goodsList = new ArrayList<>();
        // Per-map conversion matches change2ListOrder key for key, so the same twelve keys must be
        // present in every map.
        for (int i = 0; i < mapList.size(); i++) {
            GoodsBean goodsBean = new GoodsBean();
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
            goodsList.add(goodsBean);
        }


        return cartList;
    }

    //GridView嵌套到 ScrollView
    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // A grid without an adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }
        // Measures only the first item of each row and steps by the column count, assuming all
        // items in a row share a height. For example, 7 items in 3 columns measure items 0, 3 and
        // 6, giving three rows. The loop expects a positive column count.
        int col = gridView.getNumColumns();
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i += col) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计每行子项的总高度
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Row heights are summed with no vertical spacing added, unlike the ListView version's
        // divider term.
        params.height = totalHeight;
       // int left, int top, int right, int bottom
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        gridView.setLayoutParams(params);
    }

}
