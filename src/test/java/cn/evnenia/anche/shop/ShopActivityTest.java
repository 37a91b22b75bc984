/*
 * Opens the shop list for a Pudong session and checks how it reacts as the query changes. The
 * query moves through the sort, type and area dialogs, ten-row paging, relocation broadcasts, and
 * a type shortcut. Each filter click starts a reload, so the assertions wait on the names instead
 * of reading them at once. The paging tests add their own Hangzhou shops to the shared shops table
 * and remove them in finally, so the Shanghai rows are left as the other tests expect.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.names;
import static cn.evnenia.anche.shop.ShopScreens.openList;
import static cn.evnenia.anche.shop.ShopScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;

/** The shop list: the session city's shops through the three filter dialogs, paging, the located address, the shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest extends AppTestCase {

    @Before
    public void inPudong() {
        // Runs before each test so openList shows the three Pudong shops that the assertions name.
        ShopScreens.inPudong();
    }

    @Test
    public void listFiltersByOrderTypeAndAreaThroughTheDialogs() throws Exception {
        final ShopActivity shops = openList();
        assertEquals(Arrays.asList("安车大众4S店", "浦东快修保养中心", "陆家嘴洗车美容"), names(shops));
        // Row index 3 holds the second of the three names shown above.
        View second = row(shops.shopList, 3);
        assertEquals("浦东快修保养中心", text(second, R.id.shop_name));
        assertEquals("0m", text(second, R.id.distance));
        assertEquals("0评价", text(second, R.id.user_evaluate));

        shops.findViewById(R.id.sequence).performClick();
        shops.sortDialog.findViewById(R.id.score_layout).performClick();
        waitFor(() -> names(shops).equals(Arrays.asList("陆家嘴洗车美容", "安车大众4S店", "浦东快修保养中心")));
        assertEquals("评分最高", text(shops, R.id.filter_mode));

        shops.findViewById(R.id.shop_filter).performClick();
        shops.shopFilterDialog.findViewById(R.id.cosmetology_layout).performClick();
        waitFor(() -> names(shops).equals(Arrays.asList("陆家嘴洗车美容")));
        assertEquals("洗车美容", text(shops, R.id.shop_filter_text));

        shops.findViewById(R.id.area_filter).performClick();
        // Index 3 picks 徐汇区. No car-wash shop is there, so the empty layout appears, and the pick
        // is also written to the session's area.
        tap((ListView) shops.areaDialog.findViewById(R.id.area_list), 3); // 全城, 浦东新区, 黄浦区, 徐汇区
        waitFor(() -> shops.noShopLayout.getVisibility() == View.VISIBLE);
        assertEquals("徐汇区", text(shops, R.id.area_filter_text));
        assertEquals("徐汇区", UserSession.getInstance().getAreaName());
    }

    /** Adds the count of 杭州 shops to the stand-in and puts the session in 杭州, 全城; gives them for removal. */
    static List<Map<String, Object>> addHangzhouShops(int count) {
        List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < count; i++) {
            Map<String, Object> shop = new HashMap<String, Object>();
            // The h9- prefix keeps these ids apart from the existing rows; removal later goes by
            // the returned maps.
            shop.put("Id", "h9-" + i);
            shop.put("Name", "杭州门店" + i);
            shop.put("Type", "2");
            shop.put("City", "杭州");
            shop.put("Area", "西湖区");
            shop.put("Score", "60");
            shop.put("CommentCnt", "0");
            shop.put("Latitude", "30.25");
            shop.put("Longitude", "120.15");
            added.add(shop);
        }
        backend.table("shops").addAll(added);
        // Switching to 杭州 and 全城 makes the list show only the added shops, so the counts below are
        // exact.
        UserSession.getInstance().setCityName("杭州");
        UserSession.getInstance().setAreaName("全城");
        return added;
    }

    @Test
    public void listPagesTenShopsAtATime() throws Exception {
        List<Map<String, Object>> added = addHangzhouShops(12);
        try {
            final ShopActivity shops = openList();
            // Twelve shops match, but the first page holds ten.
            assertEquals(10, shops.shopItems.size());
            shops.shopList.pullToLoadMore();
            // The second page brings the remaining two and appends them after the first ten, so
            // index 11 is the last added shop.
            waitFor(() -> shops.shopItems.size() == 12);
            assertEquals("杭州门店11", shops.shopItems.get(11).Name);
            shops.shopList.pullToRefresh();
            // Refresh reloads from the first page and replaces the rows, bringing the count back
            // to 10.
            waitFor(() -> shops.shopItems.size() == 10);
        } finally {
            backend.table("shops").removeAll(added);
        }
    }

    @Test
    public void anEmptyLaterPageKeepsTheRowsShown() throws Exception {
        List<Map<String, Object>> added = addHangzhouShops(11);
        try {
            final ShopActivity shops = openList();
            // The eleventh shop is removed after the first page has loaded, so the second page
            // comes back empty.
            backend.table("shops").remove(added.get(10)); // page 1 is now empty
            shops.shopList.pullToLoadMore();
            waitFor(() -> shops.noShopLayout.getVisibility() == View.VISIBLE);
            // The empty page shows the no-shop layout but leaves the ten loaded rows in place.
            assertEquals(10, shops.shopItems.size());
        } finally {
            backend.table("shops").removeAll(added);
        }
    }

    @Test
    public void headerShowsTheLocatedAddressAndRelocates() throws Exception {
        final ShopActivity shops = openList();
        assertEquals("上海市浦东新区世纪大道100号", shops.specificSiteText.getText().toString());

        ((View) shops.specificSiteText.getParent()).performClick();
        // While locating, the header shows the waiting text and hides the refresh icon.
        assertEquals("正在定位", shops.specificSiteText.getText().toString());
        assertEquals(View.GONE, shops.refreshImage.getVisibility());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("AC_BROADCAST_RELOCATE", sent.get(sent.size() - 1).getAction());

        // MainActivity stores the new fix, then tells the screens
        UserSession.getInstance().setUserAddress("上海市徐汇区漕溪北路1号");
        // The address is stored before this broadcast, so the reload it triggers reads the new
        // value.
        shops.sendBroadcast(new Intent(MainActivity.AC_BROADCAST_LOCATED));
        // The located broadcast resets the area to 全城. All four Shanghai shops appear, including
        // the one outside Pudong.
        waitFor(() -> names(shops).size() == 4);
        assertEquals("上海市徐汇区漕溪北路1号", shops.specificSiteText.getText().toString());
        assertEquals(View.VISIBLE, shops.refreshImage.getVisibility());
        assertEquals("全城", text(shops, R.id.area_filter_text));
    }

    @Test
    public void aFirstFixInAnotherCityListsItsDistrictsShops() throws Exception {
        System.setProperty("anche.location", "39.9219,116.4436,北京,北京市,朝阳区,工体北路,北京市朝阳区工体北路8号");
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> "北京市".equals(UserSession.getInstance().getLocationCity()));
        } finally {
            // Cleared in finally so that even a failed wait leaves no fix behind for later tests.
            System.clearProperty("anche.location");
        }
        // The first fix sets the session area to its district, so the list opens on that
        // district's shops.
        assertEquals("朝阳区", UserSession.getInstance().getAreaName());
        assertEquals(Arrays.asList("朝阳喷漆中心"), names(openList()));
    }

    @Test
    public void shortcutBroadcastSetsTheType() throws Exception {
        // 全城 lets the type filter reach the tire shop in 徐汇, outside Pudong.
        UserSession.getInstance().setAreaName("全城");
        final ShopActivity shops = openList();
        shops.sendBroadcast(new Intent("AC_SHOP_TIRE"));
        waitFor(() -> names(shops).equals(Arrays.asList("徐汇轮胎专营店")));
        assertEquals("轮胎", text(shops, R.id.shop_filter_text));
        // A non-empty result keeps the empty layout hidden.
        assertTrue(shops.noShopLayout.getVisibility() != View.VISIBLE);
    }
}
