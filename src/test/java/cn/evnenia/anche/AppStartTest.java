/*
 * Robolectric tests of the app's start and of MainActivity: the launcher's splash, the first-run
 * guide, home adverts, tab switching, back-to-exit, replay of a stored login and the update check.
 * launch and started turn each intent a screen fires into a running activity. screen and drawn
 * render its window to a bitmap, both for the PNG files and for pixel checks. Expected data is
 * read from AppTestCase's shared backend server.
 */
package cn.evnenia.anche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import cn.evnenia.anche.home.GuideAcitivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;

import com.umeng.update.UmengUpdateAgent;

/**
 * The start: the app from its manifest's launcher through the splash. Run alone (tools/start.sh),
 * it prints each activity that shows and writes a PNG of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {

    @Test
    public void firstStartShowsGuideThenHomeWithAdverts() throws Exception {
        // This test stores no user data first, so the splash is expected to hand over to the
        // guide.
        Activity splash = launch();
        Activity guide = started(splash);
        assertTrue(guide instanceof GuideAcitivity);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        int[] dots = {R.id.point_one, R.id.point_two, R.id.point_three};
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Idling the main looper lets the page change and its dot update run before the window
            // is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            screen(guide, "guide" + page);
            // the page's lit dot, as drawn, stands out from the page just above it
            View dot = guide.findViewById(dots[page]);
            int[] at = new int[2];
            dot.getLocationInWindow(at);
            Bitmap drawn = drawn(guide);
            // Compares the pixel two rows above the dot's top edge, at its horizontal centre, with
            // the dot's centre pixel; equal colours mean no lit dot was drawn.
            assertNotEquals(drawn.getPixel(at[0] + dot.getWidth() / 2, at[1] - 2),
                    drawn.getPixel(at[0] + dot.getWidth() / 2, at[1] + dot.getHeight() / 2));
        }
        // a drag past the last page leaves the guide
        pager.beginFakeDrag();
        pager.fakeDragBy(-200);
        pager.endFakeDrag();
        // The cast fails unless the drag past the last page started MainActivity.
        final MainActivity main = (MainActivity) started(guide);

        final TextView advertName = (TextView) main.getCurrentActivity().findViewById(R.id.advert_name);
        // The advert name is filled in by an asynchronous request, so the test idles until it has
        // text and then checks it against the banner titles.
        waitFor(() -> advertName.getText().length() > 0);
        assertTrue(bannerTitles().contains(advertName.getText().toString()));
        screen(main, "main-home");
    }

    @Test
    public void laterStartGoesStraightToMain() throws Exception {
        // With the session set up from the device info, the splash must go straight to
        // MainActivity.
        UserSession.getInstance().setUpData(DeviceInfo.getInfo(RuntimeEnvironment.getApplication()));
        assertTrue(started(launch()) instanceof MainActivity);
    }

    @Test
    public void tabButtonsSwitchTabsAndRecordNeedsLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RadioButton home = (RadioButton) main.findViewById(R.id.tab_home);
        RadioButton user = (RadioButton) main.findViewById(R.id.tab_user);
        user.performClick();
        // Tab indices, as these asserts fix them: 0 home, 1 record, 2 user.
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertTrue(user.isChecked());
        assertFalse(home.isChecked());

        main.findViewById(R.id.tab_record).performClick();
        // Without a login the record tab starts LoginAcitvity and leaves the user tab selected.
        assertEquals(LoginAcitvity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, main.getTabHost().getCurrentTab());
        assertTrue(user.isChecked());

        login();
        main.findViewById(R.id.tab_record).performClick();
        assertEquals(1, main.getTabHost().getCurrentTab());
        home.performClick();
        assertEquals(0, main.getTabHost().getCurrentTab());
        assertTrue(home.isChecked());
    }

    @Test
    public void backTwiceLeavesWithToastBetween() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.dispatchKeyEvent(back);
        // The first back only shows the toast; a second one, sent with no delay, finishes the
        // activity.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void startWithStoredCredentialsLogsInAgain() throws Exception {
        login();
        // the stand-in answers one request at a time: a request held open keeps the login answer back
        CountDownLatch entered = new CountDownLatch(1), held = new CountDownLatch(1);
        // The /held handler signals entry and then blocks until released, which keeps the server
        // busy so the replayed login waits behind it.
        backend.route("/held", r -> { entered.countDown(); held.await(); return BackendServer.ok(); });
        new Thread(() -> { try { new URL(backend.url() + "/held").openStream().close(); } catch (IOException e) { } }).start();
        // Waits until the blocking request is inside the server, so MainActivity's login request
        // is queued behind it.
        entered.await();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 我的 opens while the login answer is still under way
        main.findViewById(R.id.tab_user).performClick();
        final Activity centre = main.getCurrentActivity();
        layout(main);
        // Before the login answer arrives, the user centre shows the not-logged-in name.
        assertEquals("未登录", text(centre, R.id.user_name));
        // Releasing the held request lets the server answer the login; the session then fills in
        // and the centre updates.
        held.countDown();
        waitFor(() -> UserSession.getInstance().getUserInfo() != null);
        assertEquals("老司机", UserSession.getInstance().getUserInfo().User.NickName);
        assertEquals("1", UserSession.getInstance().getUserId());
        assertTrue(UserSession.getInstance().isLoggedIn());
        waitFor(() -> text(centre, R.id.user_name).equals("老司机"));
    }

    @Test
    public void startWithAWrongStoredPasswordLogsOut() throws Exception {
        login();
        // Stores a password value that does not match the seeded user's, so the replayed login is
        // refused.
        UserSession.getInstance().setPassword("0123456789abcdef0123456789abcdef");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> !UserSession.getInstance().isLoggedIn());
        waitFor(() -> ShadowToast.showedToast("密码错误"));
    }

    @Test
    public void startChecksForAnUpdateAndOffersANewerVersion() {
        UmengUpdateAgent.lastDialog = null;
        // The dialog's version is expected to come from this property; clearing it in finally
        // keeps it out of later tests.
        System.setProperty("anche.update.version", "9.9");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.clearProperty("anche.update.version");
        }
        assertEquals("9.9", UmengUpdateAgent.lastDialog.version);
    }

    /** The launcher activity of the manifest, started as the launcher starts it. */
    static Activity launch() throws Exception {
        // Resolves the launcher activity through the package manager, as a home screen does,
        // rather than naming the splash class.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        screen(a, "splash");
        // Advances the main looper's clock by two seconds, so work the splash posts with a delay
        // of up to that long runs before returning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return a;
    }

    /** The activity that the given one started, now running. */
    static Activity started(Activity from) throws Exception {
        // Takes the next intent the activity started; if there is none it is null and the call
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        screen(a, a.getClass().getSimpleName());
        return a;
    }

    static List<String> bannerTitles() {
        List<String> titles = new ArrayList<String>();
        // A banner title is the Title of a news row with Index "0" whose ScrollId matches a scroll
        // info with Banner "1".
        for (Map<String, Object> info : backend.table("scrollinfos")) {
            for (Map<String, Object> n : backend.table("news")) {
                if ("1".equals(info.get("Banner")) && info.get("Id").equals(n.get("ScrollId")) && "0".equals(n.get("Index"))) {
                    titles.add((String) n.get("Title"));
                }
            }
        }
        return titles;
    }

    /** Prints the activity that shows and writes a PNG of its window. */
    static void screen(Activity a, String name) throws Exception {
        System.out.println("showing: " + a.getClass().getName());
        View decor = a.getWindow().getDecorView();
        // Skips the PNG for a window not yet laid out, because creating a zero-size bitmap throws.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) return;
        Bitmap bitmap = drawn(a);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The activity's window as drawn. */
    static Bitmap drawn(Activity a) {
        View decor = a.getWindow().getDecorView();
        // A bitmap the size of the window; NATIVE graphics mode makes the drawn pixels real enough
        // to compare.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
