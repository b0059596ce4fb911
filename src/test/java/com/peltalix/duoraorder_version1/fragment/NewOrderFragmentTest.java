/*
 * Exercises the orders tab of MainActivity against a WithOrders server seeded with 21 orders in
 * four states. It checks each row's state, price and action texts, then paging. A load-more with
 * an emptied hash and one against an unreachable host must each reset the footer, leaving the
 * second page to a third try. It then drives the row actions: cancelling through a dialog, opening
 * the rating and payment screens, and a pushed ChangeOrderStateMessage that reloads the list from
 * its first page.
 */
package com.peltalix.duoraorder_version1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithOrders;
import com.peltalix.duoraorder_version1.activity.home.AppraisalActivity;
import com.peltalix.duoraorder_version1.activity.home.PayActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.ChangeOrderStateMessage;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewOrderFragmentTest extends WithOrders {

    /**
     * Set once the orders tab is shown; text reads its rows through the adapter.
     */
    private ListView list;

    /** The text of a view in the row of the n-th order shown (0 the newest; the list has a header row). */
    private String text(int n, int id) {
        // getView builds the row from the adapter, so rows off screen can still be read; n + 1
        // skips the header, so n 0 reads adapter position 1.
        return ((TextView) list.getAdapter().getView(n + 1, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsPagesCancelsPaysRatesAndRefreshes() throws Exception {
        shop("13700000131");
        // 17 filler orders plus the four named below make 21, one more than the 20 the first page
        // shows.
        for (int i = 0; i < 17; i++) {
            order("1", 10);
        }
        String taken = order("1", 10);
        String shipped = order("1", 10, "2", 5);
        String done = order("2", 6);
        String waiting = order("1", 50);
        // taken is only accepted, shipped is also shipped, done is also received, and waiting
        // stays untouched; newest first, the rows read waiting, done, shipped, taken.
        server.accept(taken);
        server.accept(shipped);
        server.ship(shipped);
        server.accept(done);
        server.ship(done);
        post("/order/ajax_received", "hash", hash, "order_id", done);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a push before the orders tab was ever shown
        EventBus.getDefault().post(new ChangeOrderStateMessage("refresh"));
        // The push above arrived before the tab was ever shown, and the tab must still load
        // normally afterwards.
        activity.findViewById(R.id.main_groupbuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) activity.findViewById(R.id.listview_order);
        // The header, 20 orders and the footer make 22 adapter rows.
        idleUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals("等待抢单", text(0, R.id.tv_order_state));
        assertEquals("订单金额：100.0元", text(0, R.id.tv_order_price));
        assertEquals("取消订单", text(0, R.id.tv_order_opreate));
        assertEquals("待评价", text(1, R.id.tv_order_state));
        assertEquals("去评价", text(1, R.id.tv_order_opreate));
        assertEquals("已发货", text(2, R.id.tv_order_state));
        // The shipped order holds two goods, one of each kind asked for.
        assertEquals("买了 可口可乐 330ml 等2 件商品", text(2, R.id.tv_buy_nums));
        assertEquals("确认收货", text(2, R.id.tv_order_opreate));
        assertEquals("供货商已接单", text(3, R.id.tv_order_state));
        assertEquals("联系批发商", text(3, R.id.tv_order_opreate));

        // a refused and a failed load-more stop the footer and leave the second page to ask again
        View footer = list.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) list.findViewById(R.id.xlistview_footer_hint_textview);
        // With an empty hash the request is refused, and the footer hint must return to its idle
        // text.
        MyApplication.updataSharePrefsData("hash", "");
        footer.performClick();
        idleUntil(() -> hint.getText().toString().equals("查看更多"));
        MyApplication.updataSharePrefsData("hash", hash);
        // Port 1 on the local host has no server, so the second try fails with the network toast.
        System.setProperty("api.host", "http://127.0.0.1:1");
        footer.performClick();
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()) && hint.getText().toString().equals("查看更多"));
        // Points the app back at the test server so the third try succeeds.
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        // the 21st order comes with the second page
        footer.performClick();
        // The 21st order joins the list, making 23 rows, and a page shorter than 20 hides the
        // footer.
        idleUntil(() -> list.getAdapter().getCount() == 23);
        assertEquals(View.GONE, footer.getVisibility());

        // cancel: the dialog's 取消 keeps the order, 确定 cancels it
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_order_opreate).performClick();
        // Adapter position 1 is the newest order, waiting; the first dialog is dismissed, so the
        // second click opens a new one.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_concel_dialog).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_order_opreate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        idleUntil(() -> text(0, R.id.tv_order_state).equals("订单已取消"));
        assertEquals("您已取消该订单", text(0, R.id.tv_order_opreate));
        // A direct post reads the server's own record to confirm the cancel.
        assertEquals("0", post("/order/id", "hash", hash, "order_id", waiting).getJSONObject("result").getString("state"));

        // rate the completed order, pay the shipped one
        list.getAdapter().getView(2, null, list).findViewById(R.id.tv_order_opreate).performClick();
        // Position 2 is done, which offers rating; position 3 below is shipped, which offers
        // payment.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppraisalActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(done, rate.getStringExtra("order_id"));
        assertEquals("1", rate.getStringExtra("wholesaler_id"));
        list.getAdapter().getView(3, null, list).findViewById(R.id.tv_order_opreate).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(shipped, pay.getStringExtra("order_id"));
        assertEquals("33.00", pay.getStringExtra("price"));

        // a wholesaler takes an order; the push's refresh reloads the list from its first page
        server.accept(order("2", 1));
        // A 22nd order, created and accepted just now, becomes the newest.
        EventBus.getDefault().post(new ChangeOrderStateMessage("refresh"));
        // The reload fetches only the first page again: 22 orders exist, but the list holds the
        // header, 20 rows and the footer.
        idleUntil(() -> list.getAdapter().getCount() == 22 && text(0, R.id.tv_order_state).equals("供货商已接单"));
        assertEquals("订单已取消", text(1, R.id.tv_order_state));
        // No tap since the payment check has started an activity, so the queue is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
