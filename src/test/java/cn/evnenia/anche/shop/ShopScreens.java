/*
 * Static helpers the shop tests share. They put a located session in place, build intents on the
 * Robolectric application, create fully set-up activities, and read back list rows and registered
 * receivers. open runs setup, so the activity has been created, started and resumed before the
 * caller gets it. openList and openDetail also wait for a field that the screen fills once its
 * data has loaded.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.AppTestCase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import cn.evnenia.anche.UserSession;

/** Small helpers the shop tests share: a session located in Pudong, opening screens, rows and texts. */
public class ShopScreens {

    /** The session as a fix at Century Avenue, Pudong, Shanghai leaves it. */
    static void inPudong() {
        // The coordinates are stored as strings, which is how the session setters take them.
        UserSession session = UserSession.getInstance();
        session.setCityName("上海");
        session.setAreaName("浦东新区");
        session.setCurrentLat("31.2304");
        session.setCurrentLng("121.5440");
        session.setUserAddress("上海市浦东新区世纪大道100号");
    }

    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static <A extends Activity> A open(Class<A> screen, Intent intent) {
        // setup moves the activity through create, start and resume and makes it visible before it
        // is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static ShopActivity openList() throws Exception {
        final ShopActivity shops = open(ShopActivity.class, intent(ShopActivity.class));
        // The list screen is usable only once shopDto is non-null.
        waitFor(() -> shops.shopDto != null);
        return shops;
    }

    static List<String> names(ShopActivity shops) {
        List<String> names = new ArrayList<String>();
        // Names come in shopItems order, so a caller can compare them with an expected list.
        for (int i = 0; i < shops.shopItems.size(); i++) names.add(shops.shopItems.get(i).Name);
        return names;
    }

    static ShopDetailActivity openDetail(String shopId) throws Exception {
        // The detail screen gets its shop from the session, not from the intent, so the id must be
        // set before the activity is built.
        UserSession.getInstance().setShopId(shopId);
        final ShopDetailActivity detail = open(ShopDetailActivity.class, intent(ShopDetailActivity.class));
        waitFor(() -> detail.shopDetail != null);
        return detail;
    }

    /** The row view the list shows at this position (headers included). */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row, so this works for positions that
        // are off screen. Header rows count as positions.
        return list.getAdapter().getView(position, null, list);
    }

    /** How many receivers of this screen's class are registered and not unregistered. */
    static int receivers(Activity screen) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Receivers are matched by their enclosing class, so only inner or anonymous receivers
            // declared in the screen's class are counted. A result of 0 means none of them is
            // still registered.
            if (w.broadcastReceiver.getClass().getEnclosingClass() == screen.getClass()) n++;
        }
        return n;
    }
}
