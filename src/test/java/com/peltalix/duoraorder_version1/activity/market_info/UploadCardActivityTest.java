/*
 * Opens UploadCardActivity, checks its title and that the back control finishes it; no server or
 * login is involved.
 */
package com.peltalix.duoraorder_version1.activity.market_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadCardActivityTest {

    @Test
    public void showsTheCertificationPageAndGoesBack() {
        UploadCardActivity activity = Robolectric.buildActivity(UploadCardActivity.class).setup().get();
        assertEquals("店铺认证", ((TextView) activity.findViewById(R.id.tv_title_name)).getText().toString());
        activity.findViewById(R.id.layout_back_title).performClick();
        assertTrue(activity.isFinishing());
    }
}
