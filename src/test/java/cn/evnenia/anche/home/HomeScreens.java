package cn.evnenia.anche.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

import cn.evnenia.anche.AppTestCase;

/** Small helpers the home and news tests share: touch a screen, read a record. */
public class HomeScreens {

    /** A finger put down on the view and lifted after moving dx pixels (0 for a tap). */
    public static void swipe(View view, int dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 240, 50, 0));
        if (dx != 0) view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 240 + dx / 2, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 240 + dx, 50, 0));
    }

    /** The stand-in's record of the table whose field equals the value. */
    public static Map<String, Object> record(String table, String field, String value) {
        return AppTestCase.backend.find(table, field, value);
    }
}
