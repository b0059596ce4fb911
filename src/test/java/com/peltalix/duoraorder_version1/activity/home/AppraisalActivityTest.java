/*
 * Drives the appraisal screen for an order that has been sent, accepted, shipped and marked
 * received, opening it with wholesaler 1 and that order's id. It checks the 120-character limit on
 * the comment. It then checks that a submitted rating reaches the server, flags the order as
 * appraised and returns to MainActivity. Last, it checks that a submit made with the server
 * stopped closes the progress dialog.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithOrders;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppraisalActivityTest extends WithOrders {

    @Test
    public void ratesTheCompletedOrder() throws Exception {
        shop("13700000171");
        // One order of six of goods 2; the id is the one the server last recorded.
        String id = order("2", 6);
        server.accept(id);
        server.ship(id);
        post("/order/ajax_received", "hash", hash, "order_id", id);
        Intent rate = new Intent().putExtra("wholesaler_id", "1").putExtra("order_id", id);

        // too long a text (typed or pasted): the field stops at 120 and can still be corrected
        AppraisalActivity activity = Robolectric.buildActivity(AppraisalActivity.class, rate).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.ed_appraisal);
        // A new char array is all NUL, so the replace yields 121 'x' characters, one past the
        // limit.
        text.getText().append(new String(new char[121]).replace('\0', 'x'));
        assertEquals("120/120", ((TextView) activity.findViewById(R.id.tv_count_num)).getText().toString());
        assertEquals(120, text.length());
        assertTrue(text.isEnabled());
        assertEquals("\u53cd\u9988\u610f\u89c1\u4e0d\u80fd\u8d85\u8fc7120\u4e2a\u5b57\u54e6", ShadowToast.getTextOfLatestToast());

        // A fresh activity, so the rating starts with an empty comment rather than the 120
        // characters above.
        final AppraisalActivity rating = Robolectric.buildActivity(AppraisalActivity.class, rate).setup().get();
        rating.findViewById(R.id.bt_yiban).performClick();
        ((EditText) rating.findViewById(R.id.ed_appraisal)).getText().append("送货及时");
        // The counter counts characters: the four Chinese characters read 4/120.
        assertEquals("4/120", ((TextView) rating.findViewById(R.id.tv_count_num)).getText().toString());
        rating.findViewById(R.id.tv_commit_appraisal).performClick();
        // peek leaves the intent queued, so the getNextStartedActivity that follows still finds
        // it.
        idleUntil(() -> shadowOf(rating).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
        assertEquals("\u8bc4\u4ef7\u6210\u529f", ShadowToast.getTextOfLatestToast());
        JSONObject review = post("/appraisal", "hash", hash, "wholesaler_id", "1").getJSONArray("result").getJSONObject(0);
        // The server stores the rating button clicked above as score 4.0.
        assertEquals("4.0", review.getString("score"));
        assertEquals("送货及时", review.getString("appraisal"));
        assertEquals("1", post("/order/id", "hash", hash, "order_id", id).getJSONObject("result").getString("appraisal"));

        // no network: the progress closes with a message
        server.stop();
        // Yet another activity, whose submit is made while the server is stopped.
        Robolectric.buildActivity(AppraisalActivity.class, rate).setup().get().findViewById(R.id.tv_commit_appraisal).performClick();
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
