/*
 * One test walks RegisterActivity from an empty form to a saved shop. A save without a shop name
 * is refused. The address field starts the map picker, and the picker's result is fed back by
 * hand. An emptied name is refused again, and a complete form then registers and moves on to
 * MainActivity. The test needs a logged-in session, a live login screen whose finishing it checks,
 * and the activity's list_City loaded before the picker result arrives. The final assertions read
 * the ids and the server's stored shop from shared preferences.
 */
package com.peltalix.duoraorder_version1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends WithServer {

    @Test
    public void registersTheShopWithAPickedPlaceAndClosesLogin() throws Exception {
        // Stores a session for this phone; the returned hash is not needed here.
        login("13800000702");
        // The login screen is built only so the test can later check that a finished registration
        // closes it.
        VerificationPhoneActivity loginScreen = Robolectric.buildActivity(VerificationPhoneActivity.class).setup().get();
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText name = (EditText) activity.findViewById(R.id.et_marketName_register);

        // no shop name yet
        activity.findViewById(R.id.tv_save_register).performClick();
        assertEquals("请输入商店名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_hud)).getText().toString());

        // the place comes back from the map picker; city.json gives its ids
        activity.findViewById(R.id.tv_select_address_register).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
        // The picker result must arrive after list_City is filled; 30 is the list's size once it
        // has loaded.
        idleUntil(() -> ((List<?>) ReflectionHelpers.getField(activity, "list_City")).size() == 30);
        // receiveResult hands the intent to the activity's result handling under the request that
        // started the picker, with the five extras LocationActivity returns.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("position", (CharSequence) "浙江省西湖区文三路1号").putExtra("latitude", "30.2801")
                .putExtra("longitude", "120.1301").putExtra("province", "浙江省").putExtra("city", "杭州市"));
        // The picked position text replaces the address field's text.
        assertEquals("浙江省西湖区文三路1号", ((TextView) activity.findViewById(R.id.tv_select_address_register)).getText().toString());

        // an emptied name is refused too
        name.setText("");
        activity.findViewById(R.id.tv_save_register).performClick();
        assertEquals("请输入商店名称", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_hud)).getText().toString());

        // Name, detail address and recommend code are filled in before the final save.
        name.setText("小卖部");
        ((EditText) activity.findViewById(R.id.et_detailAddress_register)).setText("1号门面");
        ((EditText) activity.findViewById(R.id.et_recommand_code)).setText("ABC234");
        activity.findViewById(R.id.tv_save_register).performClick();
        // The save goes through the server, so the test waits for the activity to finish rather
        // than checking at once.
        idleUntil(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(loginScreen.isFinishing());
        // city_id is the id looked up from list_City for the picked city. The province id below
        // comes back from the server's answer.
        assertEquals("12", MyApplication.getSharePrefsData("city_id"));
        // the server's answer: the shop as it stored it
        assertEquals("小卖部", MyApplication.getSharePrefsData("name"));
        assertEquals("11", MyApplication.getSharePrefsData("province"));
        // The stored location is the picked position, "/" and the detail address: 浙江省西湖区文三路1号 + /
        // + 1号门面.
        assertEquals("浙江省西湖区文三路1号/1号门面", MyApplication.getSharePrefsData("location"));
        assertEquals("30.2801", MyApplication.getSharePrefsData("latitude"));
        assertEquals("false", MyApplication.getSharePrefsData("guide_activity"));
    }
}
