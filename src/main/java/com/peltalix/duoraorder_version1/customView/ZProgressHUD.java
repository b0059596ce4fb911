/*
 * A loading dialog. Calling show resets it to the spinner, while dismissWithSuccess and
 * dismissWithFailure swap the spinner for a mark, set the message and schedule dismissRunnable one
 * second later. Both show and dismiss first remove any pending dismissRunnable, so showing again
 * within that second cancels the earlier timed close, and a manual dismiss leaves nothing queued.
 */
package com.peltalix.duoraorder_version1.customView;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

/**
 * 加载提示框: 转圈 + 文字; dismissWithSuccess / dismissWithFailure 显示结果标记, 约1秒后关闭
 */
public class ZProgressHUD extends Dialog {
    private ProgressBar pb_spinner;
    private ImageView iv_mark;
    private TextView tv_message;
    /**
     * The handler is created on the constructing thread's looper, so the delayed dismiss runs on
     * that thread.
     */
    private Handler handler = new Handler();

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * type: 调用处传 1 或 2, 只为兼容, 不影响显示
     */
    public ZProgressHUD(Context context, int type) {
        super(context, R.style.progress_hud);
        setContentView(R.layout.layout_progress_hud);
        pb_spinner = (ProgressBar) findViewById(R.id.pb_spinner_hud);
        iv_mark = (ImageView) findViewById(R.id.iv_mark_hud);
        tv_message = (TextView) findViewById(R.id.tv_message_hud);
    }

    public void setMessage(String message) {
        tv_message.setText(message);
    }

    /**
     * 只有一种转圈样式, 调用处都传 0
     */
    public void setSpinnerType(int type) {
    }

    @Override
    public void show() {
        handler.removeCallbacks(dismissRunnable);
        pb_spinner.setVisibility(View.VISIBLE);
        iv_mark.setVisibility(View.GONE);
        super.show();
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissRunnable);
        super.dismiss();
    }

    public void dismissWithSuccess(String message) {
        showMark(message, android.R.drawable.checkbox_on_background);
    }

    public void dismissWithFailure(String message) {
        showMark(message, android.R.drawable.ic_dialog_alert);
    }

    //显示结果标记和文字(未显示时先显示), 1秒后关闭
    private void showMark(String message, int markRes) {
        // show runs first because it resets the views to the spinner state and clears any pending
        // close; the mark views are set after it so they are not overwritten.
        show();
        tv_message.setText(message);
        pb_spinner.setVisibility(View.GONE);
        iv_mark.setImageResource(markRes);
        iv_mark.setVisibility(View.VISIBLE);
        // Showing a second result within the second replaces the first pending close, because show
        // removed it.
        handler.postDelayed(dismissRunnable, 1000);
    }
}
