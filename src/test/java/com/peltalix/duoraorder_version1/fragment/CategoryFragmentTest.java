/*
 * Walks the category screen against the test server: the kind list and grid of MainActivity open
 * GoodsListActivity, whose ViewPager holds a GoodsListFragment per child category. Along the way
 * it checks that a cart row saved earlier is repriced, and that the dropdown of children and the
 * tab strip both move the pager. It also checks that a page loads its goods 20 at a time through
 * the list footer. Each step that needs the server's answers waits on a condition through
 * idleUntil before asserting.
 */
package com.peltalix.duoraorder_version1.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.adapter.TpiPagerAdapter;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.database.CacheDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest extends WithServer {

    /**
     * Idles first so the list has laid out its children, then maps the adapter position to a child
     * index by subtracting the first visible position: position 2 with row 0 on top taps child 2.
     */
    static void tap(AdapterView<?> list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Reads the text of the TextView with the given id under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void browsesACategoryIntoItsPagedGoods() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        login("13800000071");
        // a cart row kept from an earlier day, at an old price
        GoodsBean kept = new GoodsBean();
        kept.setId("3");
        kept.setPrice("9.90");
        kept.setNum(1);
        kept.setPhone("13800000071");
        // The row is stored under the logged-in phone with 9.90 as its price; a later check
        // expects a different total once the goods list has loaded.
        CacheDb.replace(app, kept);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView kinds = (ListView) main.findViewById(R.id.listView_kind);
        final AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.gridview_category);
        // The grid must show the first kind's three children before any tap.
        idleUntil(() -> grid.getCount() == 3);
        tap(kinds, 2); // 休闲零食 (the list's header is position 0)
        // getView builds the cell straight from the adapter, so the check does not depend on the
        // grid having laid out its children.
        assertEquals("膨化食品", text(grid.getAdapter().getView(1, null, grid), R.id.tv_kind_item));
        tap(kinds, 1); // 酒水饮料
        tap(grid, 1); // 饮用水

        // The intent that MainActivity started is handed to Robolectric so GoodsListActivity is
        // created with the same extras.
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ViewPager pager = (ViewPager) list.findViewById(R.id.goods_vp);
        assertEquals("酒水饮料", text(list.getWindow().getDecorView(), R.id.tv_big_kind));
        // The pager opens on index 1, the same index as the grid cell tapped.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1", text(list.getWindow().getDecorView(), R.id.tv_show_count));
        // the kept row takes today's price
        idleUntil(() -> CacheDb.countSumPrice(app, "select * from tb_cart where phone=?", new String[]{"13800000071"}) == 6.5);
        // One kept unit totalling 6.5 shows the stored 9.90 was replaced, and the price text shows
        // that same total.
        assertEquals("\u5171 \u00a56.5", text(list.getWindow().getDecorView(), R.id.tv_price_detail));

        // the dropdown of children goes to 碳酸饮料: its first page of 20, then the last 2
        list.findViewById(R.id.layout_show_more).performClick();
        ListView drop = (ListView) list.findViewById(R.id.list_kind);
        tap(drop, 0);
        assertEquals(View.GONE, drop.getVisibility());
        assertEquals(0, pager.getCurrentItem());
        final GoodsListFragment page = (GoodsListFragment) ((TpiPagerAdapter) pager.getAdapter()).getItem(0);
        // 20 rows make a full first page, so the footer still offers more.
        idleUntil(() -> page.goodsAdapter.getCount() == 20);
        ListView goods = (ListView) page.getView().findViewById(R.id.listView_goods);
        // Selecting the last row and idling makes the footer a laid-out child, so findViewById on
        // the list can reach it.
        goods.setSelection(goods.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        goods.findViewById(R.id.xlistview_footer_content).performClick();
        // 20 + 2 = 22 rows after the second page.
        idleUntil(() -> page.goodsAdapter.getCount() == 22);
        assertEquals("百事可乐无糖 330ml", ((GoodsBean) page.goodsAdapter.getItem(21)).getName());
        // a short page means no more pages
        assertEquals(View.GONE, goods.findViewById(R.id.xlistview_footer_content).getVisibility());

        // the tab strip goes to 啤酒, whose page is built again
        ((ViewGroup) ((ViewGroup) list.findViewById(R.id.goods_tpi)).getChildAt(0)).getChildAt(2).performClick();
        // The strip's first child holds the tabs, and its child 2 is the third tab, matching pager
        // index 2.
        final GoodsListFragment beer = (GoodsListFragment) ((TpiPagerAdapter) pager.getAdapter()).getItem(2);
        idleUntil(() -> {
            // Each check advances the clock by 100ms so the pager's scroll and any delayed work
            // for the rebuilt page can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return beer.goodsAdapter.getCount() == 4;
        });
        assertEquals(2, pager.getCurrentItem());
    }
}
