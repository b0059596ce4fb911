/*
 * Tests the goods list screens against the server. The first test opens GoodsListActivity with the
 * intent the home screen started for its first category, then taps rows of the first pager page.
 * It checks row counts, the cart bar's count and price, load-more after a refused and a failed
 * request, the page rebuilt after the pager moves away, the cart dot back home, and an open that
 * meets a stale session. The second test runs six goods adapters, the cart popup and the detail
 * dialog over goods with odd batch and price fields.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.shelf.ShelfDetailActivity;
import com.peltalix.duoraorder_version1.adapter.BarcodeAdapter;
import com.peltalix.duoraorder_version1.adapter.CartAdapter;
import com.peltalix.duoraorder_version1.adapter.Goods2Adapter;
import com.peltalix.duoraorder_version1.adapter.GoodsAdapter;
import com.peltalix.duoraorder_version1.adapter.SearchAdapter;
import com.peltalix.duoraorder_version1.adapter.ShelfAdapter;
import com.peltalix.duoraorder_version1.adapter.TpiPagerAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.customView.CartPopWin;
import com.peltalix.duoraorder_version1.customView.DetailDialog;
import com.peltalix.duoraorder_version1.database.CacheDb;
import com.peltalix.duoraorder_version1.fragment.GoodsListFragment;
import com.peltalix.duoraorder_version1.helper.ACache;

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
public class GoodsListActivityTest extends WithServer {

    private ListView goods;
    private GoodsListActivity list;
    private String hash;
    /**
     * Read when the instance is built, before a test switches the default to Germany, and put back
     * after each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Taps plus or minus on the goods row and lets the ball fly to the cart. */
    private void tap(int row, int id) {
        goods.getChildAt(row + 1).findViewById(id).performClick(); // the list's header is child 0
        // Advances the paused main looper's clock by 600 ms so the delayed work a tap starts has
        // run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private String text(int row, int id) {
        // A row below zero means the whole window, for the cart bar outside the list; otherwise it
        // is the row's view, one child past the header.
        return ((TextView) (row < 0 ? list.getWindow().getDecorView() : goods.getChildAt(row + 1)).findViewById(id)).getText().toString();
    }

    @Test
    public void addsAndRemovesGoodsByBatchAndTheCartFollows() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        hash = login("13800000091");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final AdapterView<?> grid = (AdapterView<?>) main.get().findViewById(R.id.gridview_category);
        View badge = main.get().findViewById(R.id.tv_dot_cart);
        // Three categories come from the server; with a fresh login the cart is empty and the dot
        // hidden.
        idleUntil(() -> grid.getCount() == 3);
        assertEquals(View.GONE, badge.getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, 0); // 碳酸饮料
        main.pause().stop();
        // Taking this intent removes it from the queue; it is kept so the list can be opened again
        // at the end.
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        list = Robolectric.buildActivity(GoodsListActivity.class, open).setup().get();
        final GoodsListFragment page = (GoodsListFragment) ((TpiPagerAdapter) ((ViewPager) list.findViewById(R.id.goods_vp)).getAdapter()).getItem(0);
        // The first page holds 20 goods; load-more later adds 2 more, for 22.
        idleUntil(() -> page.goodsAdapter.getCount() == 20);
        goods = (ListView) page.getView().findViewById(R.id.listView_goods);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
        assertEquals("\u8fd8\u672a\u9009\u5b9a\u5546\u54c1", text(-1, R.id.tv_price_detail));

        tap(1, R.id.layout_add_goods); // 可口可乐 500ml, 6 a batch: the first add takes a batch
        assertEquals("6", text(1, R.id.tv_count_right));
        tap(0, R.id.layout_add_goods); // 可口可乐 330ml, 6 a batch
        assertEquals("6", text(0, R.id.tv_count_right));
        // A row that already holds a batch grows by one: 6 becomes 7.
        tap(0, R.id.layout_add_goods);
        assertEquals("7", text(0, R.id.tv_count_right));
        assertEquals("13", text(-1, R.id.tv_show_count));
        // Row 1's six cost 15.6 (2.60 each, from the later total), and row 0's seven cost the
        // remaining 14.0 (2.00 each), so 14.0 + 15.6 = 29.6; the dot stays under the German
        // locale.
        assertEquals("\u5171 \u00a529.6", text(-1, R.id.tv_price_detail));
        tap(0, R.id.layout_remove_goods);
        assertEquals("6", text(0, R.id.tv_count_right));
        tap(0, R.id.layout_remove_goods); // not below a batch: all of it goes
        // Child 1 is row 0: its count and minus icon are hidden, but the space they take stays.
        assertEquals(View.INVISIBLE, goods.getChildAt(1).findViewById(R.id.tv_count_right).getVisibility());
        assertEquals(View.INVISIBLE, goods.getChildAt(1).findViewById(R.id.iv_remove).getVisibility());
        assertEquals("6", text(-1, R.id.tv_show_count));
        assertEquals("\u5171 \u00a515.6", text(-1, R.id.tv_price_detail));

        // a refused and a failed load-more stop the footer and leave the second page to ask again
        View footer = goods.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) goods.findViewById(R.id.xlistview_footer_hint_textview);
        // With an empty stored hash, the load-more request is refused.
        MyApplication.updataSharePrefsData("hash", "");
        footer.performClick();
        idleUntil(() -> hint.getText().toString().equals("查看更多"));
        MyApplication.updataSharePrefsData("hash", hash);
        System.setProperty("api.host", "http://127.0.0.1:1");
        footer.performClick();
        idleUntil(() -> hint.getText().toString().equals("查看更多"));
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        footer.performClick();
        // 20 + 2: the third click fetched the second page, which the two failed tries had not
        // moved past.
        idleUntil(() -> page.goodsAdapter.getCount() == 22);
        // the page rebuilt after the pager went two pages away starts again from the first page
        ViewPager pager = (ViewPager) list.findViewById(R.id.goods_vp);
        pager.setCurrentItem(2, false);
        // With ViewPager's default offscreen limit of one, page 2 lies two away from page 0, so
        // page 0's view is dropped; idling lets that happen before the pager goes back.
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        // The count back at 20 rather than 22 shows that the rebuilt page loaded its first page
        // anew.
        idleUntil(() -> page.goodsAdapter.getCount() == 20);

        // back on the main screen the cart tab shows its dot
        list.findViewById(R.id.layout_back_title).performClick();
        main.restart().start().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the user logged in on another phone: the price refresh answers 401 and the list opens all the same
        post("/sign/postsms", "phone", "13800000091");
        post("/sign/register", "phone", "13800000091", "code", server.lastCode("13800000091"));
        List<String> answered = new ArrayList<>();
        // Records the URL of each request as it finishes, whether it succeeded or failed.
        MyApplication.requestQueue.addRequestFinishedListener(request -> answered.add(request.getUrl()));
        Robolectric.buildActivity(GoodsListActivity.class, open).setup();
        // Waiting for the price refresh to finish is the whole check: the screen must come up and
        // the request complete without the test failing.
        idleUntil(() -> answered.contains("https://api.shop.example/goods/getbyids"));
    }

    /** An empty cart, and goods as the server may send them: out of stock (6 a batch), no batch nor old price, batch "null". */
    private List<GoodsBean> beans() throws Exception {
        // Each call starts from an empty cart and fresh beans, all with count 0, so one adapter's
        // clicks don't carry into the next.
        CacheDb.deleteAllOrder(list);
        List<GoodsBean> beans = goods(hash, "1", 0, "3", 0, "4", 0);
        beans.get(0).setPrice("0");
        beans.get(1).setBatch(null);
        beans.get(1).setMax_price(null);
        beans.get(2).setBatch("null");
        return beans;
    }

    private static void twoAddsAndARemove(View add, View remove, GoodsBean bean) {
        add.performClick();
        add.performClick();
        remove.performClick();
        // Starting from 0, two adds and one remove leave 1 only when each step moves by one.
        assertEquals(1, bean.getNum());
    }

    /** The out-of-stock goods' row comes back for the goods of no batch; lacksPrice: the list takes goods of no price. */
    private void stepsByOne(BaseAdapter adapter, List<GoodsBean> beans, boolean lacksPrice) {
        // The row is made for bean 0, the out-of-stock one, then reused as the convertView for
        // beans 1 and 2, so the adapter must reset whatever bean 0's state changed.
        View row = adapter.getView(0, null, goods);
        for (int i = 1; i < 3; i++) {
            adapter.getView(i, row, goods);
            assertEquals(View.VISIBLE, row.findViewById(R.id.iv_add).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.tv_describle).getVisibility());
            twoAddsAndARemove(row.findViewById(R.id.layout_add_goods), row.findViewById(R.id.layout_remove_goods), beans.get(i));
        }
        if (lacksPrice) {
            // A null price must show as empty text rather than fail; only the last three adapters
            // are checked for it.
            beans.get(1).setPrice(null);
            adapter.getView(1, row, goods);
            assertEquals("", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        }
    }

    @Test
    public void goodsOfNoBatchStepByOneInEveryList() throws Exception {
        hash = login("13800000092");
        // Caches the category list under the home screen's grid key before any screen is built.
        ACache.get(RuntimeEnvironment.getApplication()).put(BaseConfig.HOME_GRID_DATA, post("//category/list", "hash", hash).toString());
        list = Robolectric.buildActivity(GoodsListActivity.class, new Intent().putExtra("cid", "101").putExtra("parent_id", "1")).setup().get();
        goods = new ListView(list);
        KindDetailActivity kind = Robolectric.buildActivity(KindDetailActivity.class, new Intent().putExtra("big_kind", "酒水饮料").putExtra("parent_id", "1")).setup().get();
        // These two activities only supply the context their adapters need; the shelf gets an
        // empty goods list.
        ShelfDetailActivity shelf = Robolectric.buildActivity(ShelfDetailActivity.class, new Intent().putExtra("category", "酒水饮料").putExtra("json_goods", "[]")).setup().get();
        List<GoodsBean> beans = beans();
        stepsByOne(new Goods2Adapter(list, beans), beans, false);
        stepsByOne(new GoodsAdapter(kind, beans = beans()), beans, false);
        stepsByOne(new CartAdapter(list, beans = beans(), new Handler(), "1"), beans, false);
        stepsByOne(new SearchAdapter(list, beans = beans()), beans, true);
        stepsByOne(new BarcodeAdapter(list, beans = beans()), beans, true);
        stepsByOne(new ShelfAdapter(shelf, beans = beans()), beans, true);

        // the cart popup, holding one of each goods of no batch
        CartPopWin cart = new CartPopWin(list, (TextView) list.findViewById(R.id.tv_cart_bg));
        // The popup reads the cart table, which the last adapter run left holding one each of
        // goods 3 and 4.
        cart.loadDbData();
        BaseAdapter rows = (BaseAdapter) ((ListView) cart.getContentView().findViewById(R.id.lv_cart_popwin)).getAdapter();
        for (int i = 0; i < 2; i++) {
            // Each of the two rows gets one add and one remove, so the sum of counts stays 1 + 1 =
            // 2.
            rows.getView(i, null, goods).findViewById(R.id.layout_cart_add).performClick();
            rows.getView(i, null, goods).findViewById(R.id.layout_cart_remove).performClick();
        }
        assertEquals(2, CacheDb.queryAllNum(list, "select sum(num) from tb_cart where phone=?", new String[]{"13800000092"}));

        // the detail dialog, reused from the out-of-stock goods
        DetailDialog dialog = new DetailDialog(list, "goodsList");
        // Bean 0 is loaded first so the dialog carries the out-of-stock state into the next two
        // loads, which must reset it.
        dialog.loadData((beans = beans()).get(0));
        for (int i = 1; i < 3; i++) {
            dialog.loadData(beans.get(i));
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_add_detail).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.tv_describle_detail).getVisibility());
            twoAddsAndARemove(dialog.findViewById(R.id.iv_add_detail), dialog.findViewById(R.id.iv_remove_detail), beans.get(i));
        }
        beans.get(1).setPrice(null);
        dialog.loadData(beans.get(1));
        assertEquals("", ((TextView) dialog.findViewById(R.id.tv_price_dialog)).getText().toString());
    }
}
