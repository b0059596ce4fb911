/*
 * Checks that the login screen's statement link opens the legal statement page. The page must show
 * its title and a finished statement text that mentions how phone number, shop name, address and
 * map position are used. Clicking the title's back area must finish the page.
 */
package com.peltalix.duoraorder_version1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalStatementActivityTest {

    @Test
    public void showsTheStatementFromTheLoginScreenAndGoesBack() {
        VerificationPhoneActivity login = Robolectric.buildActivity(VerificationPhoneActivity.class).setup().get();
        login.findViewById(R.id.tv_screat_login).performClick();
        LegalStatementActivity activity = Robolectric.buildActivity(LegalStatementActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        assertEquals("法律声明", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
        String statement = ((TextView) activity.findViewById(R.id.tv_statement_legal)).getText().toString();
        // The statement must not contain the to-be-added marker, and it must contain the sentence
        // on what the personal details are used for.
        assertFalse(statement.contains("待补充"));
        assertTrue(statement.contains("手机号、店名、地址和地图位置用于登录"));
        activity.findViewById(R.id.layout_back_title).performClick();
        assertTrue(activity.isFinishing());
    }
}
