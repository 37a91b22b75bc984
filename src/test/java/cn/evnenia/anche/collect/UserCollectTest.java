/*
 * Checks UserCollectAcitivity, whose four tabs each hold an XListView of the user's collects:
 * shops (FavType 2), questions (1), lights (3) and news (4). Tests seed favs for a new user, open
 * the screen and wait until each list counts its rows. They then switch tabs with their buttons
 * and tap rows or remove them in edit mode. Light rows need TroubleLightLoader's static
 * mFilterLights filled first. favs() reads the table back to check what a removal left.
 */
package cn.evnenia.anche.collect;

import static cn.evnenia.anche.collect.CollectTests.fav;
import static cn.evnenia.anche.collect.CollectTests.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.TroubleLightLoader;
import cn.evnenia.anche.home.NewsDetailActivity;
import cn.evnenia.anche.home.TroubleDetailsActivity;
import cn.evnenia.anche.question.QuestionDetailActivity;
import cn.evnenia.anche.shop.ShopDetailActivity;
import cn.evnenia.anche.user.UserCollectAcitivity;
import cn.evnenia.anche.utils.DeviceInfo;
import me.maxwin.view.XListView;

/** The collects screen: its four tabs list what the user collected, page, open and remove them. */
@RunWith(RobolectricTestRunner.class)
public class UserCollectTest extends AppTestCase {

    static UserCollectAcitivity open() {
        return Robolectric.buildActivity(UserCollectAcitivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCollectAcitivity.class)).setup().get();
    }

    static Intent next(UserCollectAcitivity activity, Class<?> screen) {
        // The intent is returned after the screen check so callers can inspect its extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The favs of the user and type that the stand-in holds, as FavId or FavId+FavSubId. */
    static List<String> favs(String userId, String favType) {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> f : backend.table("favs")) {
            if (userId.equals(f.get("UserId")) && favType.equals(f.get("FavType"))) {
                // News collects are identified by FavId and FavSubId together, so a type 4 fav
                // with FavId 101 and FavSubId 0 reads back as "101+0".
                ids.add(f.get("FavId") + (favType.equals("4") ? "+" + f.get("FavSubId") : ""));
            }
        }
        return ids;
    }

    @Test
    public void listsEachTabAndOpensItsRows() throws Exception {
        // Building a TroubleLightLoader starts filling mFilterLights. The screen is opened only
        // after all five lights are there.
        new TroubleLightLoader(RuntimeEnvironment.getApplication());
        waitFor(() -> TroubleLightLoader.mFilterLights.size() == 5);
        String user = (String) newUser().get("Id");
        fav(user, "2", "1", "");
        fav(user, "1", "11", "");
        fav(user, "3", "2", "");
        // FavId 101 and FavSubId 0 reappear as NId=101&Idx=0 in the news address.
        fav(user, "4", "101", "0");
        UserCollectAcitivity activity = open();
        final XListView shops = (XListView) activity.findViewById(R.id.shop_list);
        final XListView questions = (XListView) activity.findViewById(R.id.question_list);
        final XListView lights = (XListView) activity.findViewById(R.id.light);
        final XListView news = (XListView) activity.findViewById(R.id.news_list);
        waitFor(() -> rows(shops) == 1 && rows(questions) == 1 && rows(lights) == 1 && rows(news) == 1);

        assertEquals("安车大众4S店", text(shops, 1, R.id.shop_name));
        tap(shops, 1);
        next(activity, ShopDetailActivity.class);
        // Tapping a shop also stores its id in UserSession, besides starting ShopDetailActivity.
        assertEquals("1", UserSession.getInstance().getShopId());

        activity.findViewById(R.id.question_btn).performClick();
        // Each tab button makes its own list visible.
        assertEquals(View.VISIBLE, questions.getVisibility());
        assertEquals("奥迪A4L冷启动时发动机有异响，是什么原因？", text(questions, 1, R.id.question_content));
        tap(questions, 1);
        assertEquals("11", next(activity, QuestionDetailActivity.class).getStringExtra(QuestionDetailActivity.QUESTIONID));

        activity.findViewById(R.id.light_btn).performClick();
        assertEquals("发动机故障灯", text(lights, 1, R.id.car_model));
        tap(lights, 1);
        // A light row opens the trouble details with the light's FavId in the "id" extra.
        assertEquals("2", next(activity, TroubleDetailsActivity.class).getStringExtra("id"));

        activity.findViewById(R.id.news_btn).performClick();
        assertEquals("春季保养正当时", text(news, 1, R.id.car_model));
        tap(news, 1);
        assertTrue(next(activity, NewsDetailActivity.class).getStringExtra("NEWS_URL").contains("/web/app/news?NId=101&Idx=0&"));
    }

    @Test
    public void lightsLoadTheNextPageOnPullUp() throws Exception {
        String user = (String) newUser().get("Id");
        // Twelve light favs against a page of ten, as in the coupons paging test.
        for (int i = 1; i <= 12; i++) fav(user, "3", String.valueOf(i), "");
        UserCollectAcitivity activity = open();
        activity.findViewById(R.id.light_btn).performClick();
        final XListView lights = (XListView) activity.findViewById(R.id.light);
        waitFor(() -> rows(lights) == 10);
        assertTrue(lights.pullToLoadMore());
        waitFor(() -> rows(lights) == 12);
    }

    @Test
    public void pullUpAfterAFailedFirstLoadLoadsNothing() throws Exception {
        String user = (String) newUser().get("Id");
        fav(user, "2", "1", "");
        // the password was renewed on another phone: every list answers 用户名或密码错误
        UserSession.getInstance().setPassword(DeviceInfo.encodePassword("654321"));
        UserCollectAcitivity activity = open();
        waitFor(() -> ShadowToast.shownToastCount() == 4);
        for (int id : new int[] { R.id.shop_list, R.id.question_list, R.id.light, R.id.news_list }) {
            XListView list = (XListView) activity.findViewById(id);
            // Pull-up still reports that it started, yet a list whose first load failed gains no
            // rows.
            assertTrue(list.pullToLoadMore());
            assertEquals(0, rows(list));
        }
    }

    /**
     * In edit mode on the visible tab: 删除 with nothing ticked shows its toast, then the second
     * and third rows are ticked, every row is bound again (as a scroll does) and 删除 removes them.
     */
    static void removeSecondAndThird(UserCollectAcitivity activity, XListView list) throws Exception {
        // right_text switches the visible tab to edit mode, which shows the remove button.
        activity.findViewById(R.id.right_text).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.remove).getVisibility());
        // Layout gives the list child views. Child 0 is the XListView header, so children 2 and 3
        // are the second and third rows.
        layout(activity);
        // Clearing the toasts first makes the count below include only toasts from this removal.
        ShadowToast.reset();
        activity.findViewById(R.id.remove).performClick();
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        View select = list.getChildAt(2).findViewById(R.id.selected);
        assertEquals(View.VISIBLE, select.getVisibility());
        // Each click toggles the tick, so three clicks leave the second row ticked.
        select.performClick();
        select.performClick();
        select.performClick();
        list.getChildAt(3).findViewById(R.id.selected).performClick();
        // The ticks must survive this rebinding for 删除 to find both rows.
        bindAgain(list);
        activity.findViewById(R.id.remove).performClick();
        // The count stays at 1, the earlier 至少选择一项 toast, so a successful removal shows no toast
        // of its own.
        assertEquals(1, ShadowToast.shownToastCount());
        // Three rows minus the two ticked leaves one, and edit mode has ended.
        waitFor(() -> rows(list) == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.remove).getVisibility());
    }

    @Test
    public void editModeRemovesTheTickedRows() throws Exception {
        new TroubleLightLoader(RuntimeEnvironment.getApplication());
        waitFor(() -> TroubleLightLoader.mFilterLights.size() == 5);
        String user = (String) newUser().get("Id");
        for (int i = 1; i <= 3; i++) {
            fav(user, "2", "" + i, "");
            fav(user, "1", "1" + i, "");
            fav(user, "3", "" + i, "");
            // News favs pair FavId 10i with FavSubId i-1, giving 101+0, 102+1 and 103+2.
            fav(user, "4", "10" + i, "" + (i - 1));
        }
        UserCollectAcitivity activity = open();
        final XListView shops = (XListView) activity.findViewById(R.id.shop_list);
        final XListView questions = (XListView) activity.findViewById(R.id.question_list);
        final XListView lights = (XListView) activity.findViewById(R.id.light);
        final XListView news = (XListView) activity.findViewById(R.id.news_list);
        waitFor(() -> rows(shops) == 3 && rows(questions) == 3 && rows(lights) == 3 && rows(news) == 3);

        // The shops tab is the one visible on opening, so it goes first without a button click.
        removeSecondAndThird(activity, shops);
        assertEquals(List.of("1"), favs(user, "2"));
        activity.findViewById(R.id.question_btn).performClick();
        removeSecondAndThird(activity, questions);
        assertEquals(List.of("11"), favs(user, "1"));
        activity.findViewById(R.id.light_btn).performClick();
        removeSecondAndThird(activity, lights);
        assertEquals(List.of("1"), favs(user, "3"));
        activity.findViewById(R.id.news_btn).performClick();
        removeSecondAndThird(activity, news);
        // Only the first fav of each type survives, since the second and third rows were removed.
        assertEquals(List.of("101+0"), favs(user, "4"));
    }
}
