/*
 * Starts MainActivity with or without a location fix, supplied through the anche.location system
 * property, and checks what it does with the result. A fix when no city is known fills the session
 * and broadcasts the located action. A fix in a city other than the session's shows a switch
 * dialog, and the session changes only on confirm. No fix at all raises a toast asking the user to
 * turn location on.
 */
package cn.evnenia.anche.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;

/** MainActivity's location: a fix from the location stand-in (its setting anche.location) or none. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends AppTestCase {

    /**
     * Comma-separated fields that the tests below map, in order, to latitude, longitude, city,
     * located city, district, street and full address.
     */
    static final String PUDONG = "31.2304,121.5440,上海,上海市,浦东新区,世纪大道,上海市浦东新区世纪大道100号";

    @Before
    public void noRelocatePending() {
        // MainActivity.mAction is static and so outlives a single test; clearing it keeps a
        // relocate left over from an earlier test from acting here.
        MainActivity.mAction = null;
    }

    @After
    public void noFix() {
        // A system property lasts for the whole JVM, so without this every later test would get
        // the same fix.
        System.clearProperty("anche.location");
    }

    static void startMain() {
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    static boolean sent(String action) {
        // Searches every broadcast the application has sent, not only the latest one.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }

    @Test
    public void aFixIsStoredInTheSessionAndTold() throws Exception {
        UserSession.getInstance().setLocationCity(null);
        System.setProperty("anche.location", PUDONG);
        startMain();
        final UserSession session = UserSession.getInstance();
        waitFor(() -> "上海市".equals(session.getLocationCity()));
        assertEquals("上海市浦东新区世纪大道100号", session.getUserAddress());
        assertEquals("世纪大道", session.getStreet());
        assertEquals("31.2304", session.getCurrentLat());
        // The longitude is written as 121.5440 and read back as 121.544, so the value passes
        // through a number and loses its trailing zero.
        assertEquals("121.544", session.getCurrentLng());
        assertEquals("上海", session.getCityName());
        assertTrue(sent(MainActivity.AC_BROADCAST_LOCATED));
    }

    @Test
    public void aFixInAnotherCityOffersToSwitchToIt() throws Exception {
        UserSession session = UserSession.getInstance();
        session.setLocationCity("北京市");
        session.setCityName("北京");
        session.setAreaName("朝阳区");
        System.setProperty("anche.location", PUDONG);
        startMain();
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前城市为：上海，是否切换到上海？", ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // Until the user confirms, the session keeps the old city.
        assertEquals("北京", session.getCityName());

        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals("上海", session.getCityName());
        // Confirming takes both the city and the district from the fix.
        assertEquals("浦东新区", session.getAreaName());
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void noFixAsksToTurnOnLocation() throws Exception {
        UserSession.getInstance().setUserAddress(null);
        startMain();
        waitFor(() -> ShadowToast.showedToast("请检查是否开启定位服务"));
        // A failed fix leaves the stored address null rather than filling it with anything.
        assertNull(UserSession.getInstance().getUserAddress());
    }
}
