package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.adapter.TpiPagerAdapter;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.fragment.GoodsListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GoodsListActivityTest extends WithServer {

    private ListView goods;
    private GoodsListActivity list;
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Taps plus or minus on the goods row and lets the ball fly to the cart. */
    private void tap(int row, int id) {
        goods.getChildAt(row + 1).findViewById(id).performClick(); // the list's header is child 0
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private String text(int row, int id) {
        return ((TextView) (row < 0 ? list.getWindow().getDecorView() : goods.getChildAt(row + 1)).findViewById(id)).getText().toString();
    }

    @Test
    public void addsAndRemovesGoodsByBatchAndTheCartFollows() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        String hash = login("13800000091");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final AdapterView<?> grid = (AdapterView<?>) main.get().findViewById(R.id.gridview_category);
        View badge = main.get().findViewById(R.id.tv_dot_cart);
        idleUntil(() -> grid.getCount() == 3);
        assertEquals(View.GONE, badge.getVisibility());
        grid.performItemClick(grid.getChildAt(0), 0, 0); // 碳酸饮料
        main.pause().stop();
        Intent open = shadowOf(main.get()).getNextStartedActivity();
        list = Robolectric.buildActivity(GoodsListActivity.class, open).setup().get();
        final GoodsListFragment page = (GoodsListFragment) ((TpiPagerAdapter) ((ViewPager) list.findViewById(R.id.goods_vp)).getAdapter()).getItem(0);
        idleUntil(() -> page.goodsAdapter.getCount() == 20);
        goods = (ListView) page.getView().findViewById(R.id.listView_goods);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
        assertEquals("\u8fd8\u672a\u9009\u5b9a\u5546\u54c1", text(-1, R.id.tv_price_detail));

        tap(1, R.id.layout_add_goods); // 可口可乐 500ml, 6 a batch: the first add takes a batch
        assertEquals("6", text(1, R.id.tv_count_right));
        tap(0, R.id.layout_add_goods); // 可口可乐 330ml, 6 a batch
        assertEquals("6", text(0, R.id.tv_count_right));
        tap(0, R.id.layout_add_goods);
        assertEquals("7", text(0, R.id.tv_count_right));
        assertEquals("13", text(-1, R.id.tv_show_count));
        assertEquals("\u5171 \u00a529.6", text(-1, R.id.tv_price_detail));
        tap(0, R.id.layout_remove_goods);
        assertEquals("6", text(0, R.id.tv_count_right));
        tap(0, R.id.layout_remove_goods); // not below a batch: all of it goes
        assertEquals(View.INVISIBLE, goods.getChildAt(1).findViewById(R.id.tv_count_right).getVisibility());
        assertEquals(View.INVISIBLE, goods.getChildAt(1).findViewById(R.id.iv_remove).getVisibility());
        assertEquals("6", text(-1, R.id.tv_show_count));
        assertEquals("\u5171 \u00a515.6", text(-1, R.id.tv_price_detail));

        // a refused and a failed load-more stop the footer and leave the second page to ask again
        View footer = goods.findViewById(R.id.xlistview_footer_content);
        TextView hint = (TextView) goods.findViewById(R.id.xlistview_footer_hint_textview);
        MyApplication.updataSharePrefsData("hash", "");
        footer.performClick();
        idleUntil(() -> hint.getText().toString().equals("查看更多"));
        MyApplication.updataSharePrefsData("hash", hash);
        System.setProperty("api.host", "http://127.0.0.1:1");
        footer.performClick();
        idleUntil(() -> hint.getText().toString().equals("查看更多"));
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        footer.performClick();
        idleUntil(() -> page.goodsAdapter.getCount() == 22);
        // the page rebuilt after the pager went two pages away starts again from the first page
        ViewPager pager = (ViewPager) list.findViewById(R.id.goods_vp);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        idleUntil(() -> page.goodsAdapter.getCount() == 20);

        // back on the main screen the cart tab shows its dot
        list.findViewById(R.id.layout_back_title).performClick();
        main.restart().start().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the user logged in on another phone: the price refresh answers 401 and the list opens all the same
        post("/sign/postsms", "phone", "13800000091");
        post("/sign/register", "phone", "13800000091", "code", server.lastCode("13800000091"));
        List<String> answered = new ArrayList<>();
        MyApplication.requestQueue.addRequestFinishedListener(request -> answered.add(request.getUrl()));
        Robolectric.buildActivity(GoodsListActivity.class, open).setup();
        idleUntil(() -> answered.contains("https://api.shop.example/goods/getbyids"));
    }
}
