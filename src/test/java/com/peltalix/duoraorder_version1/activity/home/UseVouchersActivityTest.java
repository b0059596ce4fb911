/*
 * Checks the voucher chooser that the pay page opens. The test builds the voucher JSON the pay
 * page would pass, from the server's answer for a new order plus an added expired voucher. It then
 * checks that the expired row can't be chosen, while the valid one finishes the page with its id
 * and amount as the result.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UseVouchersActivityTest extends WithServer {

    @Test
    public void choosingAVoucherReturnsItToThePayPage() throws Exception {
        String hash = login("13912345678");
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        // Sixty of goods 1 at 2.00 makes an order of 120, which meets the limit of 100 shown on
        // the voucher row.
        post("/order/ajax_send", "hash", hash, "orders", "{\"1\":[{\"id\":\"1\",\"num\":60,\"price\":\"2.00\"}]}");
        // what PayActivity keeps from /package/order and hands on as "voucher_json"
        JSONObject vouchers = post("/package/order", "hash", hash, "order_id", server.lastOrderId());
        JSONObject voucher = vouchers.getJSONArray("result").getJSONObject(0);
        // an expired one as well, which can't be chosen
        vouchers.getJSONArray("result").put(new JSONObject().put("id", "99").put("amount", "50")
                .put("restriction", "0").put("expire_time", "1500000000"));

        Activity activity = Robolectric.buildActivity(UseVouchersActivity.class, new Intent()
                .putExtra("voucher_json", vouchers.toString())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listView_voucher);
        // There is one row per voucher, and both are laid out after the idle.
        assertEquals(2, list.getChildCount());
        assertEquals("满100可用", ((TextView) list.getChildAt(0).findViewById(R.id.tv_limit_voucher)).getText().toString());

        // Clicking the expired row leaves the page open. The valid row returns RESULT_OK with its
        // id and its amount of 20.
        list.getChildAt(1).performClick();
        assertFalse(activity.isFinishing());
        list.getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(voucher.getString("id"), result.getStringExtra("moren_voucher_id"));
        assertEquals("20", result.getStringExtra("vouchers_num"));
    }
}
