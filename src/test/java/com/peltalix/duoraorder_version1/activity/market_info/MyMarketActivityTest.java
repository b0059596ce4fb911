/*
 * Renames a shop from the "my" page. The shop is first registered on the server, and the same
 * fields are written into preferences as the login and register screens would store them.
 * MainActivity's mine tab then opens MyMarketActivity, whose fields are checked as prefilled. An
 * empty name is refused with no request sent, and a new name is saved and shown back on the mine
 * page. Logging in again through the server confirms the new name was stored while location and
 * city were kept.
 */
package com.peltalix.duoraorder_version1.activity.market_info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyMarketActivityTest extends WithServer {

    @Test
    public void renamesTheShopFromTheMyPage() throws Exception {
        String phone = "13800000312";
        // login returns the session hash that the signup call needs.
        String hash = login(phone);
        post("/setting/signup", "hash", hash, "name", "便民超市", "location", "杭州市西湖区/文三路1号",
                "latitude", "30.28", "longitude", "120.13", "province", "11", "city", "1101");
        // what the login and register screens stored
        String[] prefs = {"name", "便民超市", "location", "杭州市西湖区/文三路1号", "latitude", "30.28",
                "longitude", "120.13", "province_id", "11", "city_id", "1101"};
        // The array holds key/value pairs, so each step writes prefs[i] under key prefs[i - 1]'s
        // partner, i advancing by 2.
        for (int i = 0; i < prefs.length; i += 2) {
            MyApplication.updataSharePrefsData(prefs[i], prefs[i + 1]);
        }
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        // The mine page's views exist only after the tab is shown, so the test waits for the name
        // label.
        idleUntil(() -> main.findViewById(R.id.tv_marketname_my) != null);
        main.findViewById(R.id.layout_market_my).performClick();
        final MyMarketActivity market = Robolectric.buildActivity(MyMarketActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("我的超市", text(market, R.id.tv_title_name));
        // The phone is masked to its first three and last four digits: 13800000312 becomes
        // 138***0312.
        assertEquals("138***0312", text(market, R.id.tv_phone_market));
        EditText name = (EditText) market.findViewById(R.id.et_name_market);
        assertEquals("便民超市", name.getText().toString());

        // an empty name warns and sends nothing
        name.setText("");
        // Reading the sequence number itself takes one, so if no request is queued by the click
        // the next read is exactly next + 1.
        int next = MyApplication.requestQueue.getSequenceNumber();
        market.findViewById(R.id.tv_save_market).performClick();
        assertEquals("请输入商店名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_hud)).getText().toString());
        assertEquals(next + 1, MyApplication.requestQueue.getSequenceNumber());

        name.setText("便民超市二店");
        market.findViewById(R.id.tv_save_market).performClick();
        // The rename goes to the server first; the activity finishes once it is saved, and the
        // mine page's label shows the new name.
        idleUntil(market::isFinishing);
        assertEquals("便民超市二店", text(main, R.id.tv_marketname_my));
        // A fresh code and register call return the shop as the server holds it: name changed,
        // location and city unchanged.
        post("/sign/postsms", "phone", phone);
        JSONObject shop = post("/sign/register", "phone", phone, "code", server.lastCode(phone)).getJSONObject("result");
        assertEquals("便民超市二店", shop.getString("name"));
        assertEquals("杭州市西湖区/文三路1号", shop.getString("location"));
        assertEquals("1101", shop.getString("city"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
