/*
 * Gives subclasses a fixed setup order in onCreate (initView, initData, addListener), so initData
 * can use views found in initView and addListener can use both. Each activity is registered with
 * MyApplication on create and removed on destroy, which lets exit() close all of them. It keeps at
 * most one loading dialog at a time.
 */
package com.peltalix.duoraorder_version1.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.peltalix.duoraorder_version1.customView.ZProgressHUD;

/**
 * Activity基类：onCreate中依次调用 initView、initData、addListener
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Bundle savedInstanceState;
    private ZProgressHUD loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before the init calls so subclasses can read it in initView.
        this.savedInstanceState = savedInstanceState;
        MyApplication.getInstance().addActivity(this);
        initView();
        initData();
        addListener();
    }

    public abstract void initView();

    public abstract void initData();

    public abstract void addListener();

    //不可取消的加载框
    public void showNotCancelDialog(String msg) {
        showDialog(msg, false);
    }

    //可取消的加载框
    public void showLoadingDialog(String msg) {
        showDialog(msg, true);
    }

    private void showDialog(String msg, boolean cancelable) {
        // Dismissing first keeps at most one dialog showing before the field is overwritten.
        dismissLoadingDialog();
        loadingDialog = new ZProgressHUD(this, 1);
        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so a dialog that is still showing is not left attached to a finishing
        // activity.
        dismissLoadingDialog();
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
