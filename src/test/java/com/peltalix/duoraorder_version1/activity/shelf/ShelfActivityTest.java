/*
 * Checks the shelf screen, which groups the goods of the shop's sent orders by category, against
 * the test server. One order is sent before the screen opens; the test then taps a shelf's
 * pictures to open the detail screen, adds a goods, and checks the cart bar, the database row and
 * the cart popup. The test ends by giving the shelf screen an answer that is not shelf JSON and
 * checking that the cached shelves stay shown. The JVM default locale is switched to German for
 * the whole test and set back after it.
 */
package com.peltalix.duoraorder_version1.activity.shelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.database.CacheDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShelfActivityTest extends WithServer {
    /**
     * Captured when the instance is created, before the test changes the default, so that the
     * After method can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Locale.setDefault is JVM-wide; without this reset, later tests would format numbers with
        // a decimal comma.
        Locale.setDefault(locale);
    }

    @Test
    public void showsOrderedGoodsByCategoryAndAddsAShelfGoodToTheCart() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        String hash = login("13800000084");
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        // The orders JSON is keyed by category id: two goods at 6 each under "1" and one goods at
        // 2 under "2", which gives two shelves, and the first shelf shows "2 goods".
        post("/order/ajax_send", "hash", hash, "note", "", "orders",
                "{\"1\":[{\"id\":\"1\",\"num\":6},{\"id\":\"2\",\"num\":6}],\"2\":[{\"id\":\"32\",\"num\":2}]}");
        ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        ListView shelves = (ListView) shelf.findViewById(R.id.listview_Replenishment_order);
        // The rows are built after the shelf request is answered, so the test waits for both
        // shelves.
        idleUntil(() -> shelves.getChildCount() == 2);
        View drinks = shelves.getChildAt(0);
        assertEquals("酒水饮料", ((TextView) drinks.findViewById(R.id.tv_name_goos)).getText().toString());
        assertEquals("2件商品", ((TextView) drinks.findViewById(R.id.tv_count_shelf)).getText().toString());

        // a tap (no swipe) on the row's pictures opens that shelf
        View pictures = drinks.findViewById(R.id.myHorizontalScrollView);
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 80 ms apart, count as a tap rather than a swipe, so
        // the horizontal scroller passes the click on and the shelf opens.
        pictures.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pictures.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 20, 20, 0));
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        ActivityController<ShelfDetailActivity> controller = Robolectric.buildActivity(ShelfDetailActivity.class, intent).setup();
        // The detail screen is given window focus, as on a device, before its views are read.
        controller.windowFocusChanged(true);
        ShelfDetailActivity detail = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("酒水饮料", ((TextView) detail.findViewById(R.id.tv_title_name)).getText().toString());
        assertEquals(2, detail.shelfAdapter.getCount());
        assertEquals("还未选定商品", ((TextView) detail.findViewById(R.id.tv_price_shelf)).getText().toString());

        // 可口可乐 330ml comes in sixes; the cart bar follows once the ball lands
        ListView goods = (ListView) detail.findViewById(R.id.listview_shelf);
        // Header views come first in the ListView's children, so the first goods row sits at index
        // getHeaderViewsCount().
        View cola = goods.getChildAt(goods.getHeaderViewsCount());
        assertEquals("可口可乐 330ml", ((TextView) cola.findViewById(R.id.tv_name)).getText().toString());
        cola.findViewById(R.id.layout_add_goods).performClick();
        // The cart bar changes only after the add animation ends; 600 ms of looper time lets it
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("6", ((TextView) detail.findViewById(R.id.tv_show_count)).getText().toString());
        // 6 × 2.0 = 12.0, and it must be written with a dot even though the default locale uses a
        // decimal comma.
        assertEquals("共 ¥12.0", ((TextView) detail.findViewById(R.id.tv_price_shelf)).getText().toString());
        // The same 6 is stored in tb_cart for this goods and this phone, so the bar matches the
        // database.
        assertEquals(6, CacheDb.queryNum(detail, "select num from tb_cart where id=? and phone=?", new String[]{"1", "13800000084"}));

        detail.findViewById(R.id.bt_showCartPopu_detail).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup reports the item count, 6, from the one goods added.
        assertEquals("共 6 件商品", ((TextView) popup.getContentView().findViewById(R.id.tv_count_popwin)).getText().toString());

        // an answer that is not the shelves' JSON (here a picture) leaves the cached shelves shown
        System.setProperty("api.host", "http://127.0.0.1:" + server.port() + "/img");
        List<String> answered = new ArrayList<>();
        // Records the URL of every request the queue finishes, so the test can tell when the shelf
        // request has been answered.
        MyApplication.requestQueue.addRequestFinishedListener(request -> answered.add(request.getUrl()));
        ShelfActivity again = Robolectric.buildActivity(ShelfActivity.class).setup().get();
        // It waits for that request to finish, not for the list to change, because this answer
        // must leave the list unchanged.
        idleUntil(() -> answered.contains("https://api.order-service.example/shelf"));
        // The two shelves from the first visit are still shown; the answer that failed to parse
        // did not clear them.
        assertEquals(2, ((ListView) again.findViewById(R.id.listview_Replenishment_order)).getAdapter().getCount());
    }
}
