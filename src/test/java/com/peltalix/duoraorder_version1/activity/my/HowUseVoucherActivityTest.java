/*
 * Checks that HowUseVoucherActivity lists five voucher rules between the XListView's header and
 * footer, each with a question and an answer.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HowUseVoucherActivityTest extends WithServer {

    @Test
    public void listsTheRulesFromTheAssets() throws Exception {
        HowUseVoucherActivity activity = Robolectric.buildActivity(HowUseVoucherActivity.class).setup().get();
        final XListView list = (XListView) activity.findViewById(R.id.xlistview_use_vouchers);
        idleUntil(() -> list.getAdapter().getCount() == 7); // header + 5 rules + footer
        // Position 1 is the first rule after the header; getView builds the row directly, without
        // laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Q 代金券怎么使用？", ((TextView) row.findViewById(R.id.tv_question)).getText().toString());
        // Each answer begins with "A ".
        assertTrue(((TextView) row.findViewById(R.id.tv_anwser)).getText().toString().startsWith("A "));
    }
}
