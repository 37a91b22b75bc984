/*
 * Stand-in for ShareSDK's ShareSDK entry point: nothing to set up; platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /**
     * Empty here, unlike ShareSDK, whose initSDK sets its platforms up.
     */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform(name);
    }
}
