/*
 * Tests MessageActivity's message list. With a login, the two seeded messages are listed, and the
 * empty view stays gone. A pull-down gesture then reloads the list and closes the header. When the
 * server refuses an expired hash, the loading dialog closes with a relogin toast. When the server
 * is stopped, it closes with a network toast.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.customView.refreshview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends WithServer {

    @Test
    public void listsTheSeededMessagesAndPullReloads() throws Exception {
        login("13800000021");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        final XListView list = (XListView) activity.findViewById(R.id.xlistview_show_message);
        idleUntil(() -> list.getAdapter().getCount() == 4); // header + 2 messages + footer
        View row = list.getAdapter().getView(1, null, list);
        // The first message's title is shown on the row at position 1, right after the header.
        assertEquals("新人代金券已到账", ((TextView) row.findViewById(R.id.tv_title_message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty_message).getVisibility());

        // Pull the list down and let go: after a second it reloads and the header closes.
        long down = SystemClock.uptimeMillis();
        // ACTION_DOWN at y 20, then moves to 120, 220 and 320: a 300-pixel downward drag at x 50,
        // all sharing one down time.
        for (int y : new int[]{20, 120, 220, 320}) {
            MotionEvent ev = MotionEvent.obtain(down, SystemClock.uptimeMillis(), y == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 50, y, 0);
            list.dispatchTouchEvent(ev);
        }
        // Releasing at y 320 starts the refresh, so the header's hint shows the loading text at
        // once.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 320, 0));
        final TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        assertEquals("正在加载...", hint.getText().toString());
        // One second of main-looper time lets the reload go out; the hint then returns to its pull
        // text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> hint.getText().toString().equals("下拉刷新"));
        // The reload leaves four rows, so the messages are replaced, not appended.
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void aRefusedOrFailedLoadClosesTheLoadingDialog() throws Exception {
        // An "expired" hash makes the server refuse the request.
        MyApplication.updataSharePrefsData("hash", "expired");
        Robolectric.buildActivity(MessageActivity.class).setup();
        // The latest dialog is the loading dialog shown during setup; it must close on a refusal.
        final Dialog refused = ShadowDialog.getLatestDialog();
        idleUntil(() -> !refused.isShowing());
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());

        // Stopping the server makes the next request fail, which shows a different toast from the
        // refusal above.
        server.stop();
        Robolectric.buildActivity(MessageActivity.class).setup();
        final Dialog failed = ShadowDialog.getLatestDialog();
        idleUntil(() -> !failed.isShowing());
        assertEquals("网络不佳", ShadowToast.getTextOfLatestToast());
    }
}
