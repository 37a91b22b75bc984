/*
 * Exercises HomePagerActivity, the home tab, and the screens it opens, against the backend tables
 * that AppTestCase serves. open waits only for the banner to reach the given page count, so tests
 * that need the hot recommendations wait for recommendation on their own. Several tests change
 * backend records to shape a response and undo the change in a finally block, because the tables
 * are shared with every later test. Navigation is checked by reading the next intent the activity
 * started, and where the target screen matters it is built from that same intent.
 */
package cn.evnenia.anche.home;

import static cn.evnenia.anche.home.HomeScreens.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.maintain.MainTainDetailsActivity;
import cn.evnenia.anche.user.ActivityDetailActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;
import me.maxwin.view.XListView;

/** The home tab: banner, refresh, home car card, maintenance shortcuts, service flow, news and messages. */
@RunWith(RobolectricTestRunner.class)
public class HomePagerTest extends AppTestCase {

    /** Opens the home tab on its own and waits for the banner's pages. */
    static HomePagerActivity open(final int pages) throws Exception {
        // Unlike the older home screen's open, no separate layout follows the wait; the layout
        // done by the last poll is the one the test sees.
        final HomePagerActivity home = Robolectric.buildActivity(HomePagerActivity.class).setup().get();
        waitFor(() -> {
            layout(home);
            // pages is the number of banner groups the backend currently shows; the callers pass 3
            // when the tables are unchanged.
            return ((ViewFlipper) home.findViewById(R.id.viewflipper)).getChildCount() == pages;
        });
        return home;
    }

    @Test
    public void bannerShowsTheAdvertsAndFlips_tapOpensTheNewsOrTheActivityWhenLoggedIn() throws Exception {
        HomePagerActivity home = open(3);
        View flipper = home.findViewById(R.id.viewflipper);
        assertEquals("春季保养正当时", text(home, R.id.advert_name));
        // There is one indicator dot per banner page, so the dot row's child count follows the
        // page count.
        assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.point_image)).getChildCount());

        // A tap on the first page opens the news detail of its advert.
        swipe(flipper, 0);
        Intent news = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        // Here ChId is DeviceInfo.getVersionCode of the activity, placed between the news id and
        // index and the session's user id.
        assertEquals(backend.url() + "/web/app/news?NId=101&Idx=0&ChId=" + DeviceInfo.getVersionCode(home) + "&UserId="
                + UserSession.getInstance().getUserId(),
                news.getStringExtra("NEWS_URL"));
        // NEWS_DETAIL carries the advert as JSON, so a substring match on its Title field tells
        // which advert was passed on.
        assertTrue(news.getStringExtra("NEWS_DETAIL").contains("\"Title\":\"春季保养正当时\""));

        // A leftward swipe of 200 pixels moves to the second page, an activity advert; tapping it
        // without a login opens the login screen, and after login it opens the activity page.
        swipe(flipper, -200);
        assertEquals("积分换洗车活动", text(home, R.id.advert_name));
        swipe(flipper, 0);
        assertEquals(LoginAcitvity.class.getName(), next(home));
        login();
        swipe(flipper, 0);
        Intent activity = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDetailActivity.class.getName(), activity.getComponent().getClassName());
        // Only the prefix is checked because the URI ends with a DateTime that changes with the
        // clock.
        assertTrue(activity.getStringExtra("ACTIVITY_URI").startsWith(backend.url() + "/web/app/activity/1?PhoneNo=13800138000&DateTime="));

        // A rightward swipe from the second page returns to the first.
        swipe(flipper, 200);
        assertEquals("春季保养正当时", text(home, R.id.advert_name));
    }

    @Test
    public void pullToRefreshReloadsTheAdvertsAndTheHotRecommendations() throws Exception {
        final HomePagerActivity home = open(3);
        // open waits only for the banner, so the recommendation response is awaited separately
        // before its size is read.
        waitFor(() -> home.recommendation != null);
        assertEquals(3, home.recommendation.Hots.size());
        // The new group 12 with Banner 1 and its news item 1201 give the banner a fourth page, and
        // enabling hot record 4 gives a fourth recommendation; both show only if the refresh asks
        // the backend again.
        List<Map<String, Object>> groups = backend.table("scrollinfos");
        List<Map<String, Object>> news = backend.table("news");
        Map<String, Object> hot = HomeScreens.record("hots", "id", "4");
        Map<String, Object> group = new HashMap<String, Object>();
        group.put("Id", "12");
        group.put("Banner", "1");
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("Id", "1201");
        item.put("ScrollId", "12");
        item.put("Index", "0");
        item.put("Title", "新店开业");
        item.put("Content", "新店开业大酬宾");
        groups.add(group);
        news.add(item);
        hot.put("Enable", "1");
        // The finally restores all three tables even when the wait times out, so the extra page
        // and hot record never reach other tests.
        try {
            ((XListView) home.findViewById(R.id.home_view)).pullToRefresh();
            waitFor(() -> {
                layout(home);
                return ((ViewFlipper) home.findViewById(R.id.viewflipper)).getChildCount() == 4
                        && home.recommendation.Hots.size() == 4;
            });
        } finally {
            groups.remove(group);
            news.remove(item);
            hot.put("Enable", "0");
        }
    }

    @Test
    public void aTapBeforeAShorterRefreshRebindsTheBannerOpensNothing() throws Exception {
        final HomePagerActivity home = open(3);
        waitFor(() -> home.recommendation != null); // its answer rebinds the row
        home.stopAutoScroll(); // the banner holds still on the page the user flips to
        // advertsBack holds once the refreshed news list has the single item left after the other
        // groups are hidden; a tap landing then, before the row is rebound, must start nothing.
        HomeScreens.tapAfterAShorterRefresh(home, () -> home.newsItems.size() == 1);
        assertNull(next(home));
    }

    @Test
    public void carCardOpensTheBrandListWithoutACar_andShowsTheCarTheSessionHolds() throws Exception {
        HomePagerActivity home = open(3);
        // Without a car in the session, the card shows the add-brand prompt, and tapping it opens
        // the newer brand list.
        assertEquals(View.GONE, home.findViewById(R.id.car_info).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.add_car_brand).getVisibility());
        home.findViewById(R.id.car_brand).performClick();
        assertEquals(CarBrandNewActivity.class.getName(), next(home));

        // A new screen is opened after setHomeCar so the card is bound with the car from the
        // start.
        setHomeCar();
        HomePagerActivity withCar = open(3);
        assertEquals(View.VISIBLE, withCar.findViewById(R.id.car_info).getVisibility());
        assertEquals(View.GONE, withCar.findViewById(R.id.add_car_brand).getVisibility());
        assertEquals("大众", text(withCar, R.id.car_brand_name));
        // The model name is expected with a leading space, exactly as the screen binds it.
        assertEquals(" 朗逸", text(withCar, R.id.car_model_name));
        assertEquals("2013款 1.6L 自动舒适版", text(withCar, R.id.car_styles_name));
    }

    @Test
    public void shortcutsOpenTheQuoteOrTheBrandList_serviceFlowAndMoreOpenTheirScreens() throws Exception {
        HomePagerActivity home = open(3);
        // Without a car, the maintenance shortcut also falls back to the brand list.
        home.findViewById(R.id.small_maintian).performClick();
        assertEquals(CarBrandNewActivity.class.getName(), next(home));

        setHomeCar();
        // Once a car is set, each shortcut opens the maintenance quote with its project name in
        // server_project; the two arrays pair up by index.
        int[] shortcuts = {R.id.small_maintian, R.id.big_maintian, R.id.pm};
        String[] projects = {"小保养", "大保养", "更换pm2.5空调滤芯"};
        for (int i = 0; i < shortcuts.length; i++) {
            home.findViewById(shortcuts[i]).performClick();
            Intent quote = shadowOf(home).getNextStartedActivity();
            assertEquals(MainTainDetailsActivity.class.getName(), quote.getComponent().getClassName());
            assertEquals(projects[i], quote.getStringExtra("server_project"));
        }

        home.findViewById(R.id.more).performClick();
        assertEquals(NewsListActivity.class.getName(), next(home));
        home.findViewById(R.id.server_flow).performClick();
        Intent flow = shadowOf(home).getNextStartedActivity();
        assertEquals(ServiceProcessActivity.class.getName(), flow.getComponent().getClassName());
        // The service-flow page built from its intent must have loaded the backend's serviceflow
        // address; the page is then fetched directly to check that the backend serves its list
        // markup.
        ServiceProcessActivity page = Robolectric.buildActivity(ServiceProcessActivity.class, flow).setup().get();
        assertEquals(backend.url() + "/web/app/serviceflow", shadowOf(page.webView).getLastLoadedUrl());
        String html = new String(new java.net.URL(backend.url() + "/web/app/serviceflow").openStream().readAllBytes(), "UTF-8");
        assertTrue(html.contains("<li><b>选择车型</b>"));
    }

    @Test
    public void titleButtonOpensTheMessages_tappingOneMarksItRead() throws Exception {
        HomePagerActivity home = open(3);
        home.findViewById(R.id.right_btn).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeNewsActivity.class.getName(), intent.getComponent().getClassName());

        // Opened without a login, the messages screen sends the user to login and finishes itself.
        HomeNewsActivity loggedOut = Robolectric.buildActivity(HomeNewsActivity.class, intent).setup().get();
        assertEquals(LoginAcitvity.class.getName(), next(loggedOut));
        assertTrue(loggedOut.isFinishing());

        login();
        // The same intent is reused after login; three unread messages are expected, in the order
        // the adapter lists them.
        final HomeNewsActivity messages = Robolectric.buildActivity(HomeNewsActivity.class, intent).setup().get();
        waitFor(() -> messages.adapter.getCount() == 3);
        assertEquals("提问消息 12", messages.adapter.getItem(0));
        assertEquals("回答消息 11", messages.adapter.getItem(1));
        assertEquals("关注消息 13", messages.adapter.getItem(2));

        // Message 12 is looked up before the tap so its Read field can be checked, and the finally
        // sets it back to 0 for later tests.
        Map<String, Object> message = HomeScreens.record("messages", "MsgId", "12");
        try {
            // Tapping the first row marks message 12 read and the list drops it, leaving two rows
            // with 11 first.
            messages.messageListView.performItemClick(null, 0, 0);
            waitFor(() -> messages.adapter.getCount() == 2);
            assertEquals("1", message.get("Read"));
            assertEquals("回答消息 11", messages.adapter.getItem(0));
        } finally {
            message.put("Read", "0");
        }
    }
}
