/*
 * Covers the news list, the news detail page with its collect and share buttons, and the activity
 * page, against the shared backend. The list pages through results with pullToLoadMore, and
 * listedPage reads the ServerAPI log to tell whether a given page was ever requested. The detail
 * tests build NewsDetailActivity from an intent made by hand, holding the URL and, where sharing
 * is checked, the news JSON in NEWS_102. OnekeyShare.lastShared records what the share button
 * handed on.
 */
package cn.evnenia.anche.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.server.ServerAPI;
import cn.evnenia.anche.user.ActivityDetailActivity;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.evnenia.anche.utils.DeviceInfo;
import cn.sharesdk.onekeyshare.OnekeyShare;
import me.maxwin.view.XListView;

/** The news list, the news detail with collect and share, and the activity page. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestCase {

    /**
     * A news item as JSON with the fields the list passes in NEWS_DETAIL; the share checks read
     * its Title and ImageUrl.
     */
    static final String NEWS_102 = "{\"Id\":\"102\",\"Title\":\"机油多久换一次\",\"Content\":\"矿物油5000公里，全合成油10000公里。\","
            + "\"ImageUrl\":\"http://img.home.example/news/102.jpg\",\"Index\":\"1\"}";

    static boolean listedPage(int page) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServerAPI")) {
            // The trailing ampersand keeps page 2 from matching a PageIdx such as 20.
            if (item.msg.startsWith("newsList.url=") && item.msg.contains("PageIdx=" + page + "&")) return true;
        }
        return false;
    }

    @Test
    public void newsListPagesUntilTheLastPage_tappingANewsOpensItsDetail() throws Exception {
        final NewsListActivity list = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        // The first load brings ten items and the second only one more; after that short page,
        // another pull adds nothing and no request for page 2 is ever logged.
        waitFor(() -> list.newsItems.size() == 10);
        XListView view = (XListView) list.findViewById(R.id.news_view);
        view.pullToLoadMore();
        waitFor(() -> list.newsItems.size() == 11);
        view.pullToLoadMore();
        waitFor(() -> true);
        assertEquals(11, list.newsItems.size());
        assertFalse(listedPage(2));

        layout(list);
        // The row at child 1 opens news 102 at index 1, while text finds the first news_name in
        // the list, 春季保养正当时.
        View row = view.getChildAt(1);
        assertEquals("春季保养正当时", text(list, R.id.news_name));
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_layout4).getVisibility());
        row.findViewById(R.id.news_layout1).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The expected URL is built by ServerAPI.getnewsShare itself, with the device info
        // prefixed by VA as the channel.
        assertEquals(ServerAPI.getnewsShare("102", "1", "VA" + DeviceInfo.getInfo(list), UserSession.getInstance().getUserId()), detail.getStringExtra("NEWS_URL"));
        assertTrue(detail.getStringExtra("NEWS_DETAIL").contains("\"Title\":\"机油多久换一次\""));
    }

    @Test
    public void newsDetailShowsThePage_collectNeedsLoginThenAddsIt_shareHandsItOn() throws Exception {
        String url = ServerAPI.getnewsShare("102", "1", "VA1", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.NEWS_URL, url);
        intent.putExtra(NewsDetailActivity.NEWS_DETAIL, NEWS_102);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals(url, shadowOf(detail.webView).getLastLoadedUrl());

        // Collecting before login opens the login screen; after login the same tap stores a
        // favourite and toasts 收藏成功.
        detail.findViewById(R.id.navi_collect).performClick();
        assertEquals(LoginAcitvity.class.getName(), next(detail));

        login();
        detail.findViewById(R.id.navi_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite is looked up by news id and removed in the finally, so the favs table is
        // left as it was for other tests.
        Map<String, Object> fav = HomeScreens.record("favs", "FavId", "102");
        try {
            assertEquals("1", fav.get("UserId"));
            assertEquals("4", fav.get("FavType"));
            assertEquals("1", fav.get("FavSubId"));
        } finally {
            backend.table("favs").remove(fav);
        }

        // Sharing after login builds its URL from the full device info and user 1, not from the VA
        // channel the page was opened with.
        detail.findViewById(R.id.right_btn).performClick();
        String shareUrl = ServerAPI.getnewsShare("102", "1", DeviceInfo.getInfo(detail), "1");
        assertEquals("机油多久换一次", OnekeyShare.lastShared.get("title"));
        assertEquals("机油多久换一次——点击进入<安车>" + shareUrl, OnekeyShare.lastShared.get("text"));
        assertEquals("http://img.home.example/news/102.jpg", OnekeyShare.lastShared.get("imageUrl"));
        assertEquals(shareUrl, OnekeyShare.lastShared.get("url"));
    }

    @Test
    public void newsDetailWithoutItsItemSharesNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra(NewsDetailActivity.NEWS_URL, ServerAPI.getnewsShare("102", "1", "VA1", null));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        // lastShared is cleared first, so a null afterwards proves this tap shared nothing; the
        // page must also stay open.
        OnekeyShare.lastShared = null;
        detail.findViewById(R.id.right_btn).performClick();
        assertNull(OnekeyShare.lastShared);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void activityDetailShowsThePage_backWithoutHistoryTellsOfTheLoginAndCloses() {
        String uri = backend.url() + "/web/app/activity/1?PhoneNo=13800138000&DateTime=2015-05-01 10:00:00";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        intent.putExtra(ActivityDetailActivity.ACTIVITY_URI, uri);
        ActivityDetailActivity page = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        assertEquals(uri, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // With no history to go back through, the back button sends
        // LoginAcitvity.ACTION_LOGIN_SUCCESS as its latest broadcast and finishes the page.
        page.findViewById(R.id.title_left).performClick();
        java.util.List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(LoginAcitvity.ACTION_LOGIN_SUCCESS, sent.get(sent.size() - 1).getAction());
        assertTrue(page.isFinishing());
    }
}
