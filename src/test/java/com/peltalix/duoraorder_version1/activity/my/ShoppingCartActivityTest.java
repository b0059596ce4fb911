/*
 * Drives the cart page against the test server, with the cart rows seeded over HTTP and through
 * CacheDb before the page opens. The first test groups the goods by top category, each group with
 * its own minimum order, then removes and adds rows and checks each group's shortfall and total.
 * It then sends one group with a note, checks the stored order on the server, and clears the group
 * that is left. The other two tests cover a shop that has not signed up, which is sent to
 * certification with its cart kept, and a failed config load, which must still close the loading
 * dialog.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.market_info.UploadCardActivity;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartActivityTest extends WithServer {

    @Test
    public void sendsAGroupOnceOverItsMinimumThenClearsTheRest() throws Exception {
        // login returns the session hash that the post and toCart calls below pass to the server.
        String hash = login("13800000081");
        // Signing up the shop is what allows a group to be ordered; the second test leaves this
        // out and gets the certification screen instead.
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        // 酒水饮料 (from 100元): 6 x 2.60; 休闲零食 (from 80元): 13 x 5.80 + 1 x 9.80; 粮油调味 (from 150元): 1 x 58.00
        toCart(hash, "2", 6, "32", 13, "35", 1, "44", 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShoppingCartActivity cart = openCart(main.get());
        LinearLayout groups = (LinearLayout) cart.findViewById(R.id.layout_order_cart);
        // Three groups, one for each category seeded above, in the order the cart page lays them
        // out.
        assertEquals(3, groups.getChildCount());
        assertEquals("100元起送", text(groups.getChildAt(0), R.id.tv_sendPrice_cart));
        // The drinks total is 6 × 2.60 = 15.60, and 100 − 15.60 leaves 84.4 to reach the minimum.
        assertEquals("差84.4元", text(groups.getChildAt(0), R.id.tv_gt_cart));
        // The snacks total is 13 × 5.80 + 1 × 9.80 = 75.40 + 9.80 = 85.20, which is at or above
        // 80, so the button offers to order.
        assertEquals("立即下单", text(groups.getChildAt(1), R.id.tv_gt_cart));

        // the drinks' only row goes, and with it the group; then the snacks fall under their minimum and back
        tap(groups.getChildAt(0), 0, R.id.layout_remove_goods);
        View snacks = groups.getChildAt(0);
        // The two trailing spaces are part of the text the page builds for the label.
        assertEquals("休闲零食  ", text(snacks, R.id.tv_kind_cart));
        // its order button still finds the snacks, now first in the page
        snacks.findViewById(R.id.tv_gt_cart).performClick();
        // Cancelling the confirmation dialog sends nothing; this step only shows that the button
        // still finds its group after the group above it was removed.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_concel_dialog).performClick();
        // Row 1 is the 9.80 goods, a single unit, so removing it deletes the row; 85.20 − 9.80 =
        // 75.40, and 80 − 75.40 = 4.6 short.
        tap(snacks, 1, R.id.layout_remove_goods);
        assertEquals("差4.6元", text(snacks, R.id.tv_gt_cart));
        // One more 5.80 unit gives 75.40 + 5.80 = 81.2, back over the 80 minimum, so the button
        // reads "order now" again.
        tap(snacks, 0, R.id.layout_add_goods);
        assertEquals("共 ¥81.2", text(snacks, R.id.tv_sum_price_cart));
        assertEquals("立即下单", text(snacks, R.id.tv_gt_cart));

        ((TextView) snacks.findViewById(R.id.et_note_cart)).setText("下午送");
        snacks.findViewById(R.id.tv_gt_cart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        // Sending is asynchronous; the test waits until the page starts an activity and then
        // expects the main screen.
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // After the order, the already built main activity has switched its title to "my orders".
        assertEquals("我的订单", ((TextView) main.get().findViewById(R.id.title_text)).getText().toString());
        // The server's order list is read back to check what was sent: the 81.20 total, a single
        // goods line, and the note typed above.
        JSONObject order = post("/order/store", "hash", hash).getJSONArray("result").getJSONObject(0);
        assertEquals("81.20", order.getString("price"));
        assertEquals(1, new JSONArray(order.getString("goods")).length());
        assertEquals("下午送", post("/order/id", "hash", hash, "order_id", order.getString("id")).getJSONObject("result").getString("note"));

        // the sent group left the cart; the one left is cleared from the title bar
        ShoppingCartActivity again = openCart(main.get());
        LinearLayout left = (LinearLayout) again.findViewById(R.id.layout_order_cart);
        assertEquals(1, left.getChildCount());
        // Only the 58.00 group is left: 150 − 58.00 = 92.0 short.
        assertEquals("差92.0元", text(left.getChildAt(0), R.id.tv_gt_cart));
        again.findViewById(R.id.button_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_empty_cart).getVisibility());
        // Clearing the cart deletes this user's rows from tb_cart, so the sum of num is 0.
        assertEquals(0, CacheDb.queryAllNum(again, "select sum(num) from tb_cart where phone=?", new String[]{"13800000081"}));
        // The main activity built at the start is destroyed so that it does not outlive this test.
        main.destroy();
    }

    @Test
    public void aShopNotYetRegisteredIsSentToCertification() throws Exception {
        // No signup call is made, so the server treats this shop as not registered.
        String hash = login("13800000082");
        // a goods of no batch
        GoodsBean goods = goods(hash, "1", 60).get(0);
        // With its batch set to null, the goods row is written straight into CacheDb, bypassing
        // the add buttons, so the cart also holds a goods with no batch.
        goods.setBatch(null);
        CacheDb.replace(RuntimeEnvironment.getApplication(), goods);
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        LinearLayout groups = (LinearLayout) cart.findViewById(R.id.layout_order_cart);
        idleUntil(() -> groups.getChildCount() == 1);
        groups.getChildAt(0).findViewById(R.id.tv_gt_cart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_sure_dialog).performClick();
        idleUntil(() -> shadowOf(cart).peekNextStartedActivity() != null);
        assertEquals(UploadCardActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请先完善店铺信息", ShadowToast.getTextOfLatestToast());
        // The refused order leaves all 60 units in tb_cart.
        assertEquals(60, CacheDb.queryAllNum(cart, "select sum(num) from tb_cart where phone=?", new String[]{"13800000082"}));
    }

    @Test
    public void aFailedConfigLoadClosesTheLoadingDialog() throws Exception {
        toCart(login("13800000083"), "1", 6);
        // The server is stopped after the cart is seeded, so only the cart page's own loading
        // request fails.
        server.stop();
        Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        // The loading dialog is taken as soon as setup returns, while the request is still in
        // progress, so that it can be watched until it closes.
        final Dialog loading = ShadowDialog.getLatestDialog();
        idleUntil(() -> !loading.isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads the text of a TextView found by id under the given view.
     */
    private static String text(View group, int id) {
        return ((TextView) group.findViewById(id)).getText().toString();
    }

    /** Taps a button on one goods row of a group and lets the page handle it. */
    private static void tap(View group, int row, int button) {
        ListView goods = (ListView) group.findViewById(R.id.myListView_goods);
        goods.getChildAt(row).findViewById(button).performClick();
        // The row's button works through the main looper; idling it lets the group's totals and
        // labels update before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the main screen's cart tab and waits for the cart page's groups. */
    private ShoppingCartActivity openCart(MainActivity main) throws Exception {
        main.findViewById(R.id.main_shopping_cart).performClick();
        // Builds the cart from the intent the tab click started, as a real launch would, rather
        // than from an empty one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, intent).setup().get();
        LinearLayout groups = (LinearLayout) cart.findViewById(R.id.layout_order_cart);
        // The groups are filled after the page's load finishes, so at least one group must appear
        // before the page is handed back.
        idleUntil(() -> groups.getChildCount() > 0);
        return cart;
    }

}
