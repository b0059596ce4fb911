/*
 * Holds process-wide state: the single Volley queue, the "info_user" preferences and the list of
 * open activities. instance is set in onCreate, so the static preference helpers work only after
 * the Application has been created. The URL rewriter sends every request to another host when the
 * api.host system property is set.
 */
package com.peltalix.duoraorder_version1.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：请求队列、用户信息(SharedPreferences "info_user")、打开的Activity
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    public static RequestQueue requestQueue;
    /**
     * Filled by BaseActivity on create and emptied on destroy; activities that do not extend
     * BaseActivity, such as SplashActivity, are not tracked.
     */
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                // 设置了 api.host（如 http://127.0.0.1:8080）时，所有请求的协议和主机都换成它
                String host = System.getProperty("api.host");
                if (host == null) {
                    return originalUrl;
                }
                int pathStart = originalUrl.indexOf('/', originalUrl.indexOf("://") + 3);
                return host + (pathStart < 0 ? "" : originalUrl.substring(pathStart));
            }
        }));
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    //退出整个应用：关闭所有打开的Activity
    public void exit() {
        // Walks a copy so that removeActivity calls from finishing activities cannot change the
        // list being iterated.
        for (Activity activity : new ArrayList<>(activityList)) {
            activity.finish();
        }
        activityList.clear();
    }

    private static SharedPreferences getPrefs() {
        // Throws NullPointerException if called before onCreate has set instance.
        return instance.getSharedPreferences("info_user", Context.MODE_PRIVATE);
    }

    //读取用户信息，没有时为""
    public static String getSharePrefsData(String key) {
        return getPrefs().getString(key, "");
    }

    //保存用户信息，value为null时删除该项
    public static void updataSharePrefsData(String key, String value) {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPrefs().edit().putString(key, value).commit();
    }
}
