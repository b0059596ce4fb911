package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update-check service, whose SDK is not served: there is no update server,
 * so a check always finds no update and shows nothing.
 */
public class UmengUpdateAgent {

    /**
     * The flag is ignored here; Umeng's agent uses it to limit checks to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void update(Context context) {
    }
}
