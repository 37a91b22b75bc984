/*
 * Service that watches connectivity broadcasts while it lives. onCreate registers the inner
 * receiver and onDestroy unregisters it, so the two must stay paired. When a broadcast finds
 * neither Wi-Fi nor mobile connected, the receiver shows a Toast if one of this app's activities
 * is on top, and otherwise stops the service.
 */
package cn.evnenia.anche.server;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.widget.Toast;

import java.util.List;

public class NetworkMonitor extends Service {
    NetworkStateReceiver mNetworkStateReceiver = new NetworkStateReceiver();

    private class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The device counts as offline only when both Wi-Fi and mobile are not connected.
            // Other network types are ignored, and a type the device lacks counts as not connected.
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifiOff = wifi == null || wifi.getState() != NetworkInfo.State.CONNECTED;
            boolean mobileOff = mobile == null || mobile.getState() != NetworkInfo.State.CONNECTED;
            // Going offline in the background ends the service, whose onDestroy then unregisters
            // this receiver, so later connectivity changes are no longer seen.
            if (wifiOff && mobileOff) {
                if (isRunningForeground()) {
                    Toast.makeText(context, "网络连接错误", Toast.LENGTH_LONG).show();
                } else {
                    stopSelf();
                }
            }
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkStateReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkStateReceiver);
    }

    public String getTopActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested, and a null or empty list yields null, which
        // isRunningForeground treats as background.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
            return runningTaskInfos.get(0).topActivity.getClassName();
        else
            return null;
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public boolean isRunningForeground() {
        String pakageName = getPackageName(this);
        String topActivityName = getTopActivityName(this);
        // Foreground means the top activity's class name starts with this package name: package
        // a.b with top activity a.b.ui.Main gives true, while x.y.Main gives false.
        return !(pakageName == null || topActivityName == null) && topActivityName.startsWith(pakageName);
    }
}
