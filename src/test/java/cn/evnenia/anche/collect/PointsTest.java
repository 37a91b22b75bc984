/*
 * Checks UserIntegralActivity, which shows the session user's score and a list of points
 * activities, and UsedIntegrationActivity, which lists what points bought. The score is first read
 * from UserSession, so the test stores a UserInfo before building the screen. An
 * ACTION_LOGIN_SUCCESS broadcast makes the screen fetch the score again from the backend. The
 * record link leads to the used-points list only while logged in, and to the login screen
 * otherwise.
 */
package cn.evnenia.anche.collect;

import static cn.evnenia.anche.collect.CollectTests.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.server.user.UserDto;
import cn.evnenia.anche.server.user.UserInfo;
import cn.evnenia.anche.user.ActivityDetailActivity;
import cn.evnenia.anche.user.IntegralRecordActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.user.UsedIntegrationActivity;
import cn.evnenia.anche.user.UserIntegralActivity;

/** The points screen (score, activities, record and used-points links) and the used-points list. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest extends AppTestCase {

    @Test
    public void showsScoreAndActivitiesAndOpensThem() throws Exception {
        login();
        UserInfo info = new UserInfo();
        info.User = new UserDto();
        info.User.Score = "80";
        // The session's score of 80 shows at once. The backend's 120 appears only after the
        // refetch, which tells the two sources apart.
        UserSession.getInstance().setUserInfo(info);
        UserIntegralActivity activity = Robolectric.buildActivity(UserIntegralActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserIntegralActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.activities_list);
        final TextView score = (TextView) activity.findViewById(R.id.score);
        assertEquals("80", score.getText().toString());
        // Once activities load, the empty-content layout is hidden. This list has no header rows,
        // so positions start at 0.
        waitFor(() -> rows(list) == 2);
        assertEquals("积分换洗车", text(list, 0, R.id.activity_title));
        assertEquals("100积分", text(list, 0, R.id.user_integration));
        assertEquals(View.GONE, activity.findViewById(R.id.no_content_layout).getVisibility());

        // a login elsewhere refetches the score from the server
        activity.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
        // The broadcast is handled by the open screen, and waitFor polls until the refetched score
        // replaces 80.
        waitFor(() -> score.getText().toString().equals("120"));

        tap(list, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), page.getComponent().getClassName());
        // The activity page address is built from the backend address, the activity id, the user's
        // phone number and a time parameter. Only the part before the changing time is compared.
        assertTrue(page.getStringExtra("ACTIVITY_URI").startsWith(
                backend.url() + "/web/app/activity/1?PhoneNo=13800138000&DateTime="));

        activity.findViewById(R.id.description_text).performClick();
        assertEquals(IntegralRecordActivity.class.getName(), next(activity));
        activity.findViewById(R.id.record).performClick();
        assertEquals(UsedIntegrationActivity.class.getName(), next(activity));
        // After logout, the same record link leads to the login screen instead of the used-points
        // list.
        UserSession.getInstance().logout();
        activity.findViewById(R.id.record).performClick();
        assertEquals(LoginAcitvity.class.getName(), next(activity));
    }

    @Test
    public void listsTheGiftsBoughtWithPoints() throws Exception {
        login();
        UsedIntegrationActivity activity = Robolectric.buildActivity(UsedIntegrationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsedIntegrationActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.exchange_records_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("积分换洗车", text(list, 0, R.id.activity_title));
        // The used-points list prefixes the cost with 消耗, while the activities list shows the bare
        // amount.
        assertEquals("消耗100积分", text(list, 0, R.id.user_integration));
        assertEquals(View.GONE, activity.findViewById(R.id.no_exchange_layout).getVisibility());
    }
}
