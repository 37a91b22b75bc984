/*
 * Opens UserActivity with Robolectric's full setup and checks its header, pull to refresh, the
 * quit dialog, the removal of its receivers and where each row leads. Every check prepares
 * UserSession before opening the screen, since the header reflects the session as it stands at
 * creation; to see a logged-out header, a new activity is opened. Several checks read static
 * fields that persist between tests (OnekeyShare.lastShared, FeedbackAgent.feedbackOpened,
 * UmengUpdateAgent.lastDialog), so a check either resets such a field or compares against its
 * earlier value. The update check also sets a system property and clears it in finally.
 */
package cn.evnenia.anche.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.home.CarBrandActivity;
import cn.evnenia.anche.home.LightActivity;
import cn.evnenia.anche.question.QuestionActivity;
import cn.evnenia.anche.server.user.UserDto;
import cn.evnenia.anche.server.user.UserInfo;
import cn.sharesdk.onekeyshare.OnekeyShare;
import me.maxwin.view.XListView;

/** The user centre (tab 2): its header, pull to refresh, quitting and the rows that open other screens. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * its click listeners set before the caller touches them.
     */
    static UserActivity openCentre() {
        return Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)).setup().get();
    }

    @Test
    public void headerShowsTheSessionUserAndPullToRefreshRereadsIt() throws Exception {
        login();
        // The nickname and score here differ from the ones expected after the pull, which is how
        // the test tells that the refresh reread the user instead of keeping the session copy.
        UserInfo stale = new UserInfo();
        stale.User = new UserDto();
        stale.User.NickName = "旧昵称";
        stale.User.Score = "1";
        UserSession.getInstance().setUserInfo(stale);
        final UserActivity centre = openCentre();
        assertEquals("旧昵称", text(centre, R.id.user_name));
        assertEquals("1", text(centre, R.id.integral));
        assertEquals("当前版本：V1.0", text(centre, R.id.now_version));
        assertEquals(View.VISIBLE, centre.findViewById(R.id.quit_layout).getVisibility());

        ((XListView) centre.findViewById(R.id.user_view)).pullToRefresh();
        // The new nickname is polled for instead of asserted at once, because it may arrive after
        // pullToRefresh returns; the score is checked only once the name has changed.
        waitFor(() -> text(centre, R.id.user_name).equals("老司机"));
        assertEquals("120", text(centre, R.id.integral));

        // After logout a fresh activity is opened, since the one already open is not expected to
        // redraw its header by itself.
        UserSession.getInstance().logout();
        UserActivity loggedOut = openCentre();
        assertEquals("未登录", text(loggedOut, R.id.user_name));
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.login).getVisibility());
        loggedOut.findViewById(R.id.user_info).performClick();
        assertEquals(LoginAcitvity.class.getName(), next(loggedOut));
    }

    @Test
    public void quitAsksFirstThenLogsOut() {
        newUser();
        UserActivity centre = openCentre();
        // Tapping quit must only show a confirmation; the session stays logged in until the
        // positive button is pressed.
        centre.findViewById(R.id.quit).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(true, confirm.isShowing());
        confirm.findViewById(R.id.btn_pos).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("未登录", text(centre, R.id.user_name));
        assertEquals(View.GONE, centre.findViewById(R.id.quit_layout).getVisibility());
        assertFalse(UserSession.getInstance().isLoggedIn());
        // a redraw of the list keeps the logged-out header
        assertEquals("未登录", text((XListView) centre.findViewById(R.id.user_view), 1, R.id.user_name));
    }

    @Test
    public void aClosedCentreNoLongerReceivesBroadcasts() {
        newUser();
        Intent points = new Intent("INTEGRAL_RECEIVE");
        // The receiver count is taken before the activity exists, so an activity that registered
        // for the action and did not unregister in destroy would leave the count one higher.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(points).size();
        Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class)).setup().destroy();
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(points).size());
    }

    @Test
    public void rowsOpenTheirScreensAndServices() {
        newUser();
        // With no car brand chosen, the question row is expected to send the user to pick a brand
        // first; once a brand is set, the same row opens QuestionActivity.
        UserSession.getInstance().setCarBrandName(null);
        UserActivity centre = openCentre();

        centre.findViewById(R.id.about_us_layout).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(centre));
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.0", text(about, R.id.version_name));

        centre.findViewById(R.id.collection_layout).performClick();
        // The row is expected to open the dialer with ACTION_DIAL and a tel: number, not to place
        // the call.
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-555-0100", dial.getDataString());

        centre.findViewById(R.id.share_layout).performClick();
        assertEquals("优途车服", OnekeyShare.lastShared.get("title"));
        assertEquals("http://www.carcare.example", OnekeyShare.lastShared.get("url"));

        // feedbackOpened is a static counter that other tests may have raised, so only the
        // increase caused by this click is checked.
        int feedback = FeedbackAgent.feedbackOpened;
        centre.findViewById(R.id.user_opinion).performClick();
        assertEquals(feedback + 1, FeedbackAgent.feedbackOpened);

        centre.findViewById(R.id.question_layout).performClick();
        assertEquals(CarBrandActivity.class.getName(), next(centre));
        // The question path must leave the price-inquiry flag off; only the quoted row, clicked
        // below, is expected to turn it on before opening CarBrandActivity.
        assertFalse(UserSession.getInstance().isCarPriceInquiry());
        UserSession.getInstance().setCarBrandName("奥迪");
        centre.findViewById(R.id.question_layout).performClick();
        assertEquals(QuestionActivity.class.getName(), next(centre));
        centre.findViewById(R.id.light_layout).performClick();
        assertEquals(LightActivity.class.getName(), next(centre));
        centre.findViewById(R.id.quoted_layout).performClick();
        assertEquals(CarBrandActivity.class.getName(), next(centre));
        assertEquals(true, UserSession.getInstance().isCarPriceInquiry());
    }

    @Test
    public void updateCheckShowsTheNewVersionOrSaysItIsTheLatest() throws Exception {
        // The update check is run logged out, so it must work without a session user.
        UserSession.getInstance().logout();
        UserActivity centre = openCentre();
        System.setProperty("anche.update.version", "9.9");
        try {
            // Reset so that a dialog left behind by an earlier test cannot end the wait below.
            UmengUpdateAgent.lastDialog = null;
            centre.findViewById(R.id.app_update).performClick();
            waitFor(() -> UmengUpdateAgent.lastDialog != null);
            assertEquals("9.9", UmengUpdateAgent.lastDialog.version);
        } finally {
            System.clearProperty("anche.update.version");
        }
        // With the property cleared, the same click is expected to end with a toast saying the app
        // is up to date rather than with a dialog.
        centre.findViewById(R.id.app_update).performClick();
        waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
