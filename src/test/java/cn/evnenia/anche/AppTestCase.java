package cn.evnenia.anche;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import com.google.gson.Gson;

import org.junit.Before;

import backend.BackendServer;
import cn.evnenia.anche.server.user.UserInfo;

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

    /**
     * Adds a user of its own (password 123456) to the stand-in and logs the session in as that
     * user, with the profile the login answer gives, so tests that change a user touch no one else's.
     */
    public static Map<String, Object> newUser() {
        String id = backend.nextId();
        Map<String, Object> user = new LinkedHashMap<String, Object>();
        user.put("Id", id);
        user.put("PhoneNo", "1370000" + (1000 + Integer.parseInt(id) % 9000));
        user.put("UserName", user.get("PhoneNo"));
        user.put("Password", "e10adc3949ba59abbe56e057f20f883e");
        user.put("NickName", "车友" + id);
        user.put("Score", "5");
        user.put("Sex", "男");
        user.put("Birthday", "1988-08-08");
        user.put("OwnerName", "李雷");
        user.put("HeadUrl", "");
        user.put("Referee", "0");
        backend.table("users").add(user);
        UserSession.getInstance().setUserName((String) user.get("PhoneNo"));
        UserSession.getInstance().setPassword((String) user.get("Password"));
        UserSession.getInstance().setUserId(id);
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("User", user);
        Gson gson = new Gson();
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
        session.setCarBrandBack(true);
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
