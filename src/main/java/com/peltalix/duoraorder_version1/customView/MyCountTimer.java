package com.peltalix.duoraorder_version1.customView;

import android.os.CountDownTimer;
import android.widget.Button;

import com.peltalix.duoraorder_version1.R;

/**
 * 验证码计时器
 */
public class MyCountTimer extends CountDownTimer {
    /**
     * 61 seconds, so the first tick shows 60s rather than a shortened value.
     */
    public static final int TIME_COUNT = 61000;//倒计时总时长
    private Button btn;//按钮
    private int endStrRid;
    private int normalColor, timingColor;


    /**
     *
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     * @param btn               显示的按钮
     * @param endStrRid         计时结束时按钮显示的文字资源id
     */
    public MyCountTimer(long millisInFuture, long countDownInterval, Button btn, int endStrRid) {
        // 参数依次为总时长,和计时的时间间隔
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public MyCountTimer(Button btn, int endStrRid) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        this.endStrRid = endStrRid;
    }

    public MyCountTimer(Button btn) {
        super(TIME_COUNT, 1000);
        this.btn = btn;
        endStrRid = R.string.verification;
    }

    /**
     * Colors are only stored; onTick and onFinish use fixed drawables.
     */
    public MyCountTimer(Button btn, int normalColor, int timingColor) {
        this(btn);
        this.normalColor = normalColor;
        this.timingColor = timingColor;
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程
        btn.setBackgroundResource(R.drawable.shape_button_grey);
        // Disabled for the whole countdown so the code cannot be requested twice.
        btn.setEnabled(false);// 防止重复点击
        // Whole seconds remaining, e.g. 59400 ms shows 59s.
        btn.setText("重发(" + millisUntilFinished / 1000 + "s)");
        btn.setTextSize(12);
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        btn.setBackgroundResource(R.drawable.shape_button_red);
        // Restores the original label given by endStrRid, by default the verification string.
        btn.setText(endStrRid);
        btn.setEnabled(true);
    }
}
