/*
 * Opens the goods detail dialog from a goods list row and checks its text, its picture pager with
 * page dots, and its add and remove buttons, which count in whole batches. After the dialog
 * closes, the list row and the page's cart bar must show the dialog's final count.
 */
package com.peltalix.duoraorder_version1.customView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;
import com.peltalix.duoraorder_version1.WithServer;
import com.peltalix.duoraorder_version1.activity.home.GoodsListActivity;
import com.peltalix.duoraorder_version1.adapter.TpiPagerAdapter;
import com.peltalix.duoraorder_version1.base.BaseConfig;
import com.peltalix.duoraorder_version1.fragment.GoodsListFragment;
import com.peltalix.duoraorder_version1.helper.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DetailDialogTest extends WithServer {

    /**
     * Reads the text of a TextView found by id under the given view.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAGoodsAndCountsItByItsBatch() throws Exception {
        String hash = login("13800000081");
        // the category page has been seen: its tree is in the cache
        ACache.get(RuntimeEnvironment.getApplication()).put(BaseConfig.HOME_GRID_DATA, post("//category/list", "hash", hash).toString());
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()
                .putExtra("title_name", "酒水饮料").putExtra("cid", "101").putExtra("parent_id", "1")
                .putExtra("parent_pos", 0).putExtra("position", 0)).setup().get();
        // Page 0 of the ViewPager is the fragment for the category passed in the intent; its
        // adapter fills with 20 goods once the server answers.
        final GoodsListFragment page = (GoodsListFragment) ((TpiPagerAdapter) ((ViewPager) list.findViewById(R.id.goods_vp)).getAdapter()).getItem(0);
        idleUntil(() -> page.goodsAdapter.getCount() == 20);
        ListView goods = (ListView) page.getView().findViewById(R.id.listView_goods);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // lays the rows out
        View row = goods.getChildAt(1); // 可口可乐 330ml, 6 a batch
        // Tapping a row's picture opens the detail dialog for that goods.
        row.findViewById(R.id.iv_pic).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        View add = dialog.findViewById(R.id.iv_add_detail);
        View remove = dialog.findViewById(R.id.iv_remove_detail);
        TextView count = (TextView) dialog.findViewById(R.id.tv_count_dialog);
        assertEquals("可口可乐 330ml", text(dialog.getWindow().getDecorView(), R.id.tv_name_detail));
        assertEquals("价格: ¥2.0", text(dialog.getWindow().getDecorView(), R.id.tv_price_dialog));
        assertEquals("满 6起送", text(dialog.getWindow().getDecorView(), R.id.tv_describle_detail));
        // The count view is hidden while the goods is not in the cart.
        assertEquals(View.GONE, count.getVisibility());
        // two pictures, two dots; turning the page moves the dot
        final ViewPager pictures = (ViewPager) dialog.findViewById(R.id.viewPager_home);
        ViewGroup dots = (ViewGroup) dialog.findViewById(R.id.viewGroup);
        assertEquals(2, pictures.getAdapter().getCount());
        // One dot is created for each picture.
        assertEquals(2, dots.getChildCount());
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // Picasso hands pictures over in batches
            return ((ImageView) pictures.getChildAt(0)).getDrawable() != null;
        });
        // Moving to page 1 turns dot 1 to the "on" icon and dot 0 back to the plain icon.
        pictures.setCurrentItem(1);
        assertEquals(R.mipmap.face_float_icon_on, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.face_float_icon, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

        add.performClick(); // the first add takes a whole batch
        assertEquals("6", count.getText().toString());
        add.performClick();
        // After the first batch, each add is a single unit: 6 + 1 = 7.
        assertEquals("7", count.getText().toString());
        remove.performClick();
        assertEquals("6", count.getText().toString());
        remove.performClick(); // not below a batch: all of it goes
        assertEquals(View.GONE, count.getVisibility());
        // With nothing in the cart, the remove button is hidden along with the count.
        assertEquals(View.GONE, remove.getVisibility());
        // This add brings back one full batch of 6, which is the count carried out of the dialog.
        add.performClick();
        dialog.findViewById(R.id.iv_exit_dialog).performClick();
        // Closing goes through the main looper; idling it lets the list row and the cart bar
        // update before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("6", text(goods.getChildAt(1), R.id.tv_count_right));
        assertEquals("6", text(list.getWindow().getDecorView(), R.id.tv_show_count));
        // The page's cart total is 6 × 2.0 = 12.0.
        assertEquals("\u5171 \u00a512.0", text(list.getWindow().getDecorView(), R.id.tv_price_detail));
    }
}
