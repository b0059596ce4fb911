/*
 * Opens the mine tab of MainActivity for a freshly logged-in user and checks the shop header, the
 * three dots and the screen each entry starts. The shop name comes from shared preferences and the
 * masked phone from the login number. The dots depend on the server's answers, so the test waits
 * for them before asserting.
 */
package com.peltalix.duoraorder_version1.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.market_info.MyMarketActivity;
import com.peltalix.duoraorder_version1.activity.my.AboutActivity;
import com.peltalix.duoraorder_version1.activity.my.MessageActivity;
import com.peltalix.duoraorder_version1.activity.my.MyVouchersActivity;
import com.peltalix.duoraorder_version1.activity.shelf.ShelfActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends WithServer {

    @Test
    public void showsTheShopAndDotsAndOpensEachEntry() throws Exception {
        login("13800000190");
        MyApplication.updataSharePrefsData("name", "便民超市");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        // The tab's view exists only after the click has been handled, so its header views read as
        // null until then.
        idleUntil(() -> main.findViewById(R.id.tv_marketname_my) != null);
        assertEquals("便民超市", text(main, R.id.tv_marketname_my));
        // The masked number keeps the first three and last four digits of 13800000190.
        assertEquals("138***0190", text(main, R.id.tv_phone_my));

        // A new user has unread messages and a new voucher, no order changes.
        idleUntil(() -> main.findViewById(R.id.tv_dot_message).getVisibility() == View.VISIBLE);
        // The message dot turning visible marks that the answers have arrived; the voucher and
        // order dots are read only after that.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_dot_voucher).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.tv_dot_order).getVisibility());

        main.findViewById(R.id.layout_market_my).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(MyMarketActivity.class.getName(), market.getComponent().getClassName());
        // The market screen receives the same masked phone that the header shows.
        assertEquals("138***0190", market.getStringExtra("marketPhone"));
        // entries and screens are parallel arrays: a click on entries[i] must start screens[i].
        int[] entries = {R.id.layout_shelf_my, R.id.layout_message_my, R.id.layout_Vouchers_my, R.id.layout_about_my};
        Class<?>[] screens = {ShelfActivity.class, MessageActivity.class, MyVouchersActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // getNextStartedActivity takes each started intent off Robolectric's queue, so every
            // check sees only the latest click.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
