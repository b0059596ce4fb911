/*
 * One test follows a phone number through VerificationPhoneActivity. It covers the legal statement
 * link, the empty and short phone checks, requesting a code and its countdown, and a wrong code
 * refused by the server. A right code for a new user leads to RegisterActivity. After the shop is
 * registered on the server with a location, a second login with a fresh code leads to MainActivity
 * instead. The steps share the server's last code for the phone and the app's shared preferences,
 * so their order matters.
 */
package com.peltalix.duoraorder_version1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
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

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VerificationPhoneActivityTest extends WithServer {

    @Test
    public void getsACodeAndLogsInANewThenARegisteredShop() throws Exception {
        final String phone = "13800000701";
        final VerificationPhoneActivity activity = Robolectric.buildActivity(VerificationPhoneActivity.class).setup().get();
        EditText phoneField = (EditText) activity.findViewById(R.id.et_phone_verify);
        EditText codeField = (EditText) activity.findViewById(R.id.et_code_phone);
        Button getCode = (Button) activity.findViewById(R.id.bt_verification);
        Button start = (Button) activity.findViewById(R.id.bt_start_phone);

        // The legal statement link only starts LegalStatementActivity.
        activity.findViewById(R.id.tv_screat_login).performClick();
        assertEquals(LegalStatementActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the form's checks: no phone, a short phone
        start.performClick();
        assertEquals("手机号不能为空", hudText());
        // Seven digits trip the length check; the message asks for at least eleven.
        type(phoneField, "1380000");
        start.performClick();
        assertEquals("手机号长度不能小于11位", hudText());

        // get a code: the button counts down, the server sends the SMS
        type(phoneField, phone);
        getCode.performClick();
        // The code is fetched asynchronously; waiting until the server has recorded one for this
        // phone shows the request went out.
        idleUntil(() -> server.lastCode(phone) != null);
        // While counting down, the button's text starts with "重发(" and the button is disabled.
        assertTrue(getCode.getText().toString().startsWith("重发("));
        assertFalse(getCode.isEnabled());
        // 62 seconds of main-looper time run the countdown to its end, after which the button is
        // enabled again with its original text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // a wrong code is refused by the server
        assertFalse(start.isClickable());
        // Picks a six-digit code that surely differs from the real one: if the real code is 000000
        // it types 111111. Any typed code makes start clickable.
        type(codeField, "000000".equals(server.lastCode(phone)) ? "111111" : "000000");
        assertTrue(start.isClickable());
        start.performClick();
        idleUntil(() -> "验证码错误".equals(hudText()));

        // the right code: a new user goes on to register the shop
        type(codeField, server.lastCode(phone));
        start.performClick();
        // peek waits without consuming the started intent, so the get below can still read it.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A new user's phone and sign "signup" are stored, and the activity stays open for the
        // return from registration.
        assertEquals(phone, MyApplication.getSharePrefsData("phone"));
        assertEquals("signup", MyApplication.getSharePrefsData("sign"));
        assertFalse(activity.isFinishing());

        // a shop with a location goes straight to the main screen
        post("/setting/signup", "hash", MyApplication.getSharePrefsData("hash"), "name", "小卖部", "location", "文三路/1号");
        // The signup above uses the hash saved by the first login. A fresh code is requested
        // straight from the server, and lastCode then holds it for the second login.
        post("/sign/postsms", "phone", phone);
        type(codeField, server.lastCode(phone));
        start.performClick();
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The location now comes from the server's reply for the registered shop.
        assertEquals("文三路/1号", MyApplication.getSharePrefsData("location"));
        assertEquals("false", MyApplication.getSharePrefsData("guide_activity"));

    }

    /** Types as the keyboard does, into the field's own text. */
    private static void type(EditText field, String text) {
        // Replacing the range 0 to length edits the field's existing Editable in place, so
        // listeners on it see the change.
        field.getText().replace(0, field.length(), text);
    }

    private static String hudText() {
        // Reads the message view of the most recently shown dialog, so it reflects only the latest
        // HUD.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_hud)).getText().toString();
    }
}
