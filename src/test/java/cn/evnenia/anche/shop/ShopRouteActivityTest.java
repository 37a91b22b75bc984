/*
 * Robolectric tests of the routes from the user to a shop: the list of driving routes, the route
 * map that a tapped row starts, and what happens when the session has no location. The first test
 * puts a Pudong location into the session before it opens the list, so a route can be planned. It
 * then checks that the same distance and time reach the map screen. The second test leaves the
 * session coordinates at "-1" and opens the list, the map and the shop map. It checks that none of
 * the three plans a route, and that the user is asked to turn on location.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.intent;
import static cn.evnenia.anche.shop.ShopScreens.open;
import static cn.evnenia.anche.shop.ShopScreens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;

/** The driving routes to a shop and one of them on the route map. */
@RunWith(RobolectricTestRunner.class)
public class ShopRouteActivityTest extends AppTestCase {

    @Test
    public void tappedRouteShowsOnTheRouteMapWithDistanceAndTime() throws Exception {
        // This runs before the activity is built, because the route's start is read from the
        // session coordinates.
        ShopScreens.inPudong();
        Intent intent = intent(ShopRouteActivity.class);
        intent.putExtra(ShopRouteActivity.SHOP_NAME, "安车大众4S店");
        intent.putExtra(ShopRouteActivity.SHOP_ADDRESS, "上海市浦东新区张江路100号");
        intent.putExtra(ShopRouteActivity.END_LAT, 31.2036);
        intent.putExtra(ShopRouteActivity.END_LOG, 121.5907);
        final ShopRouteActivity routes = open(ShopRouteActivity.class, intent);
        // Routes arrive after setup, so the row assertions only hold once the list has an adapter.
        waitFor(() -> routes.routeList.getAdapter() != null);
        assertEquals("安车大众4S店", text(routes, R.id.shop));
        // Row 0 shows the address, the time and the distance, in that order. The same time and
        // distance must then appear on the map screen.
        assertEquals(Arrays.asList("上海市浦东新区张江路100号", "10.7分钟", "5.3公里"), texts(row(routes.routeList, 0)));

        tap(routes.routeList, 0);
        // The map is built from the intent that the tap started, so the extras the list passed are
        // the ones checked.
        final ShopRouteMapActivity map = open(ShopRouteMapActivity.class, shadowOf(routes).getNextStartedActivity());
        assertEquals("安车大众4S店", text(map, R.id.shop));
        assertEquals("5.3公里", text(map, R.id.distance));
        assertEquals("10.7分钟", text(map, R.id.time));
        waitFor(() -> map.routeOverlay != null);
    }

    @Test
    public void withoutAFixNoRouteIsPlannedAndLocationIsAskedFor() throws Exception {
        // no fix was ever stored: the session's coordinates are "-1"
        Intent intent = intent(ShopRouteActivity.class);
        intent.putExtra(ShopRouteActivity.END_LAT, 31.2036);
        intent.putExtra(ShopRouteActivity.END_LOG, 121.5907);
        ShopRouteActivity routes = open(ShopRouteActivity.class, intent);
        // setClass retargets the same intent, so the map screen gets the same end coordinates and
        // there is no session location.
        ShopRouteMapActivity map = open(ShopRouteMapActivity.class, intent.setClass(routes, ShopRouteMapActivity.class));
        // A marker tap on the shop map is the third way to ask for a route.
        ShopPosActivity shops = ShopPosActivityTest.openMapOfTheList();
        shops.baiduMap.performMarkerClick(shops.markers.get(0));
        // Idling the main looper shows the toasts the three screens posted before they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Three screens were opened and three toasts were shown; the latest asks the user to check
        // the location service.
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals("请检查定位服务是否开启", ShadowToast.getTextOfLatestToast());
        assertNull(routes.routeList.getAdapter());
        assertNull(map.routeOverlay);
        assertNull(shops.routeOverlay);
    }
}
