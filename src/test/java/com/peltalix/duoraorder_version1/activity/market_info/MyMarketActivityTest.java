package com.peltalix.duoraorder_version1.activity.market_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.peltalix.duoraorder_version1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyMarketActivityTest {

    @Test
    public void showsTheStoreHandedOverAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMarketActivity.class)
                .putExtra("marketName", "便民超市").putExtra("marketPhone", "138***0001");
        MyMarketActivity activity = Robolectric.buildActivity(MyMarketActivity.class, intent).setup().get();
        assertEquals("我的超市", text(activity, R.id.tv_title_name));
        assertEquals("便民超市", text(activity, R.id.tv_name_market));
        assertEquals("138***0001", text(activity, R.id.tv_phone_market));
        activity.findViewById(R.id.layout_back_title).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String text(MyMarketActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
