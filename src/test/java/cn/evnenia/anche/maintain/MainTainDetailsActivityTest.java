/*
 * Checks the maintenance quote for the home car: the parts it lists, the service price and the
 * total, and how part choice, own parts, the catalogue style and promo codes change them.
 * openQuote starts the screen with a project name and waits until the next-step area shows. parts
 * reads the parts list row by row. book carries a quote through the booking form and returns the
 * mtorders row, so a test can check that the total on screen is the one ordered. Part and style
 * choices outlast the screen, and later quotes in the same test show them.
 */
package cn.evnenia.anche.maintain;

import static cn.evnenia.anche.maintain.MaintainScreens.rows;
import static cn.evnenia.anche.maintain.MaintainScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.home.CarStylesActivity;

/** The maintenance quote for the home car: parts, service price and total, part choice, promo code. */
@RunWith(RobolectricTestRunner.class)
public class MainTainDetailsActivityTest extends AppTestCase {

    @Before
    public void homeCar() {
        setHomeCar();
        // The screen keeps the loaded services in static lists: clearing them makes it load them again.
        MainTainDetailsActivity.mServerInfoList.clear();
    }

    /** Opens the quote as the home tab's shortcut does, and waits for the services to be shown. */
    static MainTainDetailsActivity openQuote(String project) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTainDetailsActivity.class);
        intent.putExtra("server_project", project);
        final MainTainDetailsActivity activity = Robolectric.buildActivity(MainTainDetailsActivity.class, intent).setup().get();
        // The wait ends once the next-step area shows, so the prices and parts are filled in
        // before any test reads them.
        waitFor(() -> shown(activity, R.id.next_layout));
        return activity;
    }

    static List<List<String>> parts(Activity activity) {
        return rows((ListView) activity.findViewById(R.id.sales_list_gv));
    }

    /** Books the quote as a user does, and gives the order the stand-in stored under the name. */
    static Map<String, Object> book(MainTainDetailsActivity quote, String name) throws Exception {
        // The quote's next step starts the booking screen, and that started intent is the one used
        // here, so the booking gets the quote's values.
        quote.findViewById(R.id.next_step).performClick();
        final BookingDetailsActivity booking = BookingDetailsActivityTest.openBooking(shadowOf(quote).getNextStartedActivity());
        BookingDetailsActivityTest.fill(booking, R.id.phone_number_edit, "13800138000");
        BookingDetailsActivityTest.fill(booking, R.id.name_edit, name);
        // No remarks are typed and the phone is always the same, so only the name tells this order
        // apart.
        BookingDetailsActivityTest.fill(booking, R.id.address_edit, "世纪大道100号");
        booking.findViewById(R.id.schedule).performClick();
        waitFor(() -> booking.resultDialog != null);
        return backend.find("mtorders", "Name", name);
    }

    @Test
    public void quotesShowTheirPartsServicePriceAndTotal_ownPartsLeaveTheServicePrice() throws Exception {
        MainTainDetailsActivity small = openQuote("小保养");
        assertEquals("小保养", text(small, R.id.center));
        assertEquals(Arrays.asList("大众", " 朗逸", "2013款 1.6L 自动舒适版"),
                Arrays.asList(text(small, R.id.car_brand_name), text(small, R.id.car_model_name), text(small, R.id.car_styles_name)));
        assertEquals(Arrays.asList(Arrays.asList("机油", "美孚", "美孚1号 5W-40 4L", "¥428"), Arrays.asList("机滤", "马勒", "¥58")),
                parts(small));
        assertEquals("¥100", text(small, R.id.server_money));
        // 586 is 428 for oil plus 58 for the filter plus 100 for service.
        assertEquals("586", text(small, R.id.price));

        MainTainDetailsActivity big = openQuote("大保养");
        assertEquals(Arrays.asList(Arrays.asList("机油", "美孚", "美孚1号 5W-40 4L", "¥428"), Arrays.asList("机滤", "马勒", "¥58"),
                Arrays.asList("空气滤芯", "博世", "¥45"), Arrays.asList("空调滤芯", "博世", "¥60")), parts(big));
        assertEquals("¥200", text(big, R.id.server_money));
        // 791 is the parts 428 + 58 + 45 + 60 plus 200 for service.
        assertEquals("791", text(big, R.id.price));
        ((CheckBox) big.findViewById(R.id.self)).setChecked(true);
        // With own parts checked, only the 200 service price remains and the parts list is
        // disabled; unchecking brings back 791.
        assertEquals("200", text(big, R.id.price));
        assertFalse(big.findViewById(R.id.sales_list_gv).isEnabled());
        ((CheckBox) big.findViewById(R.id.self)).setChecked(false);
        assertEquals("791", text(big, R.id.price));

        MainTainDetailsActivity pm = openQuote("更换pm2.5空调滤芯");
        assertEquals(Arrays.asList(Arrays.asList("PM2.5防霾滤芯", "3M", "¥168")), parts(pm));
        assertEquals("¥50", text(pm, R.id.server_money));
        // 218 is the single 168 part plus 50 for service.
        assertEquals("218", text(pm, R.id.price));
    }

    @Test
    public void quoteFollowsTheStyleChosenInTheCatalogue() throws Exception {
        // The baseline of 586 comes from the home car's style, before the catalogue is used.
        assertEquals("586", text(openQuote("小保养"), R.id.price));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarStylesActivity.class)
                .putExtra("car_model_id_new", "131").putExtra("car_new_model_name", "朗逸");
        CarStylesActivity styles = Robolectric.buildActivity(CarStylesActivity.class, intent).setup().get();
        final ListView list = (ListView) styles.findViewById(R.id.car_styles_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Tapping the second style makes it the car's style, so a quote opened afterwards follows
        // it.
        tap(list, 1); // 2013款 1.4TSI 自动豪华版

        MainTainDetailsActivity quote = openQuote("小保养");
        assertEquals("2013款 1.4TSI 自动豪华版", text(quote, R.id.car_styles_name));
        assertEquals("¥120", text(quote, R.id.server_money));
        // 606 is the same 428 and 58 parts plus the new style's 120 service, and the booked order
        // carries 606.
        assertEquals("606", text(quote, R.id.price));
        assertEquals("606", book(quote, "周杰").get("TotlePrice"));
    }

    @Test
    public void choosingAnotherPartReplacesItAndTheTotalFollows() throws Exception {
        MainTainDetailsActivity quote = openQuote("小保养");
        tap((ListView) quote.findViewById(R.id.sales_list_gv), 0);
        // Tapping a part row starts the product list for a result, and its answer is handed back
        // below through receiveResult.
        Intent next = shadowOf(quote).getNextStartedActivityForResult().intent;
        assertEquals(ProductsActivity.class.getName(), next.getComponent().getClassName());

        ProductsActivity products = Robolectric.buildActivity(ProductsActivity.class, next).setup().get();
        assertEquals("机油种类", text(products, R.id.goods));
        ListView list = (ListView) products.findViewById(R.id.products);
        assertEquals(Arrays.asList(Arrays.asList("美孚", "美孚1号 5W-40 4L", "¥428"), Arrays.asList("壳牌", "超凡喜力 5W-30 4L", "¥398")),
                rows(list));
        tap(list, 1);
        assertTrue(products.isFinishing());
        // Picking a product finishes the list with RESULT_FIRST_USER, and that code and intent are
        // then passed to the quote.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(products).getResultCode());

        shadowOf(quote).receiveResult(next, shadowOf(products).getResultCode(), shadowOf(products).getResultIntent());
        assertEquals(Arrays.asList(Arrays.asList("机油", "壳牌", "超凡喜力 5W-30 4L", "¥398"), Arrays.asList("机滤", "马勒", "¥58")),
                parts(quote));
        // 556 is the 398 oil plus the 58 filter plus 100 for service, and the order records OilId
        // 2002 in place of the default 2001.
        assertEquals("556", text(quote, R.id.price));
        Map<String, Object> order = book(quote, "陈明");
        assertEquals(Arrays.asList("2002", "556"), Arrays.asList(order.get("OilId"), order.get("TotlePrice")));

        // A later quote shows the chosen oil, and its order carries it too.
        MainTainDetailsActivity big = openQuote("大保养");
        // The new big-service quote lists the chosen oil first and books it.
        assertEquals(Arrays.asList("机油", "壳牌", "超凡喜力 5W-30 4L", "¥398"), parts(big).get(0));
        assertEquals("2002", book(big, "刘洋").get("OilId"));
    }

    @Test
    public void promoCodeIsAskedForAndAHeldOneTakesItsDiscountOffTheTotal() throws Exception {
        final MainTainDetailsActivity quote = openQuote("小保养");
        EditText code = (EditText) quote.findViewById(R.id.coupon_edt);
        shadowOf(quote).setCurrentFocus(code); // the field a user types in has the focus
        quote.findViewById(R.id.inspection).performClick();
        // An empty code brings up the prompt at once, with no wait.
        assertEquals("请输入优惠码", ShadowToast.getTextOfLatestToast());

        code.setText("Z0000000");
        quote.findViewById(R.id.inspection).performClick();
        waitFor(() -> "优惠码不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code leaves the total at 586.
        assertEquals("586", text(quote, R.id.price));

        code.setText("A9877878");
        quote.findViewById(R.id.inspection).performClick();
        waitFor(() -> shown(quote, R.id.coupon_info));
        assertEquals("优惠金额：¥30", text(quote, R.id.coupon_info));
        // A held code takes off 30: 586 - 30 = 556.
        assertEquals("556", text(quote, R.id.price));
    }
}
