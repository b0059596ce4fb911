/*
 * Checks three CommonHelper services under Robolectric. The first maps an order's state and flag
 * to the text shown for it, in both the detail and the list form. The second is the first-launch
 * check, driven by the guide_activity shared preference written through MyApplication. The third
 * turns a JSONObject into a plain bean, covering a numeric string, nulls and a GMT date string.
 */
package com.peltalix.duoraorder_version1.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peltalix.duoraorder_version1.base.MyApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CommonHelperTest {

    @Test
    public void orderStateTexts() {
        // The first argument is the order state and the second a flag. Of these cases only state 4
        // reads the flag, giving one text for 0 and another for 1.
        assertEquals("等待抢单", CommonHelper.getState("1", "0"));
        assertEquals("供货商已接单", CommonHelper.getState("2", "0"));
        assertEquals("已发货", CommonHelper.getState("3", "0"));
        assertEquals("待评价", CommonHelper.getState("4", "0"));
        assertEquals("订单已完成", CommonHelper.getState("4", "1"));
        assertEquals("订单已取消", CommonHelper.getState("0", "0"));
        assertEquals("无人接单，订单已被系统取消", CommonHelper.getState("5", "0"));
        // The order list shows both kinds of cancel alike.
        assertEquals("订单已取消", CommonHelper.getOrderState("5", "0"));
        assertEquals("待评价", CommonHelper.getOrderState("4", "0"));
    }

    @Test
    public void firstEnterFollowsTheSavedLoginFlag() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh Robolectric app has saved nothing under guide_activity, so the stored value
        // reads as empty and the check reports a first entry.
        assertTrue(CommonHelper.isFirstEnter(context));
        assertEquals("", MyApplication.getSharePrefsData("guide_activity"));

        MyApplication.updataSharePrefsData("guide_activity", "false");
        assertFalse(CommonHelper.isFirstEnter(context));

        // Only a saved "false" turns the check off; writing "true" makes it report a first entry
        // again.
        MyApplication.updataSharePrefsData("guide_activity", "true");
        assertTrue(CommonHelper.isFirstEnter(context));
    }

    /**
     * Package-private fields with no setters, named like the JSON keys, so the test relies on the
     * conversion filling fields by name.
     */
    static class Bean {
        long id;
        String name;
        double price;
        Date time;
    }

    @Test
    public void jsonToBeanTakesDatesAndLeavesNullsUnset() throws Exception {
        // id arrives as the string "7" yet must land in a long field. price is null and stays 0.0,
        // which is not asserted.
        Bean bean = (Bean) CommonHelper.fromJsonToJava(new JSONObject(
                "{\"id\":\"7\",\"name\":null,\"price\":null,\"time\":\"Tue, 1 Dec 2015 08:00:00 GMT\"}"), Bean.class);
        assertEquals(7, bean.id);
        assertNull(bean.name);
        // 1 Dec 2015 00:00 UTC is 1448928000000 ms. Adding 8 hours (28,800,000 ms) gives this
        // value, so the GMT zone in the string is honoured.
        assertEquals(1448956800000L, bean.time.getTime());
    }
}
