/*
 * Stand-in for JPushInterface (JPush Android SDK, obfuscated name): no push service here. init and
 * the debug and notification settings do nothing; the registration id comes from the system
 * property anche.push.id (empty when unset). The intent actions and extras are the SDK's.
 */
package cn.jpush.android.b;

import android.content.Context;

public class f {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    /** setDebugMode */
    public static void a(boolean debug) {
    }

    /** init */
    public static void a(Context context) {
    }

    /** getRegistrationID */
    public static String b(Context context) {
        return System.getProperty("anche.push.id", "");
    }

    /** setPushNotificationBuilder */
    public static void a(Integer id, b_2 builder) {
    }
}
