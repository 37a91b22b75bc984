/*
 * Stand-in for JPush's CustomPushNotificationBuilder: the layout and icons of a push notification.
 */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public int statusBarDrawable;
    public int layoutIconDrawable;

    /**
     * The ids are all ignored here, while JPush lays out its custom notification with them.
     */
    public CustomPushNotificationBuilder(Context context, int layoutId, int iconId, int titleId, int textId) {
    }
}
