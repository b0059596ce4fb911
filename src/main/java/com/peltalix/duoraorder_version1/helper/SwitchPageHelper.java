/*
 * Starts or finishes activities and immediately sets a slide animation pair. Forward starts slide
 * the new screen in from the right. startOtherActivityInLeft and finishThisActivityOutRight use
 * the reverse pair, so that start looks like going back. All bundle-taking variants build their
 * intent through getIntent.
 */
package com.peltalix.duoraorder_version1.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltalix.duoraorder_version1.R;

/**
 * 页面跳转帮助类：新页面从右侧进入，关闭时向右侧退出
 */
public class SwitchPageHelper {

    public static void startOtherActivityInRight(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
        // overridePendingTransition must directly follow startActivity or finish to apply to that
        // transition.
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void startOtherActivityInRight(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(getIntent(activity, cls, bundle));
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void startOtherActivityInLeft(Activity activity, Class<?> cls, Bundle bundle) {
        activity.startActivity(getIntent(activity, cls, bundle));
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    public static void startOtherActivityForResultInRight(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
        // The result comes back to the calling activity's onActivityResult together with
        // requestCode.
        activity.startActivityForResult(getIntent(activity, cls, bundle), requestCode);
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void finishThisActivityOutRight(Activity activity) {
        activity.finish();
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private static Intent getIntent(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // A null bundle simply means no extras are added.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }
}
