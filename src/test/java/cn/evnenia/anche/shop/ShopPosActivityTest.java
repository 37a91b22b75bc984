/*
 * Opens the map screen from the shop list's map button, using the intent the list starts, so the
 * map shows the same three Pudong shops as markers. Tapping a marker fills the shop panel, swaps
 * the marker icons and starts a driving route that arrives in the background. The panel's buttons
 * open the shop detail or, when the map app is absent, an install prompt leading to the app store.
 * The last test checks that each screen registers one receiver and drops it on destroy.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.open;
import static cn.evnenia.anche.shop.ShopScreens.openList;
import static cn.evnenia.anche.shop.ShopScreens.receivers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;

/** The map of the listed shops: markers, a tapped shop's panel and route, navigation without the map app. */
@RunWith(RobolectricTestRunner.class)
public class ShopPosActivityTest extends AppTestCase {

    @Before
    public void inPudong() {
        // Gives every test the same three Pudong shops on the map.
        ShopScreens.inPudong();
    }

    static ShopPosActivity openMapOfTheList() throws Exception {
        ShopActivity shops = openList();
        shops.baiduMapButton.performClick();
        return open(ShopPosActivity.class, shadowOf(shops).getNextStartedActivity());
    }

    @Test
    public void tappedMarkerShowsItsShopAndADrivingRoute() throws Exception {
        final ShopPosActivity map = openMapOfTheList();
        // One overlay per listed shop.
        assertEquals(3, map.baiduMap.getOverlays().size());
        // The shop panel stays hidden until a marker is tapped.
        assertEquals(View.GONE, map.findViewById(R.id.map_layout).getVisibility());

        map.baiduMap.performMarkerClick(map.markers.get(0));
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_layout).getVisibility());
        assertEquals("安车大众4S店", text(map, R.id.shop_name));
        assertEquals("上海市浦东新区张江路100号", text(map, R.id.address));
        // The tapped marker gets the big icon, and the others keep the small one.
        assertEquals(R.drawable.marked_big, map.markers.get(0).getIcon().getResourceId());
        assertEquals(R.drawable.marked_small, map.markers.get(1).getIcon().getResourceId());
        // The route is computed asynchronously, so the test waits for its overlay to appear.
        waitFor(() -> map.routeOverlay != null);

        map.findViewById(R.id.shop_details).performClick();
        assertEquals(ShopDetailActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        // Opening the details also stores the tapped shop's id in the session, alongside starting
        // the detail screen.
        assertEquals("1", UserSession.getInstance().getShopId());
    }

    @Test
    public void navigationWithoutTheMapAppOffersToInstallIt() throws Exception {
        ShopPosActivity map = openMapOfTheList();
        map.baiduMap.performMarkerClick(map.markers.get(2));
        map.findViewById(R.id.navigation).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt appears because the map app is not installed in the test environment.
        assertEquals("您尚未安装百度地图app或app版本过低，点击确认安装？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work posted by the button click run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.baidu.BaiduMap", store.getData().toString());
    }

    @Test
    public void closedListAndMapListenForNoMoreBroadcasts() throws Exception {
        ActivityController<ShopActivity> list = Robolectric.buildActivity(ShopActivity.class, ShopScreens.intent(ShopActivity.class)).setup();
        // Waits for shopDto so the list has its data before the map button passes it on.
        waitFor(() -> list.get().shopDto != null);
        list.get().baiduMapButton.performClick();
        ActivityController<ShopPosActivity> map = Robolectric.buildActivity(ShopPosActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
        // While both screens are open, each holds one registered receiver.
        assertEquals(2, receivers(list.get()) + receivers(map.get()));
        map.pause().stop().destroy();
        list.pause().stop().destroy();
        assertEquals(0, receivers(list.get()) + receivers(map.get()));
    }
}
