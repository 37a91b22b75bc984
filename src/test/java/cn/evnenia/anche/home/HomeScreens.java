package cn.evnenia.anche.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import cn.evnenia.anche.AppTestCase;

/** Small helpers the home and news tests share: lay a screen out, touch it, read what it shows and starts. */
public class HomeScreens {
    /** Measures and lays out the activity's window as a 480x800 screen, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger put down on the view and lifted after moving dx pixels (0 for a tap). */
    public static void swipe(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 50, 0));
        if (dx != 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240 + dx / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 240 + dx, 50, 0));
    }

    /** The class name of the next activity the screen started (null when none). */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The stand-in's record of the table whose field equals the value. */
    public static Map<String, Object> record(String table, String field, String value) {
        return AppTestCase.backend.find(table, field, value);
    }
}
