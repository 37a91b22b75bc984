/*
 * Stand-in for JPush's CustomPushNotificationBuilder (obfuscated name): the layout and icons of a
 * push notification.
 */
package cn.jpush.android.b;

import android.content.Context;

public class b_2 {

    /** status bar icon */
    public int c;
    /** icon shown in the layout */
    public int j;

    public b_2(Context context, int layoutId, int iconId, int titleId, int textId) {
    }
}
