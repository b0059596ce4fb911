/*
 * Checks the order detail page for each order state, opening every detail from the main screen's
 * orders tab the way a user would. The first test places four orders for a shop and moves three of
 * them through accept, ship and receive on the test server. It then opens each detail and checks
 * its header, goods, total, which buttons show and which page each button starts. It also cancels
 * one order, and checks that both a stale session and a stopped server close the loading dialog. A
 * second test checks that a reused goods row clears a price it showed before.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithOrders;
import com.peltalix.duoraorder_version1.adapter.OrderDetailAdapter;
import com.peltalix.duoraorder_version1.bean.GoodsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends WithOrders {

    /**
     * Both fields are set by the first test before open is called, and open reads both of them.
     */
    private MainActivity main;
    private ListView list;

    /** Opens the detail of the n-th order of the orders tab (0 the newest) and waits for its header. */
    private OrderDetailActivity open(int n) throws Exception {
        // Adapter positions run one ahead of order indexes, hence n + 1. Clicking the row's click
        // area makes the main screen start the detail, and that started intent is then built into
        // a real page.
        list.getAdapter().getView(n + 1, null, list).findViewById(R.id.layout_click_order).performClick();
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The pay button layout becomes visible once the detail has loaded, so callers read the
        // page only after this wait.
        idleUntil(() -> detail.findViewById(R.id.layout_button_pay).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheOrderAndWhatItsStateAllows() throws Exception {
        // Sets up a shop for this phone, and the later order and post calls work with its hash.
        shop("13700000141");
        String done = order("2", 6);
        // Goods 1 costs 2.00 and goods 2 costs 2.60. So taken totals 10 × 2.00 + 5 × 2.60 = 33,
        // and shipped totals 10 × 2.00 = 20.00.
        String shipped = order("1", 10);
        String taken = order("1", 10, "2", 5);
        order("36", 10, "39", 7); // 10 × 5.2 + 7 × 4.6
        // Moves done to received, shipped to shipped, and taken only to accepted. The fourth order
        // stays waiting for a wholesaler.
        server.accept(done);
        server.ship(done);
        post("/order/ajax_received", "hash", hash, "order_id", done);
        server.accept(shipped);
        server.ship(shipped);
        server.accept(taken);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_groupbuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) main.findViewById(R.id.listview_order);
        // The orders tab loads its list asynchronously, so the test waits for all six adapter
        // positions before opening any row.
        idleUntil(() -> list.getAdapter().getCount() == 6);

        // waiting for a wholesaler: no phone yet
        OrderDetailActivity detail = open(0);
        assertEquals("暂无批发商接单", text(detail, R.id.tv_wholer_order));
        // The list is newest first, so index 0 is the last order placed: 10 × 5.2 + 7 × 4.6 = 52 +
        // 32.2 = 84.2.
        assertEquals("¥84.2", text(detail, R.id.tv_show_sum_price));
        detail.findViewById(R.id.bt_connect_wholer).performClick();
        assertEquals("暂无批发商电话,请联系客服", ShadowToast.getTextOfLatestToast());

        // taken: header, goods, the wholesaler's phone, reviews and status pages, cancel
        detail = open(1);
        assertEquals("订单详情", text(detail, R.id.tv_title_name));
        // The shown order number must equal the code the server holds for the same order.
        assertEquals(post("/order/id", "hash", hash, "order_id", taken).getJSONObject("result").getString("code"),
                text(detail, R.id.tv_num_order_show));
        assertEquals("供货商已接单", text(detail, R.id.tv_state_order));
        assertEquals("城东酒水批发部", text(detail, R.id.tv_wholer_order));
        assertEquals("暂无备注", text(detail, R.id.tv_note_order));
        assertEquals(2, ((ListView) detail.findViewById(R.id.myListView_show_order)).getAdapter().getCount());
        assertEquals("¥33", text(detail, R.id.tv_show_sum_price));
        assertEquals("已接单", text(detail, R.id.tv_send_state));
        assertEquals(View.VISIBLE, shown(detail, R.id.bt_cancel_order_pay));
        assertEquals(View.VISIBLE, shown(detail, R.id.bt_connect_whosaler));
        assertEquals(View.GONE, shown(detail, R.id.layout_status_button_pay));
        assertEquals(View.GONE, shown(detail, R.id.layout_pingjia));
        detail.findViewById(R.id.bt_connect_whosaler).performClick();
        // The contact dialog shows the wholesaler's phone number. It is dismissed so that later
        // clicks reach the page.
        assertEquals("13800000001", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_number)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        // The wholesaler area opens its ratings page with the wholesaler's name and id. The status
        // area opens the timeline with the order id, state 2 for accepted and 0 for not yet rated.
        detail.findViewById(R.id.layout_show_whole_order).performClick();
        Intent score = shadowOf(detail).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("城东酒水批发部", score.getStringExtra("title_name"));
        assertEquals("1", score.getStringExtra("wholesaler_id"));
        detail.findViewById(R.id.layout_show_status_order).performClick();
        Intent status = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderStatusActivity.class.getName(), status.getComponent().getClassName());
        assertEquals(taken, status.getStringExtra("order_id"));
        assertEquals("2", status.getStringExtra("state"));
        assertEquals("0", status.getStringExtra("apprails"));
        // Confirming the cancel dialog makes the page finish once the server answers, and
        // afterwards the server holds state 0 for that order.
        detail.findViewById(R.id.bt_cancel_order_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        final OrderDetailActivity cancelled = detail;
        idleUntil(cancelled::isFinishing);
        assertEquals("0", post("/order/id", "hash", hash, "order_id", taken).getJSONObject("result").getString("state"));

        // shipped: only 确认收货, which goes to pay
        detail = open(2);
        assertEquals("已发货", text(detail, R.id.tv_send_state));
        assertEquals(View.VISIBLE, shown(detail, R.id.layout_status_button_pay));
        assertEquals(View.GONE, shown(detail, R.id.bt_cancel_order_pay));
        // Confirm receipt goes straight to the pay page, passing the order id, the server's price
        // and a non-empty order code.
        detail.findViewById(R.id.bt_sure_receving_pay).performClick();
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(shipped, pay.getStringExtra("order_id"));
        assertEquals("20.00", pay.getStringExtra("price"));
        assertTrue(pay.getStringExtra("code").length() > 0);

        // completed, not rated: only 去评价
        detail = open(3);
        assertEquals("待评价", text(detail, R.id.tv_state_order));
        assertEquals(View.VISIBLE, shown(detail, R.id.layout_pingjia));
        assertEquals(View.GONE, shown(detail, R.id.layout_time));
        detail.findViewById(R.id.bt_apprails_status).performClick();
        Intent rate = shadowOf(detail).getNextStartedActivity();
        assertEquals(AppraisalActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(done, rate.getStringExtra("order_id"));
        assertEquals("1", rate.getStringExtra("wholesaler_id"));

        // the user logged in on another phone (code 401), then no network: the loading dialog closes
        post("/sign/postsms", "phone", "13700000141");
        // Signing in again with a fresh SMS code replaces the session that the page built next
        // still holds.
        post("/sign/register", "phone", "13700000141", "code", server.lastCode("13700000141"));
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_click_order).performClick();
        Intent again = shadowOf(main).getNextStartedActivity();
        // The page is built twice from the same intent: first against the live server, then after
        // the server stops. Each time the loading dialog must close, and the second time a network
        // toast must show.
        Robolectric.buildActivity(OrderDetailActivity.class, again).setup();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.stop();
        Robolectric.buildActivity(OrderDetailActivity.class, again).setup();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGoodsOfNoPriceShowsNoneOnARowThatComesBack() {
        // Exercises the adapter alone. Row 0 shows 2.00, then the same view is reused for a goods
        // bean with no price set, which must leave the price text empty rather than the old 2.00.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsBean cola = new GoodsBean();
        cola.setPrice("2.00");
        OrderDetailAdapter goods = new OrderDetailAdapter(Arrays.asList(cola, new GoodsBean()), activity);
        View row = goods.getView(0, null, new ListView(activity));
        goods.getView(1, row, new ListView(activity));
        assertEquals("", ((TextView) row.findViewById(R.id.tv_price_item)).getText().toString());
    }
}
