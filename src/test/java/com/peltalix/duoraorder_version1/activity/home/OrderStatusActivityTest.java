/*
 * Checks the order status timeline page and its list adapter. The first test makes an order on the
 * test server, has it accepted and shipped, and opens the page with that order's id and state. It
 * then checks one row per step: submitted, accepted with the wholesaler's name, and shipping,
 * whose connecting line is hidden because it is the last row. The second test feeds the adapter
 * two accepted states, one without a wholesaler, and checks that a reused row clears the name.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.adapter.OrderAdapter;
import com.peltalix.duoraorder_version1.gson.Gson_State_Order;
import com.peltalix.duoraorder_version1.helper.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrderStatusActivityTest extends WithServer {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheOrdersStateTimeline() throws Exception {
        String hash = login("13912345678");
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        // The orders field maps a category id to its goods; here it holds ten of goods 1 at 2.00.
        post("/order/ajax_send", "hash", hash, "orders", "{\"1\":[{\"id\":\"1\",\"num\":10,\"price\":\"2.00\"}]}");
        String id = server.lastOrderId();
        server.accept(id);
        server.ship(id);

        OrderStatusActivity activity = Robolectric.buildActivity(OrderStatusActivity.class, new Intent()
                .putExtra("order_id", id).putExtra("state", "3").putExtra("apprails", "0")).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView_order_state);
        // Rows arrive from the server asynchronously, and three rows match the three steps so far.
        // The extra idle lets the list lay out its children before getChildAt is called.
        idleUntil(() -> list.getAdapter().getCount() == 3);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("订单状态", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals("订单已提交，等待批发商接单", text(list.getChildAt(0), R.id.tv_detail_order));
        assertEquals("1", text(list.getChildAt(0), R.id.tv_pushnum_order));
        assertEquals("城东酒水批发部", text(list.getChildAt(1), R.id.tv_pifashang_name));
        assertEquals("发货中~", text(list.getChildAt(2), R.id.tv_describle_order));
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.tv_line_order).getVisibility());
    }

    @Test
    public void anAcceptedStateWithoutItsWholesalerShowsNoName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListView list = new ListView(activity);
        // The JSON is parsed with the app's own helper, so the adapter gets the same beans it
        // would get from the server. The second state has no wholesaler object.
        OrderAdapter states = new OrderAdapter(activity, GsonHelper.json2Object("{\"result\":[{\"state\":\"2\",\"create_time\":\"1500000000\","
                + "\"wholesaler\":{\"name\":\"城东酒水批发部\"}},{\"state\":\"2\",\"create_time\":\"1500000000\"}]}", Gson_State_Order.class).getResult());
        View row = states.getView(0, null, list);
        // Reusing the row that showed a name for a state without a wholesaler must clear the name,
        // not keep the old one.
        states.getView(1, row, list); // the row comes back
        assertEquals("", text(row, R.id.tv_pifashang_name));
    }
}
