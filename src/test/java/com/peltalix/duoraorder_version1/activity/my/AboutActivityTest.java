/*
 * Walks from MainActivity's mine page into AboutActivity and through each of its actions. The
 * version text is checked, and the FAQ and feedback rows start their activities. Cancelling the
 * logout dialog keeps the user logged in. Confirming starts VerificationPhoneActivity, finishes
 * both About and Main, and sets guide_activity to "true". The server then refuses the old hash,
 * and a new splash routes to login as on a fresh install.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.login.SplashActivity;
import com.peltalix.duoraorder_version1.activity.login.VerificationPhoneActivity;
import com.peltalix.duoraorder_version1.base.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest extends WithServer {

    @Test
    public void showsTheVersionOpensFaqAndFeedbackAndLogsOut() throws Exception {
        // The hash is kept to check afterwards that the server no longer accepts it.
        final String hash = login("13800000230");
        MyApplication.updataSharePrefsData("guide_activity", "false");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_mine).performClick();
        // The about row exists only once the mine tab has been shown.
        idleUntil(() -> main.findViewById(R.id.layout_about_my) != null);
        main.findViewById(R.id.layout_about_my).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("V1.2.5", ((TextView) about.findViewById(R.id.tv_version_about)).getText().toString());

        about.findViewById(R.id.layout_question_about).performClick();
        assertEquals(QuestionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.layout_feedback_about).performClick();
        assertEquals(FeekbackActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // Cancelling the confirm dialog keeps the user logged in.
        about.findViewById(R.id.bt_exit_about).performClick();
        // The cancel button of the dialog just opened closes it without logging out.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_concel_dialog).performClick();
        assertFalse(about.isFinishing());

        about.findViewById(R.id.bt_exit_about).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's message sits in its tv_number view.
        assertEquals("您是否确定退出该账号?", ((TextView) confirm.findViewById(R.id.tv_number)).getText().toString());
        confirm.findViewById(R.id.bt_sure_dialog).performClick();
        assertEquals(VerificationPhoneActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        assertTrue(about.isFinishing());
        // Logging out finishes MainActivity as well as About, so no logged-in screen stays open.
        assertTrue(main.isFinishing());
        assertEquals("true", MyApplication.getSharePrefsData("guide_activity"));
        // The server drops the session.
        idleUntil(() -> post("/notification/storepush", "hash", hash).getInt("code") == 401);

        // With the session gone, a new splash routes to login as on a fresh install.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(VerificationPhoneActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
