/*
 * Runs the search screen against the local test server from WithServer, reaching it the way a user
 * does, through the main screen's right title button. The first test follows one session from
 * start to end: it loads the recommended brands and caches them, searches from a brand, refuses an
 * empty box, pages through a keyword, adds found goods through the row and the goods dialog, and
 * ends on a keyword with no results. The second test checks that a failed or empty later page
 * leaves the results already shown. Both tests poll with idleUntil because the answers come back
 * asynchronously through the request queue.
 */
package com.peltalix.duoraorder_version1.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.MainActivity;
import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.base.MyApplication;
import com.peltalix.duoraorder_version1.helper.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends WithServer {

    @Test
    public void brandsKeywordPagingCartAndNoResult() throws Exception {
        // Each test logs in with its own phone number, so cart rows and cached data from one test
        // cannot change another test's counts.
        login("13800000250");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_right).performClick();
        // The search activity is built from the intent that the main screen's click actually
        // started, so it gets the same extras a real launch would; the window-focus change is
        // delivered as well, as on a device.
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
        // Recommended brands: one block per top category, the answer cached under "brand".
        final LinearLayout brands = (LinearLayout) search.findViewById(R.id.layout_add_brand);
        // Four children, one block for each top category the server returns; the first block is
        // checked by its category title.
        idleUntil(() -> brands.getChildCount() == 4);
        assertNotNull(ACache.get(search).getAsString("brand"));
        assertEquals("酒水饮料", ((TextView) brands.getChildAt(0).findViewById(R.id.tv_kind_brand)).getText().toString());

        // A brand searches its goods.
        GridView grid = (GridView) brands.getChildAt(0).findViewById(R.id.brand_gridview);
        // Clicking the first brand in the grid fills the search box with that brand's name and
        // runs the search, which returns 4 goods.
        grid.performItemClick(null, 0, 0);
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        assertEquals("可口可乐", key.getText().toString());
        // Four goods is below one page of 20, so this search has nothing further to page through.
        idleUntil(() -> search.searchAdapter.getCount() == 4);
        assertEquals(View.VISIBLE, search.findViewById(R.id.listview_result_search).getVisibility());

        // An empty box is refused.
        key.setText("");
        search.findViewById(R.id.tv_compiled_search).performClick();
        // The empty box produces only a toast; no request is sent, so searchAdapter still holds
        // the brand's 4 results.
        assertEquals("请输入您要搜索的内容", ShadowToast.getTextOfLatestToast());

        // A keyword: 20 a page, the footer loads the rest.
        key.setText("ml");
        search.findViewById(R.id.tv_compiled_search).performClick();
        idleUntil(() -> search.searchAdapter.getCount() == 20);
        search.findViewById(R.id.xlistview_footer_content).performClick();
        // 28 in total means the second page added 8, fewer than a full page of 20, so the keyword
        // has no more pages after this.
        idleUntil(() -> search.searchAdapter.getCount() == 28);

        // Adding a found goods puts its batch (6) in the cart.
        View row = search.searchAdapter.getView(0, null, null);
        // getView with a null convertView inflates a fresh row, so the row is fetched again after
        // each click to read the count that the adapter now holds, not the old view.
        row.findViewById(R.id.layout_add_goods).performClick();
        row = search.searchAdapter.getView(0, null, null);
        // The first add puts in a whole batch, which for this goods is 6, not 1.
        assertEquals("6", ((TextView) row.findViewById(R.id.tv_count_right)).getText().toString());
        // The goods dialog from a result adds one more and closes on the search screen.
        row.findViewById(R.id.iv_pic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_add_detail).performClick();
        dialog.findViewById(R.id.iv_exit_dialog).performClick();
        // The dialog's add and close are handled on the main looper; idling it lets the close run
        // before the dialog is checked, and lets the adapter pick up the 6 + 1 = 7 count.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        row = search.searchAdapter.getView(0, null, null);
        assertEquals("7", ((TextView) row.findViewById(R.id.tv_count_right)).getText().toString());

        // The search button reopens after a second; after paging, a new keyword starts on page 1.
        Thread.sleep(1100);
        key.setText("可口可乐");
        search.findViewById(R.id.tv_compiled_search).performClick();
        // A count of 4 and not 28 + 4 shows the new keyword replaced the old results, starting
        // again from page 1.
        idleUntil(() -> search.searchAdapter.getCount() == 4);
        assertEquals(View.VISIBLE, search.findViewById(R.id.listview_result_search).getVisibility());

        // Nothing found shows the empty view.
        Thread.sleep(1100);
        key.setText("火星牌");
        search.findViewById(R.id.tv_compiled_search).performClick();
        // With no goods found, the empty-result text is shown and the result list is hidden; the
        // test waits on the text view's visibility because the adapter count alone cannot show
        // this.
        idleUntil(() -> search.findViewById(R.id.tv_noresult_search).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.findViewById(R.id.listview_result_search).getVisibility());
    }

    @Test
    public void aFailedOrEmptyLaterPageKeepsTheResults() throws Exception {
        // Built directly, without the main screen, since only the result list and its footer are
        // under test here.
        login("13800000251");
        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText key = (EditText) search.findViewById(R.id.et_search_key);
        key.setText("ml");
        search.findViewById(R.id.tv_compiled_search).performClick();
        idleUntil(() -> search.searchAdapter.getCount() == 20);
        View footer = search.findViewById(R.id.xlistview_footer_content);
        View list = search.findViewById(R.id.listview_result_search);

        // No connection: the footer stops and says so; the next try loads the page that failed.
        System.setProperty("api.host", "http://127.0.0.1:1");
        // Pointing api.host at an address with no server makes the next-page request fail as a
        // network error.
        footer.performClick();
        idleUntil(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the footer hint goes back to its idle text ("view more") instead of
        // staying in its loading state.
        assertEquals("查看更多", ((TextView) search.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
        // Restoring the real port before the next tap is what lets the retry reach the server
        // again.
        System.setProperty("api.host", "http://127.0.0.1:" + server.port());
        // A refused session likewise, with the server's text.
        String hash = MyApplication.getSharePrefsData("hash");
        // Clearing the stored hash makes the server refuse the request; the toast shows the
        // server's session-expired message rather than a fixed one.
        MyApplication.updataSharePrefsData("hash", "");
        footer.performClick();
        idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("查看更多", ((TextView) search.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
        // The saved hash is written back so that the third tap is accepted.
        MyApplication.updataSharePrefsData("hash", hash);
        footer.performClick();
        // Ending with 28 and not 40 shows that the retry loaded page 2, the page that failed, and
        // did not skip ahead to page 3.
        idleUntil(() -> search.searchAdapter.getCount() == 28);

        // An empty later page (the box now holds a word with fewer goods) keeps the results.
        Thread.sleep(1100);
        // The box still holds the keyword from the first search, so this click resets the list to
        // page 1 of that keyword with 20 rows.
        search.findViewById(R.id.tv_compiled_search).performClick();
        idleUntil(() -> search.searchAdapter.getCount() == 20);
        // Only the box text changes here; no search is run, so the footer's next-page request goes
        // out with the new word for page 2, which has no goods.
        key.setText("可口可乐");
        footer.performClick();
        // The wait ends on either outcome, the footer hidden or the list hidden, so the assertions
        // below can tell which one happened.
        idleUntil(() -> footer.getVisibility() == View.GONE || list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The 20 rows from page 1 are still there: an empty later page only ends paging and does
        // not clear or hide the earlier results.
        assertEquals(20, search.searchAdapter.getCount());
    }
}
