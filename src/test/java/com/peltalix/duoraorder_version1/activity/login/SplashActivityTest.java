/*
 * Checks where SplashActivity routes the user. With no session it goes to
 * VerificationPhoneActivity and finishes itself. With a session and guide_activity "false" it goes
 * to MainActivity, whose category tab then loads its parent categories from the server.
 */
package com.peltalix.duoraorder_version1.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends WithServer {

    @Test
    public void freshInstallLandsOnLogin() {
        // No login is stored, so the splash has no session to read.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(VerificationPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loggedInUserLandsOnTheCategoryTab() throws Exception {
        login("13800000011");
        // The login and guide_activity "false" are both stored before the splash is built, since
        // it reads them during setup.
        MyApplication.updataSharePrefsData("guide_activity", "false");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the splash's own intent, so it starts as the splash launched
        // it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("商品分类", ((TextView) main.findViewById(R.id.title_text)).getText().toString());
        // The category tab loads the parent categories from the server.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView kinds = (ListView) main.findViewById(R.id.listView_kind);
                // The adapter is null until the categories arrive, so it is checked before its
                // count.
                return kinds.getAdapter() != null && kinds.getAdapter().getCount() > 2;
            }
        });
    }
}
