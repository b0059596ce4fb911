/*
 * Covers the pay page for shipped orders: online payment through the payment library's activity
 * with or without a voucher, cash on delivery, and network failures. Each page comes from payPage,
 * which creates, accepts and ships an order on the test server and opens the page with the extras
 * the order detail passes. runPayment completes an online payment by building the started payment
 * activity and feeding its result back. Outcomes are checked through dialogs, the next started
 * activity and the order state the server reports.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithOrders;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends WithOrders {

    /** A shipped order of these goods (id, count...), and its pay page as the order detail opens it. */
    private PayActivity payPage(Object... idsAndNums) throws Exception {
        // The order is accepted and shipped before the page opens, matching an order whose detail
        // offers confirm receipt.
        String id = order(idsAndNums);
        server.accept(id);
        server.ship(id);
        String price = post("/order/id", "hash", hash, "order_id", id).getJSONObject("result").getString("price");
        final PayActivity pay = Robolectric.buildActivity(PayActivity.class, new Intent()
                .putExtra("code", "C" + id).putExtra("price", price).putExtra("order_id", id)).setup().get();
        // The button reads just 支付 until the page has filled in the amount, so waiting on its text
        // waits for that load.
        idleUntil(() -> !text(pay, R.id.bt_order_pay).equals("支付"));
        return pay;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the payment stand-in the pay page started and hands its answer back. */
    private void runPayment(PayActivity pay) {
        Intent started = shadowOf(pay).getNextStartedActivity();
        // The intent names the app's WXPayEntryActivity class, and the payment library's activity
        // is built from it. Its result code and intent are then handed back to the pay page
        // through receiveResult.
        assertEquals(pay.getPackageName() + ".wxapi.WXPayEntryActivity", started.getComponent().getClassName());
        Activity payment = Robolectric.buildActivity(PaymentActivity.class, started).setup().get();
        shadowOf(pay).receiveResult(started, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
    }

    private String state(String id) throws Exception {
        return post("/order/id", "hash", hash, "order_id", id).getJSONObject("result").getString("state");
    }

    @Test
    public void paysOnlineWithAVoucherOrCashOnDelivery() throws Exception {
        shop("13700000161");

        // online, with the new user's 20元 voucher chosen on its page; the payment succeeds
        final PayActivity pay = payPage("1", 60);
        // The order costs 60 × 2.00 = 120.00. The new account's 20元 voucher is chosen by default,
        // so 120 − 20 = 100 is left to pay.
        assertEquals("120.00元", text(pay, R.id.tv_money_pay));
        assertEquals("-20元", text(pay, R.id.tv_use_vouchers));
        assertEquals("支付 100元", text(pay, R.id.bt_order_pay));
        pay.findViewById(R.id.layout_use_vouchers).performClick();
        Intent choose = shadowOf(pay).getNextStartedActivity();
        Activity vouchers = Robolectric.buildActivity(UseVouchersActivity.class, choose).setup().get();
        ListView list = (ListView) vouchers.findViewById(R.id.listView_voucher);
        // Choosing the same voucher on its page and returning the result leaves the amount at 100.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(pay).receiveResult(choose, shadowOf(vouchers).getResultCode(), shadowOf(vouchers).getResultIntent());
        assertEquals("支付 100元", text(pay, R.id.bt_order_pay));
        // Sets what the payment activity answers the next time it runs.
        PaymentActivity.setNextResult("success");
        pay.findViewById(R.id.bt_order_pay).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        runPayment(pay);
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("支付成功", shadowOf(answer).getMessage().toString());
        answer.onBackPressed(); // only OK closes it, telling the server
        // Back leaves the success dialog open; only its positive button moves on, after which the
        // server holds state 4 for the order.
        assertTrue(answer.isShowing());
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", state(server.lastOrderId()));
        // Asking /paid again for the same order gets an error text, which shows the payment was
        // already recorded.
        assertEquals("订单已支付", post("/paid", "hash", hash, "order_id", server.lastOrderId()).getString("error_text"));

        // online again, 6.50元, no voucher left; by default the payment stand-in answers cancel
        final PayActivity unpaid = payPage("3", 1);
        // One of goods 3 costs 6.50, shown as 6.5元, and there is no voucher left to offer.
        assertEquals("暂无可用代金券", text(unpaid, R.id.tv_use_vouchers));
        assertEquals("支付 6.5元", text(unpaid, R.id.bt_order_pay));
        unpaid.findViewById(R.id.bt_order_pay).performClick();
        idleUntil(() -> shadowOf(unpaid).peekNextStartedActivity() != null);
        runPayment(unpaid);
        answer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否取消当前支付", shadowOf(answer).getMessage().toString());
        // Confirming the cancel returns to the main screen without paying, so the order keeps
        // state 3.
        answer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(unpaid).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", state(server.lastOrderId()));

        // cash on delivery of 200元 earns a voucher, told in a dialog
        final PayActivity cash = payPage("1", 100);
        // Choosing cash hides the online section. The order then costs 100 × 2.00 = 200元, which
        // earns a 10元 voucher.
        cash.findViewById(R.id.rlayout_money_pay).performClick();
        assertEquals(View.GONE, cash.findViewById(R.id.layout_online_pay).getVisibility());
        cash.findViewById(R.id.bt_order_pay).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_number) != null);
        assertEquals("恭喜获得10元代金券，已放入“我的代金券”",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_number)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("4", state(server.lastOrderId()));
    }

    /** Waits until the server has the page's order received, then takes the network away before the page goes on. */
    private void receivedThenDown(PayActivity page, String down, int toasts) throws Exception {
        // Polls the server every 20 ms for up to ten seconds until it reports the page's order
        // received, state 4.
        for (long end = System.currentTimeMillis() + 10000; !state(page.getIntent().getStringExtra("order_id")).equals("4"); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
        // Points the API host at a port with nothing listening, so the page's next request fails
        // and it must show a toast. The toasts argument is the total toast count expected so far.
        System.setProperty("api.host", down);
        idleUntil(() -> ShadowToast.shownToastCount() == toasts);
    }

    @Test
    public void aLostNetworkClosesTheOverlayWithAMessage() throws Exception {
        shop("13700000162");
        // Binding port 0 takes a free port, and closing it leaves that port refusing connections.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        String up = System.getProperty("api.host"), down = "http://127.0.0.1:" + closed.getLocalPort();
        // All four pages, each for ten of goods 1, are loaded while the server is still reachable.
        PayActivity paid = payPage("1", 10), offline = payPage("1", 10), charge = payPage("1", 10), received = payPage("1", 10);

        // the network goes once the goods are marked received, before /paid (online) or /paid/offline (cash)
        PaymentActivity.setNextResult("success");
        paid.findViewById(R.id.bt_order_pay).performClick();
        idleUntil(() -> shadowOf(paid).peekNextStartedActivity() != null);
        runPayment(paid);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs only the click's task, so the page has sent its request but not yet handled the
        // answer when the host is switched.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click, not yet the answer
        receivedThenDown(paid, down, 1);
        // The host is restored before the cash payment so that payment can get as far as marking
        // the goods received.
        System.setProperty("api.host", up);
        offline.findViewById(R.id.rlayout_money_pay).performClick();
        offline.findViewById(R.id.bt_order_pay).performClick();
        receivedThenDown(offline, down, 2);

        // no network when asking for the charge (online) or marking the goods received (cash)
        received.findViewById(R.id.rlayout_money_pay).performClick();
        charge.findViewById(R.id.bt_order_pay).performClick();
        received.findViewById(R.id.bt_order_pay).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() == 4);
        assertTrue(ShadowToast.showedToast("网络异常"));
        // Every dialog that any page showed must be closed after its failed request.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
