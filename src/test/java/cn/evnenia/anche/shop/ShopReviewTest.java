/*
 * Reaches the review screens the way a user does, from a shop's detail footer, and checks the
 * paged list and the write flow. The list shows ten reviews a page, newest first. Writing needs a
 * login and non-blank text. The text is trimmed and stored with the star scores, and the list that
 * is still open then shows the new review. Rows added to the shared shopcomments table are removed
 * afterwards, in finally wherever an assertion could fail first.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.open;
import static cn.evnenia.anche.shop.ShopScreens.openDetail;
import static cn.evnenia.anche.shop.ShopScreens.receivers;
import static cn.evnenia.anche.shop.ShopScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;

/** A shop's reviews: the paged list, and writing one with stars and text. */
@RunWith(RobolectricTestRunner.class)
public class ShopReviewTest extends AppTestCase {

    /** The review list as the shop's detail screen opens it. */
    static ShopReviewListActivity openReviews(String shopId) throws Exception {
        // Logs in first so the detail and review screens open for a signed-in user.
        login();
        ShopDetailActivity detail = openDetail(shopId);
        detail.footerView.findViewById(R.id.user_evaluation).performClick();
        final ShopReviewListActivity list = open(ShopReviewListActivity.class, shadowOf(detail).getNextStartedActivity());
        // commentDto is set once the first page has loaded.
        waitFor(() -> list.commentDto != null);
        return list;
    }

    @Test
    public void reviewsListNewestFirstTenAPage() throws Exception {
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        // Days 10 to 19 make all ten added reviews sort after shop 1's two existing ones when the
        // list is ordered newest first.
        for (int i = 10; i < 20; i++) {
            Map<String, Object> c = new HashMap<String, Object>();
            c.put("Id", "h9-" + i);
            c.put("Type", "1");
            c.put("ShopId", "1");
            c.put("OwnerId", "1");
            c.put("Content", "老评论" + i);
            c.put("CreateTime", "2015-01-" + i + " 08:00:00");
            added.add(c);
        }
        backend.table("shopcomments").addAll(added);
        try {
            final ShopReviewListActivity list = openReviews("1");
            // Twelve reviews in all; the first page holds ten.
            assertEquals(10, list.comments.size());
            // Row 1 is the second existing review. Its texts are author, time to the minute (the
            // stored seconds are dropped) and content.
            assertEquals(Arrays.asList("老司机", "2015-04-03 15:00", "价格公道"), texts(row(list.listView, 1)));
            list.listView.pullToLoadMore();
            waitFor(() -> list.comments.size() == 12);
            // Index 11 is the oldest added review, the one from day 10.
            assertEquals("老评论10", list.comments.get(11).Content);
        } finally {
            backend.table("shopcomments").removeAll(added);
        }
    }

    @Test
    public void reviewAsksForLoginThenForText() throws Exception {
        ShopReviewListActivity list = openReviews("2");
        list.findViewById(R.id.title_right).performClick();
        Intent write = shadowOf(list).getNextStartedActivity();
        // Logging out after the write screen has opened shows that the login check happens on
        // release, not on open.
        UserSession.getInstance().logout();
        ShopReviewActivity review = open(ShopReviewActivity.class, write);
        ((EditText) review.findViewById(R.id.review_content)).setText("不错");
        review.findViewById(R.id.release).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());

        login();
        ((EditText) review.findViewById(R.id.review_content)).setText("   ");
        review.findViewById(R.id.release).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // A failed check keeps the write screen open.
        assertTrue(!review.isFinishing());
    }

    @Test
    public void writtenReviewIsStoredAndListed() throws Exception {
        final ShopReviewListActivity list = openReviews("2");
        list.findViewById(R.id.title_right).performClick();
        ShopReviewActivity review = open(ShopReviewActivity.class, shadowOf(list).getNextStartedActivity());
        assertEquals("浦东快修保养中心", text(review, R.id.shop_name));
        // The third attitude star, index 2, stores AScore 3. QScore is left untouched and is
        // stored as 5.
        review.findViewById(R.id.attitude_star_2).performClick();
        ((EditText) review.findViewById(R.id.review_content)).setText(" 师傅很专业 100% ");
        review.findViewById(R.id.release).performClick();
        assertTrue(review.isFinishing());

        // Shop 2 had no reviews, so after the write the list reloads to just the new one.
        waitFor(() -> list.comments.size() == 1);
        assertEquals("师傅很专业 100%", list.comments.get(0).Content);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = backend.find("shopcomments", "Content", "师傅很专业 100%");
        assertNotNull(stored);
        // ShopId 2, OwnerId 1 for the signed-in user, and the scores 3 and 5.
        assertEquals(Arrays.asList("2", "1", "3", "5"), Arrays.asList(BackendServer.text(stored.get("ShopId")),
                BackendServer.text(stored.get("OwnerId")), stored.get("AScore"), stored.get("QScore")));
        // Removed so that shop 2 has no reviews again for the other tests.
        backend.table("shopcomments").remove(stored);
    }

    @Test
    public void closedDetailAndReviewsListenForNoMoreBroadcasts() throws Exception {
        login();
        UserSession.getInstance().setShopId("2");
        ActivityController<ShopDetailActivity> detail = Robolectric.buildActivity(ShopDetailActivity.class, ShopScreens.intent(ShopDetailActivity.class)).setup();
        waitFor(() -> detail.get().shopDetail != null);
        detail.get().footerView.findViewById(R.id.user_evaluation).performClick();
        ActivityController<ShopReviewListActivity> list = Robolectric.buildActivity(ShopReviewListActivity.class, shadowOf(detail.get()).getNextStartedActivity()).setup();
        waitFor(() -> list.get().commentDto != null);
        // While both screens are open, each holds one registered receiver.
        assertEquals(2, receivers(detail.get()) + receivers(list.get()));
        list.pause().stop().destroy();
        detail.pause().stop().destroy();
        // Destroying both screens unregisters both receivers.
        assertEquals(0, receivers(detail.get()) + receivers(list.get()));
    }
}
