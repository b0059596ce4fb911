/*
 * Hosts HomeFragment in MainActivity against the test server and checks what its banner pager, dot
 * row and category grid show, and which screens its taps open. The first test also covers the
 * cached path: a second fragment shows the dots at once, and with the API host pointed at an
 * unreachable port a fresh grid still opens a kind with the right extras. The second test removes
 * the fragment and checks that its banners stop turning.
 */
package com.peltalix.duoraorder_version1.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.home.KindDetailActivity;
import com.peltalix.duoraorder_version1.activity.zxing.CaptureActivity;
import com.peltalix.duoraorder_version1.customView.EventViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends WithServer {

    /**
     * Adds a new HomeFragment to fragment_content and runs the pending transaction at once, so
     * getView is non-null when this returns; each call adds another fragment to the same
     * container.
     */
    private static HomeFragment host(MainActivity activity) {
        HomeFragment home = new HomeFragment();
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, home).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return home;
    }

    @Test
    public void showsBannersAndCategoriesAndOpensAKind() throws Exception {
        login("13900000901");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        HomeFragment home = host(activity);

        final GridView grid = (GridView) home.getView().findViewById(R.id.gridView_home);
        final LinearLayout dots = (LinearLayout) home.getView().findViewById(R.id.viewGroup);
        // Waits for both the grid's four kinds and the three dots; that dot count is what a
        // freshly hosted fragment must then show with no idle at all.
        idleUntil(() -> grid.getAdapter().getCount() == 4 && dots.getChildCount() == 3);
        assertNotNull(((ViewPager) home.getView().findViewById(R.id.viewPager_home)).getAdapter());
        assertEquals("酒水饮料", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_kind_item)).getText().toString());
        // the banners are cached: another home page shows them before any answer
        assertEquals(3, ((LinearLayout) host(activity).getView().findViewById(R.id.viewGroup)).getChildCount());

        // Position 1 is the second kind, so KindDetailActivity gets its name and its parent id
        // "2".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(KindDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("休闲零食", next.getStringExtra("big_kind"));
        assertEquals("2", next.getStringExtra("parent_id"));
        home.getView().findViewById(R.id.button_left).performClick(); // 扫一扫
        assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // without the network the cached grid still opens a kind with its id
        System.setProperty("api.host", "http://127.0.0.1:1");
        // Port 1 on the local host has no server, so any request from this new fragment fails and
        // only cached data can fill its grid.
        GridView cached = (GridView) host(activity).getView().findViewById(R.id.gridView_home);
        // getView builds the cell from the adapter, since the new grid has had no layout pass.
        cached.performItemClick(cached.getAdapter().getView(1, null, cached), 1, 1);
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getStringExtra("parent_id"));
        // Destroys the activity, ending the lifecycles of the fragments it hosts.
        main.destroy();
    }

    @Test
    public void bannersStopTurningOnceTheirPageIsGone() throws Exception {
        login("13900000904");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = host(activity);
        final LinearLayout dots = (LinearLayout) home.getView().findViewById(R.id.viewGroup);
        idleUntil(() -> dots.getChildCount() == 3); // the shop banners turn
        // Adds a second source of turning pictures to the same fragment view, so the check below
        // covers both.
        new EventViewPager(home.getView(), activity).addData(Arrays.asList("a.png", "b.png")); // and so do two event pictures
        ViewPager banners = (ViewPager) home.getView().findViewById(R.id.viewPager_home);
        // The item shown at removal is the baseline; any automatic turn afterwards would change
        // it.
        int shown = banners.getCurrentItem();
        activity.getSupportFragmentManager().beginTransaction().remove(home).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // Advances the paused clock by seven seconds and runs every delayed task due in that span,
        // so a timer still posting turns would move the banners.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(shown, banners.getCurrentItem());
    }
}
