/*
 * Tests KindDetailActivity, which lists a category's child kinds on the left and their goods, page
 * by page, on the right, with a cart bar and two popups. The first test opens the drinks category
 * and retries a load-more that failed offline. It then adds a batch to the cart, switches child
 * kind and then parent kind through the kind popup, and checks that opens with a stale session or
 * a stopped server close the loading dialog. The second test feeds thirty cached kinds so the
 * popup must scroll.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.helper.ACache;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class KindDetailActivityTest extends WithServer {
    /**
     * Captured before a test switches the default, and restored after it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesChildKindsAndPagedGoodsSwitchesKindAndFillsTheCart() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        String hash = login("13900000902");
        // the top-level categories as the home page caches them, for the kind popup
        ACache.get(RuntimeEnvironment.getApplication()).put(BaseConfig.HOME_GRID_DATA, post("/category", "hash", hash).toString());
        Intent drinks = new Intent().putExtra("big_kind", "酒水饮料").putExtra("parent_id", "1");
        ActivityController<KindDetailActivity> controller = Robolectric.buildActivity(KindDetailActivity.class, drinks).setup();
        final KindDetailActivity activity = controller.get();
        controller.windowFocusChanged(true); // the first load waits for the window focus
        final ListView left = (ListView) activity.findViewById(R.id.listView1_kind);
        ListView goods = (ListView) activity.findViewById(R.id.listView2_goods);
        // Three child kinds on the left, and the first 20 goods of the selected one on the right.
        idleUntil(() -> activity.childCatograyAdapter.getCount() == 3 && activity.goodsAdapter.getCount() == 20);
        assertEquals("碳酸饮料", text(left.getChildAt(1), R.id.tv_catogray));

        // the next page of 碳酸饮料, first with no network: the footer stops and the next try asks for that page again
        System.setProperty("api.host", "http://127.0.0.1:1");
        goods.findViewById(R.id.xlistview_footer_content).performClick();
        // Advances the looper clock by 500 ms so the delayed work the click started runs before
        // waiting for the toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        goods.findViewById(R.id.xlistview_footer_content).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // 20 + 2: the retry fetched the second page, so the failed try had not moved the page on.
        idleUntil(() -> activity.goodsAdapter.getCount() == 22);

        // one batch of 可口可乐 330ml (6 x 2.00) into the cart bar and its popup
        goods.getChildAt(1).findViewById(R.id.layout_add_goods).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("6", text(activity.getWindow().getDecorView(), R.id.tv_show_count));
        // 6 × 2.00 = 12.0, written with a dot even though the default locale is German.
        assertEquals("共 ¥12.0", text(activity.getWindow().getDecorView(), R.id.tv_price_detail));
        activity.findViewById(R.id.bt_showCartPopu_detail).performClick();
        // The cart popup is the latest popup window the application has seen.
        PopupWindow cart = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(cart.isShowing());
        assertEquals("共 6 件商品", text(cart.getContentView(), R.id.tv_count_popwin));
        cart.dismiss();

        // another child kind on the left
        left.performItemClick(left.getChildAt(2), 2, 2);
        idleUntil(() -> activity.goodsAdapter.getCount() == 5);

        // the kind popup switches the parent category
        activity.findViewById(R.id.layout_show_kind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView kinds = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        // Four parent kinds, from the list cached from the earlier category request.
        assertEquals(4, kinds.getAdapter().getCount());
        kinds.performItemClick(kinds.getChildAt(1), 1, 1);
        // Waits for the left list to show the new parent's child kinds and for its goods to
        // arrive.
        idleUntil(() -> "饼干糕点".equals(text(left.getChildAt(1), R.id.tv_catogray)) && activity.goodsAdapter.getCount() > 0);
        assertEquals("休闲零食", text(activity.getWindow().getDecorView(), R.id.tv_big_kind));
        // The first screen is destroyed before the same screen is opened twice more.
        controller.destroy();

        // the user logged in on another phone (code 401), then no network: the loading dialog closes
        post("/sign/postsms", "phone", "13900000902");
        // A second registration of the phone outside the app leaves the app's stored hash behind.
        post("/sign/register", "phone", "13900000902", "code", server.lastCode("13900000902"));
        List<String> answered = new ArrayList<>();
        MyApplication.requestQueue.addRequestFinishedListener(request -> answered.add(request.getUrl()));
        Robolectric.buildActivity(KindDetailActivity.class, drinks).setup().windowFocusChanged(true);
        // Waits until the price refresh has finished and the loading dialog has closed.
        idleUntil(() -> answered.contains("https://api.shop.example/goods/getbyids") && !ShadowDialog.getLatestDialog().isShowing());
        // With the server stopped, the next open's requests fail to connect.
        server.stop();
        Robolectric.buildActivity(KindDetailActivity.class, drinks).setup().windowFocusChanged(true);
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void picksAKindFromMoreKindsThanThePopupShows() throws Exception {
        login("13900000903");
        JSONArray kinds = new JSONArray();
        for (int i = 1; i <= 30; i++) {
            // Ids 1 to 30, each named by its number.
            kinds.put(new JSONObject().put("id", "" + i).put("name", "分类" + i));
        }
        // Wrapped in a code 200 answer, in the form of a server answer stored in the cache.
        ACache.get(RuntimeEnvironment.getApplication()).put(BaseConfig.HOME_GRID_DATA, new JSONObject().put("code", 200).put("result", kinds).toString());
        KindDetailActivity activity = Robolectric.buildActivity(KindDetailActivity.class,
                new Intent().putExtra("big_kind", "分类1").putExtra("parent_id", "1")).setup().get();
        activity.findViewById(R.id.layout_show_kind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
        list.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        // setSelection(10) scrolls the list to position 10; with fewer than 20 rows laid out,
        // child indexes no longer match positions.
        assertTrue(list.getChildCount() < 20);
        View row = list.getChildAt(1);
        // Child 1 sits at position 11, whose kind is 分类12 since names count from 1; the click is
        // made by position.
        list.performItemClick(row, 11, 11);
        assertEquals("分类12", text(activity.getWindow().getDecorView(), R.id.tv_big_kind));
        // The picked row's text turns red.
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.tv_item_popupwindow)).getCurrentTextColor());
    }
}
