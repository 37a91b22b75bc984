/*
 * Opens CouponsActivity with or without the use_coupons extra and checks listing, paging, code
 * exchange and choosing. coupon() seeds one row of the backend's coupons table with a fresh id, a
 * fixed price and detail, a validity window that has not ended, and Used "0". It returns the
 * stored map so a test can read back what the backend changed. Tests either log in, after which
 * three coupons are listed, or start from a new user with none.
 */
package cn.evnenia.anche.collect;

import static cn.evnenia.anche.collect.CollectTests.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.user.CouponRuleActivity;
import cn.evnenia.anche.user.CouponsActivity;
import me.maxwin.view.XListView;

/** The user's coupons: the list with its statuses and pages, exchanging a code, choosing one, the rules. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest extends AppTestCase {

    static CouponsActivity open(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class);
        // Without the extra the screen is a plain list. With "COUPONS", tapping an unused coupon
        // picks it and returns it.
        if (mode != null) intent.putExtra("use_coupons", mode);
        return Robolectric.buildActivity(CouponsActivity.class, intent).setup().get();
    }

    static Map<String, Object> coupon(String userId, String code, String title) {
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        // nextId gives each coupon a fresh id. The callers also use it to make each code distinct.
        c.put("Id", backend.nextId());
        c.put("Code", code);
        c.put("UserId", userId);
        c.put("Title", title);
        c.put("CutPrice", "40");
        c.put("Detail", "保养可用");
        c.put("StartTime", "2015-01-01 00:00:00");
        // The end of the window lies far ahead, so the coupon is listed as unused rather than
        // expired.
        c.put("EndTime", "2099-12-31 23:59:59");
        c.put("Used", "0");
        backend.table("coupons").add(c);
        return c;
    }

    @Test
    public void listsTheUsersCouponsWithTheirStatus() throws Exception {
        login();
        CouponsActivity activity = open(null);
        final XListView list = (XListView) activity.findViewById(R.id.coupons_view);
        waitFor(() -> rows(list) == 3);
        // Row positions start at 1 because XListView puts its header at position 0.
        assertEquals("保养抵用券", text(list, 1, R.id.coupons_name));
        assertEquals("未使用", text(list, 1, R.id.coupon_type));
        // The validity is shown as both dates in dotted form, joined by 至.
        assertEquals("2015.01.01至2099.12.31", text(list, 1, R.id.validity_period));
        assertEquals("已使用", text(list, 2, R.id.coupon_type));
        // The logged-in user's second and third coupons show the used and expired statuses.
        assertEquals("已过期", text(list, 3, R.id.coupon_type));

        activity.findViewById(R.id.use_method).performClick();
        assertEquals(CouponRuleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsTheNextPageOnPullUp() throws Exception {
        String user = (String) newUser().get("Id");
        // Twelve coupons against a page of ten: the first load shows 10 and a pull-up appends the
        // last 2.
        for (int i = 0; i < 12; i++) coupon(user, "P" + backend.nextId(), "券" + i);
        CouponsActivity activity = open(null);
        final XListView list = (XListView) activity.findViewById(R.id.coupons_view);
        waitFor(() -> rows(list) == 10);
        assertTrue(list.pullToLoadMore());
        waitFor(() -> rows(list) == 12);
        // Row 12 holds 券11, the last coupon seeded, so the second page is appended after the first
        // in order.
        assertEquals("券11", text(list, 12, R.id.coupons_name));
    }

    @Test
    public void exchangesACodeForACoupon() throws Exception {
        String user = (String) newUser().get("Id");
        // An empty UserId leaves the coupon without an owner, so only exchanging its code can give
        // it to the user.
        Map<String, Object> c = coupon("", "EX" + backend.nextId(), "兑换券");
        CouponsActivity activity = open(null);
        final XListView list = (XListView) activity.findViewById(R.id.coupons_view);

        activity.findViewById(R.id.exchange).performClick();
        // Exchanging with an empty code field only shows a toast.
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.coupon_code)).setText(" " + c.get("Code") + " ");
        // The code carries spaces on both sides and the exchange is expected to succeed, so they
        // are trimmed before matching.
        activity.findViewById(R.id.exchange).performClick();
        // The wait also needs a bound name view in row 1, so the new coupon row is drawn before
        // its text is read.
        waitFor(() -> rows(list) == 1 && list.getAdapter().getView(1, null, list).findViewById(R.id.coupons_name) != null);
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("兑换券", text(list, 1, R.id.coupons_name));
        // The backend updated the same map it stored, so c now shows the coupon belonging to the
        // new user.
        assertEquals(user, c.get("UserId"));
    }

    @Test
    public void choosingAnUnusedCouponReturnsIt() throws Exception {
        login();
        CouponsActivity activity = open("COUPONS");
        final XListView list = (XListView) activity.findViewById(R.id.coupons_view);
        waitFor(() -> rows(list) == 3);

        // Row 2 is a used coupon, and tapping it must leave the screen open.
        tap(list, 2); // used
        assertFalse(activity.isFinishing());
        tap(list, 1);
        assertTrue(activity.isFinishing());
        // The test expects result code 2 when a coupon is chosen. The use_coupon extra holds the
        // coupon as JSON, here the one with Id "1".
        assertEquals(2, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getStringExtra("use_coupon").contains("\"Id\":\"1\""));
    }
}
