/*
 * Opens the city picker and reads its rows as one flat list of texts: the located city, the hot
 * cities, then the letter sections. A pick writes the city to the session with a prefix that marks
 * its source, "*" for a hot city and "#" for the located one. It also closes the screen, and the
 * shop list then queries that city. The other tests cover a missing fix, the side letter index,
 * and a relocate broadcast that arrives while the load is held. They also check that the receiver
 * is dropped on destroy.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.intent;
import static cn.evnenia.anche.shop.ShopScreens.receivers;
import static cn.evnenia.anche.shop.ShopScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.home.CityListActivity;

/** The city list: located and hot cities first, then by pinyin letter; picking one sets the session city. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest extends AppTestCase {

    /**
     * Returns the list and hands the activity back through the one-element array, because callers
     * need both and Java returns only one value.
     */
    static ListView openCities(CityListActivity[] screen) throws Exception {
        // the window gains focus once shown, as on a device: the letter index is built then
        screen[0] = Robolectric.buildActivity(CityListActivity.class, intent(CityListActivity.class)).setup()
                .windowFocusChanged(true).get();
        final ListView list = (ListView) screen[0].findViewById(R.id.city_list);
        // The adapter is set only after the cities load in the background, so rows can't be read
        // before this.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static List<String> shown(ListView list) {
        List<String> shown = new ArrayList<String>();
        // Collects every text in every row, so a section header and a city row each add their own
        // entries to the result.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.addAll(texts(row(list, i)));
        return shown;
    }

    @Test
    public void citiesAreGroupedAndPickingOneSetsTheSessionCity() throws Exception {
        UserSession.getInstance().setLocationCity("杭州市");
        CityListActivity[] screen = new CityListActivity[1];
        ListView list = openCities(screen);
        assertEquals(Arrays.asList("定位城市", "杭州", "热门城市", "北京", "成都", "广州", "上海", "深圳", "天津", "武汉", "西安", "重庆",
                "H", "杭州", "N", "南京", "S", "苏州"), shown(list));

        // the letter index: a touch on "S" (the 21st of #, *, A..Z) shows the letter over the list
        View index = screen[0].findViewById(R.id.layout_char_index);
        // The index has 28 slots: #=0, *=1, then A=2 through Z=27, which puts S at index 20.
        // Taking 20.5/28 of the height lands in the middle of that slot.
        float y = index.getHeight() * 20.5f / 28;
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("S", ((TextView) screen[0].findViewById(R.id.zimu)).getText().toString());
        assertEquals(View.VISIBLE, screen[0].findViewById(R.id.zimu).getVisibility());
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        assertEquals(View.GONE, screen[0].findViewById(R.id.zimu).getVisibility());

        // Rows run 定位城市 (0), the located city (1), 热门城市 (2), so row 3 is the first hot city.
        tap(list, 3); // 北京
        assertEquals("*北京", UserSession.getInstance().getCityName());
        assertEquals("全城", UserSession.getInstance().getAreaName());
        assertTrue(screen[0].isFinishing());
        // The shop list now queries the picked city across the whole city, and its single shop is
        // what shows.
        assertEquals(Arrays.asList("朝阳喷漆中心"), ShopScreens.names(ShopScreens.openList()));
    }

    @Test
    public void theLocatedCityPickedOffersItsAreas() throws Exception {
        UserSession.getInstance().setLocationCity("南京市");
        // Row 1 is the located city, and picking it stores the name with the "#" prefix.
        tap(openCities(new CityListActivity[1]), 1);
        assertEquals("#南京", UserSession.getInstance().getCityName());
        ShopActivity shops = ShopScreens.openList();
        shops.findViewById(R.id.area_filter).performClick();
        // The area dialog lists 全城 first, then the picked city's districts.
        assertEquals(Arrays.asList("全城", "玄武区", "秦淮区", "鼓楼区", "建邺区"),
                shown((ListView) shops.areaDialog.findViewById(R.id.area_list)));
    }

    @Test
    public void locatedCityWithoutAFixCannotBePicked() throws Exception {
        UserSession.getInstance().setLocationCity(null);
        UserSession.getInstance().setCityName("*上海");
        CityListActivity[] screen = new CityListActivity[1];
        ListView list = openCities(screen);
        // With no fix, row 1 holds only the failure text. Tapping it leaves the screen open and
        // the session city untouched.
        assertEquals(Arrays.asList("定位失败"), texts(row(list, 1)));
        tap(list, 1);
        assertEquals("无法获取当前定位城市", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen[0].isFinishing());
        assertEquals("*上海", UserSession.getInstance().getCityName());
    }

    @Test
    public void aRelocateWhileTheCitiesLoadLeavesThemToTheLoad_aClosedListHearsNoMore() throws Exception {
        UserSession.getInstance().setLocationCity("杭州市");
        List<Runnable> loads = new ArrayList<Runnable>();
        // Collects the AsyncTask runnables instead of running them, so the city load stays open
        // while the relocate broadcast is delivered.
        ShadowPausedAsyncTask.overrideExecutor(loads::add); // the load is still under way
        ActivityController<CityListActivity> screen = Robolectric.buildActivity(CityListActivity.class, intent(CityListActivity.class)).setup();
        MainActivity.sendRelocateBroadcast(screen.get());
        // Runs the broadcast on the main thread before any load runnable has run.
        shadowOf(Looper.getMainLooper()).idle();
        for (Runnable load : loads) load.run();
        final ListView list = (ListView) screen.get().findViewById(R.id.city_list);
        waitFor(() -> list.getAdapter() != null);
        // Still 18 texts, the same as one undisturbed load, so the relocate added no second copy
        // of the rows.
        assertEquals(18, shown(list).size());
        assertEquals(1, receivers(screen.get()));

        screen.pause().stop().destroy();
        // Destroying the screen unregisters its one receiver, so it hears no later broadcasts.
        assertEquals(0, receivers(screen.get()));
    }
}
