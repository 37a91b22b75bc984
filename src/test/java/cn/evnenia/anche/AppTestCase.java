/*
 * Shared base for the app's Robolectric tests. A static block starts one BackendServer per JVM on
 * a free port and hands its URL to the app through the anche.api property. Before each test the
 * UserSession singleton is reset by reflection, and after each test every pending HTTP request is
 * drained. Static helpers set up sessions, wait for conditions by idling the main looper, and read
 * texts and rows from views.
 */
package cn.evnenia.anche;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;

import backend.BackendServer;
import cn.evnenia.anche.server.ServerRequest;
import cn.evnenia.anche.server.user.UserInfo;

/**
 * Base of the app's tests: starts the backend stand-in once per test JVM and points
 * ServerAPI at it, and waits for loopj's answers, which come on the main looper.
 */
public abstract class AppTestCase {
    public static final BackendServer backend;

    static {
        try {
            // Port 0 asks the system for any free port; the property is set after the start, once
            // url() is known.
            backend = new BackendServer().start(0);
        } catch (Exception e) {
            // Wrapping the checked failure aborts class loading, so every test fails at once
            // instead of running without a server.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("anche.api", backend.url());
    }

    /** UserSession is a singleton over the first application's preferences: each test starts a new one. */
    @Before
    public void newSession() throws Exception {
        java.lang.reflect.Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance means the next getInstance call has no session to hand back
        // from an earlier test.
        instance.set(null, null);
    }

    /**
     * Lets every request still under way answer on this test's main looper, so that no late answer
     * lands in the next test's start.
     */
    @After
    public void drainRequests() throws Exception {
        java.lang.reflect.Field client = ServerRequest.class.getDeclaredField("client");
        client.setAccessible(true);
        // Reads ServerRequest's private static AsyncHttpClient and its executor, whose active
        // count tells whether a request is still running.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
        // Loops because idling can run a callback that starts a new request; it ends only when
        // idling leaves no request active.
        do {
            waitFor(() -> pool.getActiveCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0);
    }

    /** Logs the session in as the stand-in's seeded user 13800138000 (password 123456). */
    public static void login() {
        UserSession.getInstance().setUserName("13800138000");
        // Only the stored name, password and id are set; no profile is loaded here.
        UserSession.getInstance().setPassword("e14fcd72fc01736928c70c08a0328de5");
        UserSession.getInstance().setUserId("1");
    }

    /**
     * Adds a user of its own (password 123456) to the stand-in and logs the session in as that
     * user, with the profile the login answer gives, so tests that change a user touch no one else's.
     */
    public static Map<String, Object> newUser() {
        String id = backend.nextId();
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("Id", id);
        // The number ends in 1000 + id mod 9000, always four digits: id 42 gives 13700001042. The
        // id must be numeric, or parseInt throws.
        user.put("PhoneNo", "1370000" + (1000 + Integer.parseInt(id) % 9000));
        user.put("UserName", user.get("PhoneNo"));
        user.put("Password", "e14fcd72fc01736928c70c08a0328de5");
        user.put("NickName", "车友" + id);
        user.put("Score", "5");
        user.put("Sex", "男");
        user.put("Birthday", "1988-08-08");
        user.put("OwnerName", "李雷");
        user.put("HeadUrl", "");
        user.put("Referee", "0");
        // The row goes straight into the server's users table, so a login with this phone number
        // can find it.
        backend.table("users").add(user);
        UserSession.getInstance().setUserName((String) user.get("PhoneNo"));
        UserSession.getInstance().setPassword((String) user.get("Password"));
        UserSession.getInstance().setUserId(id);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("User", user);
        Gson gson = new Gson();
        // Round-trips the map through JSON, so UserInfo is built the way Gson parses a login
        // answer, with the row under User.
        UserSession.getInstance().setUserInfo(gson.fromJson(gson.toJson(answer), UserInfo.class));
        return user;
    }

    /** Sets the session's home car as the maintenance catalogue leaves it after a style is picked. */
    public static void setHomeCar() {
        UserSession session = UserSession.getInstance();
        session.setHomeCarBrandName("大众");
        session.setHomeCarBrandId("13");
        session.setHomeCarModelName("朗逸");
        session.setHomeCarModelId("131");
        session.setHomeCarStylesName("2013款 1.6L 自动舒适版");
        session.setHomeCarStylesId("1311");
        session.setHomeCarImage("http://img.catalogue.example/mtbrand/vw.png");
        // Also marks the return from the catalogue, which the catalogue test checks after a real
        // pick.
        session.setCarBrandBack(true);
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // After each idle the condition is checked, and only a check that fails past the
        // ten-second deadline throws; between checks it sleeps 20 ms so background requests can
        // finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Measures and lays out the activity's window as a 480x800 screen, so lists make their rows. */
    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force 480 by 800 whatever the content asks for, so lists create rows to
        // fill that height.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The text of the view with the id in the row at the list position (header included). */
    public static String text(AdapterView<?> list, int position, int id) {
        // Builds the row afresh through the adapter with no view to reuse, so it shows the data as
        // it is now, on screen or not.
        return text(list.getAdapter().getView(position, null, (ViewGroup) list), id);
    }

    /** The texts of the visible TextViews under the view, in tree order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE adds nothing, and neither do its children; empty TextViews
        // are skipped.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Binds every row of the list again, as a scroll does. */
    public static void bindAgain(AdapterView<?> list) {
        for (int p = 0; p < list.getCount(); p++) list.getAdapter().getView(p, null, (ViewGroup) list);
    }

    /** Taps the row at the list position, as a finger on that row does. */
    public static void tap(AdapterView<?> list, int position) {
        // The row view is built afresh and passed with its position and id, as the item click
        // listener would receive them on a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, (ViewGroup) list), position,
                list.getAdapter().getItemId(position));
    }

    /** The class name of the next activity the screen started (null when none). */
    public static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Robolectric's getNextStartedActivity consumes the intent, so a second call gives the one
        // started after it, or null.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
