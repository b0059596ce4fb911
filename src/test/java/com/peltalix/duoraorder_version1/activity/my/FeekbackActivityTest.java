/*
 * Checks FeekbackActivity's input rules and its submission. An empty text and a three-character
 * text each show a warning, and no request is queued for either. A text of at least ten characters
 * is sent; after the success message and one second of looper time, the activity finishes.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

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
public class FeekbackActivityTest extends WithServer {

    @Test
    public void shortTextWarnsAndAGoodOneIsSentAndCloses() throws Exception {
        login("13800000022");
        final FeekbackActivity activity = Robolectric.buildActivity(FeekbackActivity.class).setup().get();
        EditText text = (EditText) activity.findViewById(R.id.et_question_feekback);
        // Reading the sequence number takes one, so an unchanged queue reads next + 1 afterwards.
        int next = MyApplication.requestQueue.getSequenceNumber();
        activity.findViewById(R.id.bt_feedback).performClick();
        assertEquals("请输入反馈意见", hudText());
        text.setText("太慢了");
        activity.findViewById(R.id.bt_feedback).performClick();
        // "太慢了" has three characters, below the ten the message asks for.
        assertEquals("反馈意见不能少于十个字符哦>..<", hudText());
        // every request added takes a sequence number: none was sent
        assertEquals(next + 1, MyApplication.requestQueue.getSequenceNumber());

        // Twelve characters pass the ten-character minimum.
        text.setText("希望能增加更多饮料的品种");
        activity.findViewById(R.id.bt_feedback).performClick();
        idleUntil(() -> "提交成功".equals(hudText()));
        // After the success message, one second of main-looper time lets the delayed close run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(activity::isFinishing);
    }

    private static String hudText() {
        // Reads the message view of the latest dialog, so it reflects only the most recent HUD.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message_hud)).getText().toString();
    }
}
