/*
 * Checks NavigationPageChangeListener with three plain pages and three dot ImageViews. After each
 * onPageSelected, exactly one dot must have the "on" icon as its background and the rest the plain
 * icon. The selected position is reduced by the page count, so positions past the last page still
 * light a dot.
 */
package com.peltalix.duoraorder_version1.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.peltalix.duoraorder_version1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NavigationPageChangeListenerTest {

    @Test
    public void selectedPageLightsItsDotAndPositionsWrap() {
        ArrayList<View> pages = new ArrayList<View>();
        ImageView[] dots = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            pages.add(new View(RuntimeEnvironment.getApplication()));
            dots[i] = new ImageView(RuntimeEnvironment.getApplication());
        }
        NavigationPageChangeListener listener = new NavigationPageChangeListener(pages, dots);

        listener.onPageSelected(1);
        assertDots(dots, 1);

        // Position 5 with 3 pages wraps to dot 2.
        listener.onPageSelected(5);
        assertDots(dots, 2);
    }

    /**
     * Drawables cannot be compared by value, so each background is checked through the resource id
     * Robolectric's shadow records it was created from. The "dot i" message names the dot that
     * failed.
     */
    private static void assertDots(ImageView[] dots, int lit) {
        for (int i = 0; i < dots.length; i++) {
            int expected = i == lit ? R.mipmap.face_float_icon_on : R.mipmap.face_float_icon;
            assertEquals("dot " + i, expected, shadowOf(dots[i].getBackground()).getCreatedFromResId());
        }
    }
}
