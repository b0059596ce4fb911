package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the JPush push service, whose Android SDK is not served: there is no push
 * registration, so the registration id is empty and resume/pause have nothing to report.
 */
public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
