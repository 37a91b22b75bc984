/*
 * Opens a shop's detail screen by shop id and checks the header, product rows and footer built
 * from the backend data. It then checks the actions: dialing the shop, collecting it, and opening
 * a product's project list. Collecting sends a logged-out user to the login screen first. The
 * collect test finds its new favs row by user, type and id, then removes it so the table is left
 * as other tests expect. The project test opens the intent the detail screen started, so the extra
 * it carries is the one the project screen loads.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.open;
import static cn.evnenia.anche.shop.ShopScreens.openDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;
import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.user.LoginAcitvity;

/** Shop details: the shop and its products, the dialer, collecting, a product's projects. */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityTest extends AppTestCase {

    @Test
    public void detailShowsTheShopAndItsPhoneOpensTheDialer() throws Exception {
        ShopDetailActivity detail = openDetail("1");
        View header = detail.headerView;
        assertEquals("安车大众4S店", text(header, R.id.shop_name));
        assertEquals("4.5", text(header, R.id.reviews));
        // The 4.5 rating and the 90 progress agree at 20 progress per point: 4.5 × 20 = 90.
        assertEquals(90, ((ProgressBar) header.findViewById(R.id.shop_rating)).getProgress());
        assertEquals("大众", text(header, R.id.service_content));
        assertEquals("上海市浦东新区张江路100号", text(header, R.id.specific_site));
        assertEquals("查看评论(2)", text(detail.footerView, R.id.user_evaluation));
        // Adapter position 0 is the first product row.
        assertEquals("小保养", text(detail.detailAdapter.getView(0, null, detail.detailList), R.id.type));
        assertEquals(3, detail.detailAdapter.getCount());
        View last = detail.detailAdapter.getView(2, null, detail.detailList); // 精致洗车 starts 美容
        assertEquals("美容", text(last, R.id.species));
        // The species heading is shown on a row that opens a new category.
        assertEquals(View.VISIBLE, last.findViewById(R.id.species).getVisibility());

        header.findViewById(R.id.phone_number).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // ACTION_DIAL only fills in the dialer with the number from the header; no call is placed.
        assertEquals("tel:021-58881234", dial.getData().toString());
    }

    @Test
    public void collectAsksForLoginThenStoresTheShop() throws Exception {
        UserSession.getInstance().logout();
        ShopDetailActivity detail = openDetail("2");
        detail.titleRightText.performClick();
        // Logged out, the collect click starts the login screen instead of storing anything.
        assertEquals(LoginAcitvity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        login();
        detail.titleRightText.performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> fav = null;
        for (Map<String, Object> f : backend.table("favs")) {
            // Matches user 1, FavType 2 and FavId 2, each read through BackendServer.text so that
            // stored values compare as text.
            if (Arrays.asList("1", "2", "2").equals(Arrays.asList(BackendServer.text(f.get("UserId")),
                    BackendServer.text(f.get("FavType")), BackendServer.text(f.get("FavId"))))) fav = f;
        }
        assertNotNull(fav);
        backend.table("favs").remove(fav);
    }

    @Test
    public void productOpensItsProjectsWithRealAndOriginalPrices() throws Exception {
        ShopDetailActivity detail = openDetail("1");
        detail.detailAdapter.getView(0, null, detail.detailList).findViewById(R.id.type_layout).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopProjectActivity.class.getName(), next.getComponent().getClassName());
        // The first product hands its type id, 11, to the project screen through this extra.
        assertEquals("11", next.getStringExtra(ShopProjectActivity.SHOP_TYPE_ID));

        final ShopProjectActivity projects = open(ShopProjectActivity.class, next);
        // The project adapter is set only after an asynchronous load, so the test waits for it.
        waitFor(() -> projects.adapter != null);
        assertEquals(2, projects.adapter.getCount());
        View first = projects.adapter.getView(0, null, projects.projectList);
        // The texts of a project row, in order: name, real price, original price, content.
        assertEquals(Arrays.asList("嘉实多极护机油套餐", "￥380", "￥458", "4L全合成机油+原厂机滤"), texts(first));
        TextView original = (TextView) first.findViewById(R.id.originally_price);
        // The original price is drawn struck through, which the paint's flag shows.
        assertTrue((original.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        View second = projects.adapter.getView(1, null, projects.projectList);
        // The second project's row hides its content layout.
        assertEquals(View.GONE, second.findViewById(R.id.project_content_layout).getVisibility());
    }
}
