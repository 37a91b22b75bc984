/*
 * Stand-in for Umeng's UmengUpdateAgent. There is no update service here: update() compares the
 * version in the system property anche.update.version with the app's versionName and tells the
 * listener, on the main looper, 0 with an UpdateResponse for that version when it is newer, else
 * 1. showUpdateDialog shows nothing; it records the response in lastDialog. silentUpdate does
 * nothing (there is nothing to download).
 */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

    public static final int STATUS_YES = 0;
    public static final int STATUS_NO = 1;

    /** The response of the last update dialog asked for. */
    public static UpdateResponse lastDialog;

    private static UmengUpdateListener listener;
    private static boolean autoPopup = true;

    public static void silentUpdate(Context context) {
    }

    /**
     * Ignored here, unlike Umeng, where this flag restricts update checks to Wi-Fi.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
        lastDialog = response;
    }

    public static void update(final Context context) {
        String latest = System.getProperty("anche.update.version");
        String current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            current = null;
        }
        final UpdateResponse response = latest != null && newer(latest, current)
                ? new UpdateResponse(latest) : null;
        final UmengUpdateListener target = listener;
        final boolean popup = autoPopup;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (popup && response != null) {
                    showUpdateDialog(context, response);
                }
                if (target != null) {
                    target.onUpdateReturned(response != null ? STATUS_YES : STATUS_NO, response);
                }
            }
        });
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    private static boolean newer(String latest, String current) {
        if (current == null) {
            return true;
        }
        String[] a = latest.trim().split("\\.");
        String[] b = current.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c = x.matches("\\d+") && y.matches("\\d+")
                    ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            if (c != 0) {
                return c > 0;
            }
        }
        return false;
    }
}
