/*
 * Checks TestFragment in a bare Robolectric FragmentActivity, using WithServer's login and
 * idleUntil. After logging in, it waits until the category list and the child grid have both
 * loaded and checks their first entries. It then picks another category and waits for the grid to
 * refill. Finally it taps a child and checks that GoodsListActivity is started with that child's
 * id, title and parent id as string extras.
 */
package com.peltalix.duoraorder_version1.fragment.orderStatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest extends WithServer {

    /**
     * Reads the text of the TextView with the given id inside a list row or grid cell; the cast
     * throws if that id names another kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsCategoriesAndTheirChildrenAndOpensAChild() throws Exception {
        login("13900000903");
        // A plain FragmentActivity hosts the fragment, so no app activity setup runs.
        // executePendingTransactions applies the commit at once, so getView below is not null.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestFragment fragment = new TestFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        activity.getSupportFragmentManager().executePendingTransactions();

        final ListView kinds = (ListView) fragment.getView().findViewById(R.id.listView_kind);
        final GridView children = (GridView) fragment.getView().findViewById(R.id.gridview_category);
        // the kinds list holds a refresh header and a footer around the 4 categories
        idleUntil(() -> kinds.getAdapter().getCount() == 4 + 2 && children.getAdapter().getCount() == 3);
        // Index 1 is the first category, because the header row sits at index 0.
        assertEquals("酒水饮料", text(kinds.getChildAt(1), R.id.tv_catogray));
        assertEquals("碳酸饮料", text(children.getChildAt(0), R.id.tv_kind_item));

        // Position 2 is the second category after the header. The grid is expected to refill with
        // that category's children, so the test waits until its first cell shows the new text
        // instead of asserting at once.
        kinds.performItemClick(kinds.getChildAt(2), 2, 2);
        idleUntil(() -> "饼干糕点".equals(text(children.getChildAt(0), R.id.tv_kind_item)));
        assertEquals(3, children.getAdapter().getCount());

        // Robolectric records the intent of a started activity instead of launching it, so the
        // intent's target and extras can be read back here.
        children.performItemClick(children.getChildAt(1), 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("202", next.getStringExtra("cid"));
        assertEquals("休闲零食", next.getStringExtra("title_name"));
        assertEquals("2", next.getStringExtra("parent_id"));
    }
}
