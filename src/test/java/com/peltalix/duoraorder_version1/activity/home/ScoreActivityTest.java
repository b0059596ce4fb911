/*
 * Checks the wholesaler ratings page. Two orders are driven to received and rated on the test
 * server, one with a text and one without. The page, opened with the wholesaler's name and id,
 * must show the count, the average score and stars, and one row per rating. The default locale is
 * switched to one with a decimal comma and restored after each test, so the score text is checked
 * not to depend on it.
 */
package com.peltalix.duoraorder_version1.activity.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.customView.MyRatingBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest extends WithServer {
    /**
     * Holds the default locale from construction, which is put back after each test because the
     * test changes a JVM-wide setting.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** An order of the shop, taken, shipped, received and rated on the server. */
    private String rateOrder(String hash, String score, String text) throws Exception {
        post("/order/ajax_send", "hash", hash, "orders", "{\"1\":[{\"id\":\"1\",\"num\":10,\"price\":\"2.00\"}]}");
        String id = server.lastOrderId();
        server.accept(id);
        server.ship(id);
        post("/order/ajax_received", "hash", hash, "order_id", id);
        String wholesaler = post("/order/id", "hash", hash, "order_id", id)
                .getJSONObject("result").getJSONObject("wholesaler").getString("wholesaler_id");
        post("/appraisal/ajax_send", "hash", hash, "wholesaler_id", wholesaler, "order_id", id, "score", score, "appraisal", text);
        return wholesaler;
    }

    @Test
    public void showsTheWholesalersRatingsAndAverage() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        String hash = login("13912345678");
        post("/setting/signup", "hash", hash, "name", "便民小店", "location", "杭州市西湖区文三路1号");
        rateOrder(hash, "5.0", "送货很快");
        String wholesaler = rateOrder(hash, "4.0", "");

        final ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class, new Intent()
                .putExtra("title_name", "城东酒水批发部").putExtra("wholesaler_id", wholesaler)).setup().get();
        final TextView count = (TextView) activity.findViewById(R.id.tv_count_appraisal);
        // The count text is filled once the ratings load, so it is the signal that the page is
        // ready to read.
        idleUntil(() -> "2条评论".equals(count.getText().toString()));

        assertEquals("城东酒水批发部", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
        // The average of 5.0 and 4.0 is 4.5, and it is written with a point even under the German
        // locale.
        assertEquals("4.5分", ((TextView) activity.findViewById(R.id.tv_score_appraisal)).getText().toString());
        assertEquals(4.5f, ((MyRatingBar) activity.findViewById(R.id.rb_starnum)).getRating(), 0.01f);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty_appraisal).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.list_appraisal);
        View newest = list.getAdapter().getView(0, null, list);
        // The newest row comes first; it holds the second rating, with the phone masked to its
        // first three and last four digits. Its text is hidden because it was empty.
        assertEquals("139***5678", ((TextView) newest.findViewById(R.id.tv_phone_item)).getText().toString());
        assertEquals(View.GONE, newest.findViewById(R.id.tv_appraisal_item).getVisibility());
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("送货很快", ((TextView) older.findViewById(R.id.tv_appraisal_item)).getText().toString());
    }
}
