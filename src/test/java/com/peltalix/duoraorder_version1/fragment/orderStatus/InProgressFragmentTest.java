/*
 * Checks InProgressFragment, which lists one state's orders for the logged-in shop. The user signs
 * up and places two orders, and only the second is accepted, so a fragment built with "1" and "0"
 * shows the first one alone. Tapping that row opens OrderDetailActivity with the order id and both
 * arguments. Two pulls to refresh, one with an emptied hash and one against an unreachable host,
 * must each return the header to its idle hint.
 */
package com.peltalix.duoraorder_version1.fragment.orderStatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.home.OrderDetailActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InProgressFragmentTest extends WithServer {

    @Test
    public void listsTheOrdersOfOneStateAndOpensOne() throws Exception {
        String hash = login("13900000904");
        // Signing up stores the shop's name and location on the server.
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        // The orders value maps a category id to its goods; this order holds 10 of goods 1 and 12
        // of goods 23.
        post("/order/ajax_send", "hash", hash, "orders", "{\"1\":[{\"id\":\"1\",\"num\":10,\"price\":\"2.00\"},{\"id\":\"23\",\"num\":12,\"price\":\"1.10\"}]}");
        // lastOrderId is read right after each send, so it names the order just placed.
        String waiting = server.lastOrderId();
        post("/order/ajax_send", "hash", hash, "orders", "{\"2\":[{\"id\":\"32\",\"num\":24,\"price\":\"5.80\"}]}");
        // Accepting the second order moves it out of the waiting state, leaving the first as the
        // only one listed.
        server.accept(server.lastOrderId());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        InProgressFragment fragment = InProgressFragment.newInstance("1", "0");
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        final ListView list = (ListView) fragment.getView().findViewById(R.id.listview_progress_order);
        // refresh header, the one order still waiting, footer
        idleUntil(() -> list.getAdapter().getCount() == 1 + 2);
        View row = list.getChildAt(1);
        // 10 + 12 = 22 goods in the waiting order.
        assertEquals("22件商品", ((TextView) row.findViewById(R.id.tv_count_order)).getText().toString());
        assertEquals("等待抢单", ((TextView) row.findViewById(R.id.tv_status_order)).getText().toString());

        list.performItemClick(row, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(waiting, next.getStringExtra("order_id"));
        // The extras repeat the two arguments given to newInstance.
        assertEquals("1", next.getStringExtra("state"));
        assertEquals("0", next.getStringExtra("apprias"));

        // a refused and a failed refresh stop the pull header
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        // With the hash emptied the refresh is refused, and the header must go back to its idle
        // hint.
        MyApplication.updataSharePrefsData("hash", "");
        pull(list);
        idleUntil(() -> hint.getText().toString().equals("下拉刷新"));
        // Port 1 on the local host has no server, so the second refresh fails with the network
        // toast.
        System.setProperty("api.host", "http://127.0.0.1:1");
        pull(list);
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && hint.getText().toString().equals("下拉刷新"));
        main.destroy();
    }

    /** Pulls the list down 300px in steps and lets go. */
    private static void pull(View list) {
        // Steps y from 20 to 420 by 100: 20 is the down, 120 to 320 are moves, and 420 is the up,
        // which Math.min clamps to 320 so the finger lets go where it stopped; every event shares
        // one down time.
        long down = SystemClock.uptimeMillis();
        for (int y = 20; y <= 420; y += 100) {
            int action = y == 20 ? MotionEvent.ACTION_DOWN : y == 420 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 50, Math.min(y, 320), 0);
            list.dispatchTouchEvent(ev);
            ev.recycle();
        }
    }
}
