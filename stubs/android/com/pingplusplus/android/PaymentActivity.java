package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment screen (a payment service, not served): it takes no payment and
 * answers "cancel" (unpaid) at once, unless a test has set another answer with setNextResult().
 * The manifest's .wxapi.WXPayEntryActivity is an alias to it.
 */
public class PaymentActivity extends Activity {

    private static String nextResult;

    /** Sets the answer ("success", "fail", "cancel", "invalid") of the next payment only. */
    public static void setNextResult(String result) {
        nextResult = result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult == null ? "cancel" : nextResult;
        nextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }
}
