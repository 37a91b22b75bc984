/*
 * Drives the trouble-light screens: the grid of five lights, its search filter and clear button,
 * the details screen opened from a grid tap, and the static loader. The helpers chain. lights
 * opens the grid and waits for its five entries. details builds on it by typing a search, tapping
 * a cell and starting the intent the grid sent. swipe feeds a gesture into the details root.
 * Collecting depends on the session's login state and the backend's favs table, and sharing is
 * read back from the share class's lastShared map.
 */
package cn.evnenia.anche.light;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.TroubleLightLoader;
import cn.evnenia.anche.catalogue.Screens;
import cn.evnenia.anche.home.LightActivity;
import cn.evnenia.anche.home.TroubleDetailsActivity;
import cn.evnenia.anche.server.home.TroubleLight;
import cn.evnenia.anche.user.LoginAcitvity;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** The trouble-light grid with its search, the light details (swipe, collect, share) and the loader. */
@RunWith(RobolectricTestRunner.class)
public class TroubleLightTest extends AppTestCase {

    /**
     * The five names in the order both the grid and the loader give them; the loader test pairs
     * them with ids 1 to 5, so position n in the unfiltered grid is id n+1.
     */
    static final List<String> NAMES = Arrays.asList("机油压力警告灯", "发动机故障灯", "水温警告灯", "电瓶警告灯", "安全气囊故障灯");

    static LightActivity lights() throws Exception {
        LightActivity activity = Robolectric.buildActivity(LightActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LightActivity.class)).setup().get();
        final GridView grid = (GridView) activity.findViewById(R.id.light);
        // The adapter exists only once loading ends, so the wait checks both that it is set and
        // that it holds all five lights.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        return activity;
    }

    static List<String> gridNames(LightActivity activity) {
        GridView grid = (GridView) activity.findViewById(R.id.light);
        // Laying out first makes the grid create its cell views; without it the child count could
        // be zero and the names would come back empty.
        layout(activity);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Every cell must show a picture, and each cell adds all its texts, so a cell showing
            // anything besides its name would break the equality with NAMES.
            assertNotNull(grid.getChildAt(i).findViewById(R.id.light_gridview_image).getBackground());
            names.addAll(texts(grid.getChildAt(i)));
        }
        return names;
    }

    /** Opens the grid, searches for the text, taps the light at the position and opens its details. */
    static TroubleDetailsActivity details(String search, int position) throws Exception {
        LightActivity grid = lights();
        ((EditText) grid.findViewById(R.id.search_edit)).setText(search);
        // The position counts in the filtered grid: with the search "警告灯", position 1 is the
        // second of the three matches.
        tap((GridView) grid.findViewById(R.id.light), position);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        return Robolectric.buildActivity(TroubleDetailsActivity.class, intent).setup().get();
    }

    /**
     * Sends a down event, three moves and an up event along y 200. For 400 to 100 the moves fall
     * at 325, 250 and 175, ten milliseconds apart, and the up event comes at 40 ms.
     */
    static void swipe(Activity activity, float fromX, float toX) {
        View root = activity.findViewById(R.id.trouble_details_content_root);
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 3; i++) {
            float x = fromX + (toX - fromX) * i / 4;
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    static String lightName(Intent intent) {
        // Fails if the intent targets any screen other than the details screen, so a gesture that
        // opened something else is caught before the name is read.
        assertEquals(TroubleDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("light_name");
    }

    @Test
    public void gridShowsEveryLightAndSearchFiltersByName() throws Exception {
        LightActivity activity = lights();
        assertEquals(NAMES, gridNames(activity));
        ((EditText) activity.findViewById(R.id.search_edit)).setText("警告灯");
        // Typing alone filters the grid: the three names containing the search text remain, in
        // their grid order.
        assertEquals(Arrays.asList("机油压力警告灯", "水温警告灯", "电瓶警告灯"), gridNames(activity));
        View clear = activity.findViewById(R.id.light_quxiao);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing restores all five names and hides the clear button, which shows while search
        // text is present.
        clear.performClick();
        assertEquals(NAMES, gridNames(activity));
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void detailsShowLightAndSwipesMoveThroughFilteredList() throws Exception {
        // Opens the second of the three filtered lights, whose name and two advice lines must all
        // be among the shown texts.
        TroubleDetailsActivity activity = details("警告灯", 1);
        List<String> shown = Screens.shown(activity);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("水温警告灯",
                "冷却液温度过高，请停车怠速降温，检查冷却液。", "发动机未冷却前请勿打开水箱盖。")));
        assertNotNull(((ImageView) activity.findViewById(R.id.trouble_details_iv)).getBackground());

        // A right-to-left swipe finishes this screen and starts the details of the next light.
        swipe(activity, 400, 100); // right to left: next
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("电瓶警告灯", lightName(next));

        TroubleDetailsActivity battery = Robolectric.buildActivity(TroubleDetailsActivity.class, next).setup().get();
        // The opposite direction goes back one, to the light the first swipe started from.
        swipe(battery, 100, 400); // left to right: previous
        assertEquals("水温警告灯", lightName(shadowOf(battery).getNextStartedActivity()));
    }

    @Test
    public void collectAddsLightWhenLoggedInAndOpensLoginOtherwise() throws Exception {
        // When logged out, the collect button starts the login screen instead of writing a
        // favourite.
        UserSession.getInstance().logout();
        TroubleDetailsActivity loggedOut = details("", 0);
        loggedOut.findViewById(R.id.right_btn).performClick();
        assertEquals(LoginAcitvity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        login();
        // Any existing row with FavType "3" and FavId "2" is removed first, so the final check
        // passes only if this tap added the row.
        backend.table("favs").removeIf(f -> "3".equals(f.get("FavType")) && "2".equals(f.get("FavId")));
        // Position 1 in the unfiltered grid is the light with id 2, the FavId checked below.
        TroubleDetailsActivity activity = details("", 1);
        activity.findViewById(R.id.right_btn).performClick();
        // The toast marks the end of the request, so the table is read only after it.
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.table("favs").stream().anyMatch(f -> "1".equals(f.get("UserId"))
                && "3".equals(f.get("FavType")) && "2".equals(f.get("FavId"))));
    }

    @Test
    public void shareHandsTextUrlAndLightPictureToShare() throws Exception {
        final TroubleDetailsActivity activity = details("", 2);
        // Share is tapped only after the screen's private imageUrl field is set; otherwise the
        // picture could be missing from what is shared.
        waitFor(() -> ReflectionHelpers.getField(activity, "imageUrl") != null);
        activity.findViewById(R.id.share_btn).performClick();
        Map<String, String> shared = OnekeyShare.lastShared;
        // Position 2 is the light with id 3. param and the LId in the link carry that id, and the
        // text begins with the name and description and ends with the link.
        assertEquals("3", shared.get("param"));
        assertEquals("水温警告灯", shared.get("title"));
        assertEquals("http://img.catalogue.example/light/coolant.jpg", shared.get("imageUrl"));
        assertTrue(shared.get("url"), shared.get("url").startsWith(backend.url() + "/web/app/light?LId=3&"));
        assertTrue(shared.get("text"), shared.get("text").startsWith("水温警告灯冷却液温度过高")
                && shared.get("text").endsWith(shared.get("url")));
    }

    @Test
    public void loaderFillsTheListCollectsMapIdsThrough() throws Exception {
        // The light list is static and shared across tests, so it is reset first; otherwise lights
        // from an earlier load would already count toward the five.
        TroubleLightLoader.mFilterLights = new ArrayList<TroubleLight>();
        // Constructing the loader starts the load. No reference is kept because the results land
        // in the static list.
        new TroubleLightLoader(RuntimeEnvironment.getApplication());
        waitFor(() -> TroubleLightLoader.mFilterLights.size() == 5);
        List<String> ids = new ArrayList<String>();
        List<String> names = new ArrayList<String>();
        for (TroubleLight light : TroubleLightLoader.mFilterLights) {
            ids.add(light.getTroubleLight_id());
            names.add(light.getTroubleLight_name());
        }
        // The ids come back as 1 to 5 in the same order as the names, which is the mapping the
        // collect and share tests rely on.
        assertEquals(Arrays.asList("1", "2", "3", "4", "5"), ids);
        assertEquals(NAMES, names);
    }
}
