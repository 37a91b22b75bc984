package cn.evnenia.anche.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.utils.DeviceInfo;

/** The login screen: getting a password, logging in, the protocol link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

    LoginAcitvity login;

    @Before
    public void openLogin() {
        // Logging out first makes isLoggedIn false at the start of every test.
        UserSession.getInstance().logout();
        login = Robolectric.buildActivity(LoginAcitvity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAcitvity.class)).setup().get();
    }

    void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    @Test
    public void getPasswordRegistersThePhoneAndFillsThePassword() throws Exception {
        // This seven-digit number gets the contact-format toast.
        type(R.id.phone_num, "1390000");
        login.findViewById(R.id.forget_password).performClick();
        assertEquals("请正确输入您的联系方式", ShadowToast.getTextOfLatestToast());

        // nextId makes the phone new to the backend on each run. Adding 10000000 keeps eight
        // digits after 139: for example, id 5 gives 13910000005.
        String phone = "139" + (10000000 + Integer.parseInt(backend.nextId()));
        type(R.id.phone_num, phone);
        login.findViewById(R.id.forget_password).performClick();
        waitFor(() -> text(login, R.id.car_owner_pass).length() == 6);
        Map<String, Object> user = backend.find("users", "PhoneNo", phone);
        // The backend stores the encoded password, so the field text passed through
        // DeviceInfo.encodePassword must match it.
        assertEquals(DeviceInfo.encodePassword(text(login, R.id.car_owner_pass)), user.get("Password"));
        assertTrue(text(login, R.id.forget_password).endsWith("重新获取"));
        assertFalse(login.findViewById(R.id.forget_password).isEnabled());

        // Advancing the main looper clock by 61 seconds ends the countdown; the button then shows
        // its first label and is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取密码", text(login, R.id.forget_password));
        assertTrue(login.findViewById(R.id.forget_password).isEnabled());
    }

    @Test
    public void loginChecksTheFormAndThePasswordThenShowsTheUser() throws Exception {
        // An empty phone gets the same toast as a malformed one. Once a phone is given, the
        // missing password is reported next.
        type(R.id.phone_num, "");
        login.findViewById(R.id.login).performClick();
        assertEquals("请正确输入您的联系方式", ShadowToast.getTextOfLatestToast());
        type(R.id.phone_num, "13800138000");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // A wrong password shows its toast and leaves the session logged out.
        type(R.id.car_owner_pass, "654321");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.showedToast("密码错误"));
        assertFalse(UserSession.getInstance().isLoggedIn());

        type(R.id.car_owner_pass, "123456");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> ShadowToast.showedToast("登录成功"));
        assertTrue(login.isFinishing());
        // A successful login stores the phone as the user name and the backend's id for this
        // account, and the centre then shows that account's nickname.
        assertEquals("13800138000", UserSession.getInstance().getUserName());
        assertEquals("1", UserSession.getInstance().getUserId());

        UserActivity centre = Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)).setup().get();
        assertEquals("老司机", text(centre, R.id.user_name));
    }

    @Test
    public void loginWithTheServerOutOfReachSaysSo() throws Exception {
        // The port is kept so the backend comes back on the same address the app already uses.
        int port = java.net.URI.create(backend.url()).getPort();
        backend.stop();
        try {
            type(R.id.phone_num, "13800138000");
            type(R.id.car_owner_pass, "123456");
            login.findViewById(R.id.login).performClick();
            waitFor(() -> ShadowToast.showedToast(login.getString(R.string.server_error)));
        } finally {
            // The restart is in finally, so a failed wait does not leave the following tests
            // without a backend.
            backend.start(port);
        }
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    @Test
    public void protocolLinkOpensTheAgreement() {
        login.findViewById(R.id.automobile_service).performClick();
        assertEquals(UserProtocolActivity.class.getName(), next(login));
        UserProtocolActivity protocol = Robolectric.buildActivity(UserProtocolActivity.class).setup().get();
        assertTrue(text(protocol, R.id.protocol).startsWith("用户服务协议"));
    }

    @Test
    public void theCodeMessageFillsThePasswordAndAClosedScreenStopsReading() {
        final MatrixCursor inbox = new MatrixCursor(new String[] { "body" });
        // The screen takes the six digits at the end of the message body as the password.
        inbox.addRow(new Object[] { "【快点养车】您的登录密码为246810" });
        ShadowContentResolver.registerProviderInternal("sms", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return inbox; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        Uri sms = Uri.parse("content://sms/");
        ContentResolver resolver = login.getContentResolver();
        // The change notice wakes the screen's content observer, and idling the main looper runs
        // the work it posts.
        resolver.notifyChange(sms, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("246810", text(login, R.id.car_owner_pass));
        // The screen must close the cursor once it has read the message.
        assertTrue(inbox.isClosed());

        // The count is taken before a second screen is created and destroyed. Equal counts mean
        // that destroy unregisters the observer that create registered.
        int observers = shadowOf(resolver).getContentObservers(sms).size();
        Robolectric.buildActivity(LoginAcitvity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginAcitvity.class)).setup().destroy();
        assertEquals(observers, shadowOf(resolver).getContentObservers(sms).size());
    }
}
