/*
 * Stand-in for the push service's client library (cn.jpush.android.api.JPushInterface), which can't be had.
 * It holds only what the app calls: the page hooks SplashActivity calls and the action and extra names
 * that receiver.ReceiveJPushNotification reads. There is no push service here, so no message arrives
 * unless something broadcasts these actions to the app.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.api.ACTION_REGISTRATION_ID";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.api.ACTION_MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.api.ACTION_NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.api.ACTION_NOTIFICATION_OPENED";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.api.EXTRA_REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.api.EXTRA_MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.api.EXTRA_EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.api.EXTRA_NOTIFICATION_ID";

    /** The page shown; a push service would count it. Without one there is nothing to report. */
    public static void onResume(Context context) {
    }

    /** The page left; see onResume. */
    public static void onPause(Context context) {
    }
}
