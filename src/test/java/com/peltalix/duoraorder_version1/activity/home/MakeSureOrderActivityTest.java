/*
 * Drives the order confirmation page end to end against the test server. A signed-up shop fills
 * its cart with goods from two categories and opens the page with the cart total. The test checks
 * the grouped list and the totals, then confirms the order with a note. It follows the started
 * intent into the main screen's orders tab. Finally it checks on the server that one order per
 * category was stored with the right prices and note, and that the local cart was emptied.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.database.CacheDb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MakeSureOrderActivityTest extends WithServer {

    @Test
    public void sendsTheWholeCartAsOneOrderPerCategory() throws Exception {
        // The returned hash is the session that every later server call in this test uses. Signing
        // up gives the account a shop name and address before any order is placed.
        String hash = login("13800000083");
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        // 酒水饮料: 6 x 2.00 + 6 x 2.60; 休闲零食: 2 x 5.80
        toCart(hash, "1", 6, "2", 6, "32", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeSureOrderActivity.class);
        // The page is handed the total rather than computing it: 6 × 2.00 + 6 × 2.60 + 2 × 5.80 =
        // 12 + 15.6 + 11.6 = 39.2, which matches the cart.
        intent.putExtra("sum_price", 39.2);
        ActivityController<MakeSureOrderActivity> controller = Robolectric.buildActivity(MakeSureOrderActivity.class, intent).setup();
        // Window focus is delivered by its own call here, separately from setup.
        controller.windowFocusChanged(true);
        MakeSureOrderActivity activity = controller.get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.listview_order);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(5, list.getCount()); // two group rows, three goods rows, all expanded
        // The three goods add up to 6 + 6 + 2 = 14 pieces.
        assertEquals("共计 14 件", ((TextView) activity.findViewById(R.id.tv_show_num_order)).getText().toString());
        View bottom = (View) activity.findViewById(R.id.bt_immediately_order).getParent(); // rows reuse the id tv_price_order
        assertEquals("¥39.2", ((TextView) bottom.findViewById(R.id.tv_price_order)).getText().toString());

        ((TextView) activity.findViewById(R.id.et_note_show)).setText("门口放着");
        activity.findViewById(R.id.bt_immediately_order).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        // Sending runs asynchronously, so the test waits until the page has started its next
        // activity before reading it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        // Position 2 selects the orders tab, which is confirmed by the title of a main screen
        // built from the same intent.
        assertEquals(2, extras.getInt("position"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("我的订单", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        JSONObject sent = new JSONObject(extras.getString("order_json"));
        // The sent JSON is keyed by category: category 1 holds the two drinks and category 2 holds
        // the one snack.
        assertEquals(2, sent.getJSONArray("1").length());
        assertEquals(1, sent.getJSONArray("2").length());

        JSONArray orders = post("/order/store", "hash", hash).getJSONArray("result");
        assertEquals(2, orders.length());
        // The order of the two stored orders is not fixed, so both orderings are accepted: 12.00 +
        // 15.60 = 27.60 and 2 × 5.80 = 11.60.
        String prices = orders.getJSONObject(0).getString("price") + " " + orders.getJSONObject(1).getString("price");
        assertTrue(prices, prices.equals("27.60 11.60") || prices.equals("11.60 27.60"));
        assertEquals("门口放着", post("/order/id", "hash", hash, "order_id", server.lastOrderId()).getJSONObject("result").getString("note"));
        // A successful send empties this phone's rows in the local cart table, so their count sums
        // to zero.
        assertEquals(0, CacheDb.queryAllNum(activity, "select sum(num) from tb_cart where phone=?", new String[]{"13800000083"}));
    }

}
