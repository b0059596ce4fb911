/*
 * Shows ZProgressHUD dialogs. The failure and success helpers create a throwaway HUD on each call
 * and dismiss it with the text. showLoadDialog instead shows a HUD the caller owns and must later
 * dismiss.
 */
package com.peltalix.duoraorder_version1.helper;

import android.content.Context;

import com.peltalix.duoraorder_version1.customView.ZProgressHUD;

/**
 * 提示框帮助类
 */
public class WarmHelper {

    //失败提示，显示后自动消失
    public static void showFailWarmDialog(Context context, String msg) {
        new ZProgressHUD(context, 1).dismissWithFailure(msg);
    }

    //成功提示，显示后自动消失
    public static void showSuccessDialog(Context context, String msg) {
        new ZProgressHUD(context, 1).dismissWithSuccess(msg);
    }

    //加载框
    public static void showLoadDialog(ZProgressHUD zProgressHUD, String msg) {
        zProgressHUD.setMessage(msg);
        zProgressHUD.show();
    }
}
