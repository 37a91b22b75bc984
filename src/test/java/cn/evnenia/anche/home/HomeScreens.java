/*
 * Touch and data helpers shared by the home and news tests. swipe sends a down, an optional move
 * and an up event at a fixed height on the view. tapAfterAShorterRefresh drives the main looper
 * one task at a time to land a tap in the gap between a refresh's adverts arriving and the banner
 * row being rebound. record reads one row of a backend table by a field's value, and callers
 * change the returned map to change what the backend answers.
 */
package cn.evnenia.anche.home;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import me.maxwin.view.XListView;

/** Small helpers the home and news tests share: touch a screen, read a record. */
public class HomeScreens {

    /** A finger put down on the view and lifted after moving dx pixels (0 for a tap). */
    public static void swipe(View view, int dx) {
        // All three events share one downTime so the view sees them as one gesture; the move sits
        // halfway at dx/2 and the up at the full dx, so dx -200 goes from x 240 through 140 to 40.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 50, 0));
        if (dx != 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240 + dx / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 240 + dx, 50, 0));
    }

    /**
     * Flips the banner to its third page, pulls the list to refresh while the banner keeps only its
     * first group, and taps the banner as soon as the adverts are back (one looper task at a time),
     * before the row is bound again.
     */
    public static void tapAfterAShorterRefresh(Activity home, Callable<Boolean> advertsBack) throws Exception {
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        View flipper = home.findViewById(R.id.viewflipper);
        // Two leftward swipes reach the third page, which is confirmed by its advert name once the
        // looper idles.
        swipe(flipper, -200);
        swipe(flipper, -200);
        main.idle();
        Assert.assertEquals("故障灯亮了怎么办", AppTestCase.text(home, R.id.advert_name));
        Map<String, Object> second = record("scrollinfos", "Id", "2"), third = record("scrollinfos", "Id", "3");
        // Hiding groups 2 and 3 makes the refresh return only the first group, a shorter banner
        // than the page now on show.
        second.put("Banner", "0");
        third.put("Banner", "0");
        try {
            ((XListView) home.findViewById(R.id.home_view)).pullToRefresh();
            // Ten seconds of wall time bound the loop; when the looper has nothing queued the
            // thread sleeps briefly to let background work finish, otherwise exactly one task runs
            // so the check sees every step.
            long end = System.currentTimeMillis() + 10000;
            while (!advertsBack.call()) {
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
                if (main.isIdle()) Thread.sleep(10); else main.runOneTask();
            }
            // The tap comes right after advertsBack first holds, before later tasks rebind the
            // row.
            swipe(flipper, 0);
        } finally {
            // Both groups are shown again even on failure, since the table is shared with later
            // tests.
            second.put("Banner", "1");
            third.put("Banner", "1");
        }
    }

    /** The stand-in's record of the table whose field equals the value. */
    public static Map<String, Object> record(String table, String field, String value) {
        return AppTestCase.backend.find(table, field, value);
    }
}
