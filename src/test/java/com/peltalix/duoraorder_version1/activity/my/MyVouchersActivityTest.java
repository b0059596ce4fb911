/*
 * Tests MyVouchersActivity. A new user's mine page shows a voucher dot; opening the vouchers lists
 * a single voucher with its amount and limit. Once the vouchers are seen, the dot on the main
 * screen is hidden. The right title control opens the voucher rules. As with messages, a refused
 * or failed load closes the loading dialog and shows a toast.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyVouchersActivityTest extends WithServer {

    @Test
    public void listsTheNewUsersVoucherAndOpensTheRules() throws Exception {
        login("13800000023");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        // The dot view exists only after the mine tab is shown, and it is visible while the new
        // user's voucher is unseen.
        idleUntil(() -> main.findViewById(R.id.tv_dot_voucher) != null
                && main.findViewById(R.id.tv_dot_voucher).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.layout_Vouchers_my).performClick();
        MyVouchersActivity activity = Robolectric.buildActivity(MyVouchersActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listView_voucher);
        // A new user has exactly one voucher.
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the amount 20 and its spending limit text.
        assertEquals("20", ((TextView) row.findViewById(R.id.tv_num_vouchers)).getText().toString());
        assertEquals("满100元可用", ((TextView) row.findViewById(R.id.tv_limit_voucher)).getText().toString());
        // the vouchers are seen now: the dot on the "my" page goes
        idleUntil(() -> main.findViewById(R.id.tv_dot_voucher).getVisibility() == View.INVISIBLE);

        // The right title control starts HowUseVoucherActivity.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(HowUseVoucherActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedOrFailedLoadClosesTheLoadingDialog() throws Exception {
        // An "expired" hash makes the server refuse the voucher request.
        MyApplication.updataSharePrefsData("hash", "expired");
        Robolectric.buildActivity(MyVouchersActivity.class).setup();
        final Dialog refused = ShadowDialog.getLatestDialog();
        idleUntil(() -> !refused.isShowing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the load fails and shows a network toast. Its text differs from
        // the one MessageActivity shows.
        server.stop();
        Robolectric.buildActivity(MyVouchersActivity.class).setup();
        final Dialog failed = ShadowDialog.getLatestDialog();
        idleUntil(() -> !failed.isShowing());
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
    }
}
