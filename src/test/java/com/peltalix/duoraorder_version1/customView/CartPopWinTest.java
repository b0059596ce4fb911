/*
 * Checks the cart popup opened from a goods list page: it lists the cart, changes counts row by
 * row, and clears the cart. The category tree is put in the ACache first so that the goods list
 * page can build its tabs. Two goods are added from the list, and after that each popup action is
 * checked both in the popup and in the list rows behind it. The row helper finds popup rows by
 * goods name, since the popup's row order is not assumed.
 */
package com.peltalix.duoraorder_version1.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.adapter.TpiPagerAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.fragment.GoodsListFragment;
import com.peltalix.duoraorder_version1.helper.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CartPopWinTest extends WithServer {

    /**
     * Reads the text of a TextView found by id under the given view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The popup's row of the goods named. */
    static View row(ListView rows, String name) {
        // Idles first so that the rows from the latest popup change are laid out before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(text(rows.getChildAt(i), R.id.tv_name_cart_item))) {
                return rows.getChildAt(i);
            }
        }
        // Fails the test at once with the missing name, instead of returning null and failing
        // later.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void listsTheCartChangesCountsAndClears() throws Exception {
        String hash = login("13800000101");
        // Caches the category tree under HOME_GRID_DATA, where the goods list page reads it to
        // build its pages.
        ACache.get(RuntimeEnvironment.getApplication()).put(BaseConfig.HOME_GRID_DATA, post("//category/list", "hash", hash).toString());
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()
                .putExtra("title_name", "酒水饮料").putExtra("cid", "101").putExtra("parent_id", "1")
                .putExtra("parent_pos", 0).putExtra("position", 0)).setup().get();
        View screen = list.getWindow().getDecorView();
        // Page 0 of the ViewPager is the fragment for the category passed in the intent; its
        // adapter fills with 20 goods once the server answers.
        final GoodsListFragment page = (GoodsListFragment) ((TpiPagerAdapter) ((ViewPager) list.findViewById(R.id.goods_vp)).getAdapter()).getItem(0);
        idleUntil(() -> page.goodsAdapter.getCount() == 20);
        ListView goods = (ListView) page.getView().findViewById(R.id.listView_goods);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
        goods.getChildAt(1).findViewById(R.id.layout_add_goods).performClick(); // 可口可乐 330ml: 6
        goods.getChildAt(2).findViewById(R.id.layout_add_goods).performClick(); // 可口可乐 500ml: 6
        // 600 ms of looper time lets the delayed updates that follow each add run before the cart
        // bar and popup are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        list.findViewById(R.id.bt_showCartPopu_detail).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        ListView rows = (ListView) content.findViewById(R.id.lv_cart_popwin);
        // While the popup is open, the background view behind it is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_cart_bg).getVisibility());
        assertEquals(2, rows.getCount());
        assertEquals("¥2.6", text(row(rows, "可口可乐 500ml"), R.id.tv_price_cart_item));
        assertEquals("共 12 件商品", text(content, R.id.tv_count_popwin));
        // 6 × 2.0 for the 330ml goods plus 6 × 2.6 for the 500ml goods is 12.0 + 15.6 = 27.6, over
        // 6 + 6 = 12 items.
        assertEquals("合计 ¥27.6", text(content, R.id.tv_sum_popwin));

        row(rows, "可口可乐 500ml").findViewById(R.id.layout_cart_add).performClick();
        assertEquals("7", text(row(rows, "可口可乐 500ml"), R.id.tv_show_count_item));
        // One more unit at 2.6 makes the 500ml goods 7 and the total 27.6 + 2.6 = 30.2.
        assertEquals("合计 ¥30.2", text(content, R.id.tv_sum_popwin));
        row(rows, "可口可乐 330ml").findViewById(R.id.layout_cart_remove).performClick(); // not below a batch: the row goes
        // The 330ml row is removed from the popup list, leaving only the 7 units of the 500ml
        // goods.
        assertEquals(1, rows.getCount());
        assertEquals("共 7 件商品", text(content, R.id.tv_count_popwin));
        // the goods list follows the popup
        shadowOf(Looper.getMainLooper()).idle();
        // A goods no longer in the cart has its count view hidden with INVISIBLE, not GONE, so the
        // row keeps its layout.
        assertEquals(View.INVISIBLE, goods.getChildAt(1).findViewById(R.id.tv_count_right).getVisibility());
        assertEquals("7", text(goods.getChildAt(2), R.id.tv_count_right));

        // Clearing empties the cart, closes the popup and hides its background; the detail bar and
        // the list rows reset as well.
        content.findViewById(R.id.tv_clear_popwin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
        // The background's visibility is GONE once the popup has closed.
        assertEquals(View.GONE, list.findViewById(R.id.tv_cart_bg).getVisibility());
        assertEquals("\u8fd8\u672a\u9009\u5b9a\u5546\u54c1", text(screen, R.id.tv_price_detail));
        // The 500ml row's count is hidden again as well, so clearing reached the goods list too.
        assertEquals(View.INVISIBLE, goods.getChildAt(2).findViewById(R.id.tv_count_right).getVisibility());
    }
}
