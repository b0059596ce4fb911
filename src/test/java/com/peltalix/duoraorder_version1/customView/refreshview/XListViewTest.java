/*
 * Drives an XListView with raw touch events inside a Robolectric activity to check its two
 * gestures: a pull on the header calls onRefresh, and a tap on the footer calls onLoadMore. The
 * anonymous listener counts each callback in two fields, and the assertions read those counts
 * after each gesture. The pull must end and stopRefresh must run before the footer is tapped.
 */
package com.peltalix.duoraorder_version1.customView.refreshview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
    /**
     * JUnit builds a new test instance for each test method, so both counters start at zero.
     */
    private int refreshes, loads;

    @Test
    public void pullDownRefreshesAndFooterTapLoadsMore() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity, null);
        list.setPullRefreshEnable(true);
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        activity.setContentView(list);
        // Runs the tasks queued on the paused main looper so the list is attached and laid out
        // before any touch reaches it.
        shadowOf(Looper.getMainLooper()).idle();

        // Pull down 300px in steps, then release.
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, 20);
        // Moves to y 120, 220 and 320, so the pull covers 300px from the down point at 20.
        for (int y = 120; y <= 320; y += 100) {
            touch(list, down, MotionEvent.ACTION_MOVE, y);
        }
        TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
        assertEquals("松开刷新数据", hint.getText().toString());
        touch(list, down, MotionEvent.ACTION_UP, 320);
        assertEquals(1, refreshes);
        assertEquals("正在加载...", hint.getText().toString());
        // stopRefresh followed by an idle lets the header return to rest before the footer is
        // tapped.
        list.stopRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, loads);

        // Tap the footer.
        View footer = list.findViewById(R.id.xlistview_footer_content);
        // Adds the parent's top inside the list, the footer's top inside its parent and half the
        // footer's height, giving the footer's centre in list coordinates.
        float y = ((View) footer.getParent()).getTop() + footer.getTop() + footer.getHeight() / 2f;
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, y);
        touch(list, down, MotionEvent.ACTION_UP, y);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads);
        assertEquals(1, refreshes);
    }

    /**
     * Every event of one gesture shares its downTime so the list reads them as one gesture; x
     * stays at 50, and recycle hands the event back to the MotionEvent pool after dispatch.
     */
    private static void touch(View view, long downTime, int action, float y) {
        MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 50, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
