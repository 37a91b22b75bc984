package cn.evnenia.anche;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.Before;

import backend.BackendServer;

/**
 * Base of the app's tests: starts the backend stand-in once per test JVM and points
 * ServerAPI at it, and waits for loopj's answers, which come on the main looper.
 */
public abstract class AppTestCase {
    public static final BackendServer backend;

    static {
        try {
            backend = new BackendServer().start(0);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("anche.api", backend.url());
    }

    /** UserSession is a singleton over the first application's preferences: each test starts a new one. */
    @Before
    public void newSession() throws Exception {
        java.lang.reflect.Field instance = UserSession.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Logs the session in as the stand-in's seeded user 13800138000 (password 123456). */
    public static void login() {
        UserSession.getInstance().setUserName("13800138000");
        UserSession.getInstance().setPassword("e10adc3949ba59abbe56e057f20f883e");
        UserSession.getInstance().setUserId("1");
    }

    /** Idles the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
