/*
 * Drives the older HomeActivity through Robolectric against the shared test backend from
 * AppTestCase. open builds the activity and polls until both the hot recommendations and the three
 * banner pages have arrived, so every test starts from a fully loaded screen. tapIcon clicks the
 * car_icon inside one of the icon entries. lastShopType scans the ServerAPI log tag to learn which
 * ShopType the app last asked for. The tests click views and read the next started intent to check
 * where each control leads and what session state it leaves behind.
 */
package cn.evnenia.anche.home;

import static cn.evnenia.anche.home.HomeScreens.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.shop.ShopActivity;
import cn.evnenia.anche.shop.ShopDetailActivity;
import cn.evnenia.anche.shop.ShopFilterDialog;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;

/** The older home screen, started by its intent: banner, hot recommendations, the six icons and the title. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestCase {

    /**
     * Polls until hotRecommend is set and the flipper holds three pages; layout runs on every poll
     * so views added by the loaded data are measured before the count is read.
     */
    static HomeActivity open() throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> {
            layout(home);
            return home.hotRecommend != null && ((ViewFlipper) home.findViewById(R.id.viewflipper)).getChildCount() == 3;
        });
        // A last layout after the wait gives the freshly bound views their sizes before the tests
        // click or swipe them.
        layout(home);
        return home;
    }

    /**
     * entry is the id of an icon's container and the clickable view is its car_icon child, so
     * passing the car_icon id itself would find nothing to click.
     */
    static void tapIcon(HomeActivity home, int entry) {
        home.findViewById(entry).findViewById(R.id.car_icon).performClick();
    }

    /** The ShopType of the last shop list the app asked the stand-in for. */
    static String lastShopType() {
        // Keeps the last match rather than the first, because every shop list request is logged
        // and the test wants the most recent one; stays null when no shop URL was logged.
        String type = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServerAPI")) {
            // Captures the ShopType query value up to the next ampersand or the end, so a message
            // like shop.url=x?a=1&ShopType=abc&b=2 yields abc.
            Matcher m = Pattern.compile("^shop\\.url=.*[?&]ShopType=([^&]*)").matcher(item.msg);
            if (m.find()) type = m.group(1);
        }
        return type;
    }

    @Test
    public void bannerAndHotRecommendationsOpenTheirPages_titleShowsCityAndBrand() throws Exception {
        // Set before open so the title's middle button shows the brand when the screen binds.
        UserSession.getInstance().setCarBrandName("奥迪");
        HomeActivity home = open();
        assertEquals("上海", text(home, R.id.left_btn));
        assertEquals("奥迪", text(home, R.id.middle_btn));
        assertEquals("春季保养正当时", text(home, R.id.advert_name));
        assertEquals("4S店", ((TextView) home.findViewById(R.id.fours).findViewById(R.id.car_icon_text)).getText().toString());

        // A swipe with dx 0 is a plain tap on the current banner page, which starts the news
        // detail for the first advert.
        swipe(home.findViewById(R.id.viewflipper), 0);
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // The expected URL joins the backend address, news id 101 at index 0, the device id from
        // DeviceInfo.getId and the session's user id.
        assertEquals(backend.url() + "/web/app/news?NId=101&Idx=0&ChId=" + DeviceInfo.getId(home) + "&UserId="
                + UserSession.getInstance().getUserId(), news.getStringExtra("NEWS_URL"));

        // The first hot recommendation opens the shop detail and leaves shop id 1 in the session;
        // the second one leads to the login screen instead.
        home.findViewById(R.id.hot_recommend_image0).performClick();
        assertEquals(ShopDetailActivity.class.getName(), next(home));
        assertEquals("1", UserSession.getInstance().getShopId());
        home.findViewById(R.id.hot_recommend_image1).performClick();
        assertEquals(LoginAcitvity.class.getName(), next(home));
    }

    @Test
    public void iconsAndTitleButtonsDoWhatTheirCodeDoes() throws Exception {
        // MainActivity is built first so its tab host exists; its embedded current activity must
        // be the home pager, and the loop below checks the icons keep tab 0 selected.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomePagerActivity);
        HomeActivity home = open();
        // With no car brand in the session yet, the 4S icon opens the brand list instead of a shop
        // list.
        tapIcon(home, R.id.fours);
        assertEquals(CarBrandActivity.class.getName(), next(home));

        // Once a brand is set, each of the four shop icons starts ShopActivity; building it from
        // the captured intent lets the test read both the filter label and the logged request.
        UserSession.getInstance().setCarBrandName("奥迪");
        int[] icons = {R.id.fours, R.id.repair_maintenance, R.id.car_repair, R.id.tire};
        String[] types = {"4S店", "维修保养", "洗车美容", "轮胎"};
        for (int i = 0; i < icons.length; i++) {
            tapIcon(home, icons[i]);
            assertEquals(0, main.getTabHost().getCurrentTab());
            ShopActivity shops = Robolectric.buildActivity(ShopActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            // The shop list shows the icon's type, under the code the type filter gives that type.
            assertEquals(types[i], text(shops, R.id.shop_filter_text));
            // The logged ShopType must equal what ShopFilterDialog.toTypeCode maps the label to,
            // so the list's label and its request agree.
            assertEquals(ShopFilterDialog.toTypeCode(types[i]), lastShopType());
        }
        tapIcon(home, R.id.trouble_light);
        assertEquals(LightActivity.class.getName(), next(home));
        // The quotes icon opens the brand list with the price-inquiry flag set in the session.
        tapIcon(home, R.id.car_quotes);
        assertEquals(CarBrandActivity.class.getName(), next(home));
        assertTrue(UserSession.getInstance().isCarPriceInquiry());

        // The title's middle button reaches the same brand list but clears the price-inquiry flag
        // that the quotes icon left set.
        home.findViewById(R.id.middle_btn).performClick();
        assertEquals(CarBrandActivity.class.getName(), next(home));
        assertFalse(UserSession.getInstance().isCarPriceInquiry());
        // The left title button opens the city list and the right one the messages screen.
        home.findViewById(R.id.left_btn).performClick();
        assertEquals(CityListActivity.class.getName(), next(home));
        home.findViewById(R.id.right_btn).performClick();
        assertEquals(HomeNewsActivity.class.getName(), next(home));
    }
}
