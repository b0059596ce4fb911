/*
 * Decides where the app opens. When CommonHelper.isFirstEnter is true it starts phone
 * verification, otherwise MainActivity, and then finishes itself so Back never returns to this
 * screen.
 */
package com.peltalix.duoraorder_version1.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.helper.CommonHelper;

/**
 * 启动页: 第一次进入或已退出登录时去验证码登录, 否则直接进主页
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CommonHelper.isFirstEnter(this)) {
            startActivity(new Intent(this, VerificationPhoneActivity.class));
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }
}
