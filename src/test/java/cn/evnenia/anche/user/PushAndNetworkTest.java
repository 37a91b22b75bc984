/*
 * Drives the app's push receiver and its network monitor service through Robolectric: each check
 * sends a broadcast to the application, drains the main looper so the receiver runs, then reads
 * the session, the latest toast, the next started activity or whether the service stopped itself.
 * The push check puts the expected id in a system property before the registration broadcast and
 * clears it afterwards. The monitor checks first mark the networks as disconnected and set the
 * running-task list through topActivity, because the expected outcome changes with the activity on
 * top.
 */
package cn.evnenia.anche.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.server.NetworkMonitor;
import cn.jpush.android.api.JPushInterface;

/** The push receiver and the network monitor service. */
@RunWith(RobolectricTestRunner.class)
public class PushAndNetworkTest extends AppTestCase {

    @Test
    public void pushStoresTheIdToastsNotificationsAndOpensMain() {
        Application app = RuntimeEnvironment.getApplication();
        // The assertion below expects the session to hold exactly this value, so the property and
        // the expected string must change together.
        System.setProperty("anche.push.id", "push-7");
        try {
            app.sendBroadcast(new Intent(JPushInterface.ACTION_REGISTRATION_ID));
            // Robolectric queues broadcast delivery on the main looper; idle() runs that queue so
            // the receiver has finished before anything is asserted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("push-7", UserSession.getInstance().getPushId());
        } finally {
            // Cleared in finally so that a failed assertion still leaves no property behind for
            // later tests in the same JVM.
            System.clearProperty("anche.push.id");
        }

        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_ALERT, "您的爱车该保养了"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您的爱车该保养了", ShadowToast.getTextOfLatestToast());

        // getNextStartedActivity takes the intent off the shadow's queue; if nothing was started
        // it gives null and getComponent throws, which fails the test.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Replaces the ActivityManager's running tasks with one task whose top activity is the given
     * class in the app's package; the monitor tests call it before each broadcast to choose the
     * outcome they expect.
     */
    static void topActivity(String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("cn.evnenia.anche", className);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setTasks(Collections.singletonList(task));
    }

    @Test
    public void theMonitorToastsWhenOfflineInFrontAndStopsItselfBehind() {
        // Only onCreate is run, yet the service is expected to react to the broadcasts below, so
        // the test relies on it listening for connectivity changes once it is created.
        NetworkMonitor monitor = Robolectric.buildService(NetworkMonitor.class).create().get();
        ConnectivityManager connectivity = (ConnectivityManager) monitor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi and mobile are both set to DISCONNECTED with isAvailable true, so no connected
        // network remains.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // With MainActivity on top the expected result is a toast and a service that keeps
        // running; with the launcher on top (next step) the same broadcast must make it stop
        // itself.
        topActivity("cn.evnenia.anche.MainActivity");
        monitor.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(monitor).isStoppedBySelf());

        topActivity("com.android.launcher.Launcher");
        monitor.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(monitor).isStoppedBySelf());
    }

    @Test
    public void onAWifiOnlyDeviceWithNoTaskTheMonitorStopsItselfWhenOffline() {
        NetworkMonitor monitor = Robolectric.buildService(NetworkMonitor.class).create().get();
        ConnectivityManager connectivity = (ConnectivityManager) monitor.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A null mobile entry stands for a device without a mobile network, so the monitor must
        // cope with a missing NetworkInfo.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // An empty task list leaves no top activity at all, and the expected outcome is the same
        // as with the launcher on top.
        shadowOf(manager).setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        monitor.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(monitor).isStoppedBySelf());
    }
}
