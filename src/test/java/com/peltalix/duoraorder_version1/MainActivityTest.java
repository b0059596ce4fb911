/*
 * Robolectric test of MainActivity against the server provided by WithServer. It logs in,
 * registers a shop and places an order through HTTP posts, then opens the activity. It checks tab
 * titles, the message and cart badges, and the header and cart buttons that start other screens.
 * It follows the orders tab as the order moves through its states via simulated pushes and a
 * Switch2OrderPage event. It ends by checking that two back presses finish both MainActivity and
 * an open SearchActivity.
 */
package com.peltalix.duoraorder_version1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.activity.my.SearchActivity;
import com.peltalix.duoraorder_version1.activity.my.ShoppingCartActivity;
import com.peltalix.duoraorder_version1.activity.zxing.CaptureActivity;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.eventBus.messageEvent.Switch2OrderPage;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithServer {

    @Test
    public void tabsBadgesButtonsPushAndBackTwice() throws Exception {
        // login returns the session hash that is sent as "hash" with each later post.
        String hash = login("13800000703");
        post("/setting/signup", "hash", hash, "name", "小卖部", "location", "文三路/1号");
        // The orders value is JSON text mapping a key to item lists, here 60 of goods id 1 at
        // price 2.00.
        post("/order/ajax_send", "hash", hash, "orders", "{\"1\":[{\"id\":\"1\",\"num\":60,\"price\":\"2.00\"}]}");
        // setup() drives the activity through create, start and resume, so its views and first tab
        // exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        TextView title = (TextView) main.findViewById(R.id.title_text);
        assertEquals("商品分类", title.getText().toString());
        push(); // before the orders tab was ever opened
        // a new shop has unread messages and a voucher: the "my" dot shows
        idleUntil(() -> main.findViewById(R.id.tv_dot_main).getVisibility() == View.VISIBLE);

        // the cart badge follows the cart table when the screen comes back
        assertEquals(View.GONE, main.findViewById(R.id.tv_dot_cart).getVisibility());
        // A cart row with the logged-in phone number, written straight into CacheDb.
        GoodsBean good = new GoodsBean();
        good.setId("1");
        good.setNum(2);
        good.setPhone("13800000703");
        CacheDb.replace(main, good);
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_dot_cart).getVisibility());

        main.findViewById(R.id.layout_left).performClick();
        // getNextStartedActivity removes the intent it returns, so each check sees only the start
        // caused by the click just before it.
        assertEquals(CaptureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.layout_right).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        // Built from the real intent so that a second screen is open when the double back press
        // runs.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        main.findViewById(R.id.main_shopping_cart).performClick();
        assertEquals(ShoppingCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.main_mine).performClick();
        assertEquals("我的", title.getText().toString());
        // The right header button is hidden but keeps its layout space on this tab.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.layout_right).getVisibility());

        // the orders tab, refreshed by a push when the wholesaler takes the order
        main.findViewById(R.id.main_groupbuy).performClick();
        assertEquals("我的订单", title.getText().toString());
        // The state text appears only after the list's request returns; until then orderState
        // yields null.
        idleUntil(() -> "等待抢单".equals(orderState(main)));
        server.accept(server.lastOrderId());
        push();
        idleUntil(() -> "供货商已接单".equals(orderState(main)));
        // a payment or a sent order switches to the orders tab already shown: it stays and refreshes
        server.ship(server.lastOrderId());
        EventBus.getDefault().post(new Switch2OrderPage("switch2order", 2));
        idleUntil(() -> "已发货".equals(orderState(main)));

        // back twice within two seconds exits: every open screen closes
        main.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(search.isFinishing());
        controller.destroy();
    }

    /**
     * Simulates a received push by broadcasting MESSAGE_RECEIVED_ACTION with a message, an empty
     * JSON extras object and a title.
     */
    private static void push() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_MESSAGE, "订单状态已改变").putExtra(MainActivity.KEY_EXTRAS, "{}").putExtra(MainActivity.KEY_TITLE, "订单"));
    }

    /**
     * Reads the state text of the first order row. It returns null while the list or a row is not
     * yet present, so waiting conditions stay false rather than throw.
     */
    private static String orderState(MainActivity main) {
        View list = main.findViewById(R.id.listview_order);
        TextView state = list == null ? null : (TextView) list.findViewById(R.id.tv_order_state);
        return state == null ? null : state.getText().toString();
    }
}
