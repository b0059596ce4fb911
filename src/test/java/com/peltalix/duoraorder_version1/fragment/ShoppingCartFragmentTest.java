/*
 * Hosts ShoppingCartFragment in MainActivity for a user with three goods in the cart and checks
 * the list it builds. An address header comes from shared preferences and the login phone,
 * followed by one group per order category with its total and how far it falls short of that
 * category's minimum. Plus and minus on a goods row write tb_cart through the fragment. Rows are
 * read as laid-out children, so each read follows an idle and, where needed, a scroll.
 */
package com.peltalix.duoraorder_version1.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.bean.GoodsBean;
import com.peltalix.duoraorder_version1.database.CacheDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShoppingCartFragmentTest extends WithServer {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Converts an adapter position to a child index; the result is null when that row is not laid
     * out, so callers scroll first.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void groupsTheCartByTheOrderConfigUnderTheAddress() throws Exception {
        String hash = login("13900000905");
        MyApplication.updataSharePrefsData("name", "便民小店");
        MyApplication.updataSharePrefsData("location", "杭州市西湖区文三路1号");
        // 24 each of two drinks (category 1, minimum 100) and one snack (category 2, minimum 80)
        toCart(hash, "1", 24, "23", 24, "32", 24);

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        ShoppingCartFragment fragment = new ShoppingCartFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        final ListView list = (ListView) fragment.getView().findViewById(R.id.xListview_cart);
        // refresh header, address header, two groups, footer
        idleUntil(() -> list.getAdapter().getCount() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 0 is the refresh header, so the address header is child 1.
        View address = row(list, 1);
        assertEquals("便民小店", text(address, R.id.tv_name_order));
        assertEquals("13900000905", text(address, R.id.tv_phone_sure));
        assertEquals("杭州市西湖区文三路1号", text(address, R.id.tv_address_sure));
        View drinks = row(list, 2);
        assertEquals(2, ((ListView) drinks.findViewById(R.id.myListView_goods)).getAdapter().getCount());
        // 74.4 is below the category minimum of 100, so the group shows the gap: 100 − 74.4 =
        // 25.6.
        assertEquals("共 ¥74.4", text(drinks, R.id.tv_sum_price_cart));
        assertEquals("差25.6元", text(drinks, R.id.tv_gt_cart));
        // plus and minus on a goods row write the cart and redraw the groups
        ListView goods = (ListView) drinks.findViewById(R.id.myListView_goods);
        // Keys the cart query by this goods id and the logged-in phone.
        String[] first = {((GoodsBean) goods.getAdapter().getItem(0)).getId(), "13900000905"};
        goods.getChildAt(0).findViewById(R.id.layout_add_goods).performClick();
        // The click writes the database directly, 24 + 1 = 25, and minus brings it back to 24.
        assertEquals(25, CacheDb.queryNum(activity, "select num from tb_cart where id=? and phone=?", first));
        goods.getChildAt(0).findViewById(R.id.layout_remove_goods).performClick();
        assertEquals(24, CacheDb.queryNum(activity, "select num from tb_cart where id=? and phone=?", first));
        shadowOf(Looper.getMainLooper()).idle();

        // Scrolls the second group into view so row(list, 3) returns a laid-out child.
        list.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        View snacks = row(list, 3);
        // 139.2 for 24 units, 5.8 each, reaches the minimum of 80, so the group offers ordering
        // instead of a gap.
        assertEquals("共 ¥139.2", text(snacks, R.id.tv_sum_price_cart));
        assertEquals("立即下单", text(snacks, R.id.tv_gt_cart));
        main.destroy();
    }
}
