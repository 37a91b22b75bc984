/*
 * Exercises the booking form that follows a maintenance quote: its required-field checks, the
 * order row it writes to the backend's mtorders table, the success dialog, and the city wheel that
 * sets the address prefix. The @Before step fixes the home car, empties the static service list
 * and puts the session in a known city and area, and the form reads these when it opens.
 * openBooking, fill and book are steps the quote tests reuse. book types a fixed phone and the
 * given fields, taps schedule and waits for resultDialog, after which the order can be looked up
 * by name.
 */
package cn.evnenia.anche.maintain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.MainActivity;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;
import cn.evnenia.anche.base.CityData;
import cn.evnenia.anche.base.IntentKeys;
import cn.evnenia.anche.wheel.view.WheelView;

/** The booking form: its checks, the order it submits, the success dialog. */
@RunWith(RobolectricTestRunner.class)
public class BookingDetailsActivityTest extends AppTestCase {

    @Before
    public void homeCarInShanghai() {
        setHomeCar();
        // The service list is static, so clearing it keeps a quote opened here from reusing
        // services that an earlier test loaded.
        MainTainDetailsActivity.mServerInfoList.clear();
        // These two values become the address label, joined with a space, and the prefix of the
        // order's address, joined without one.
        UserSession.getInstance().setCityName("上海市");
        UserSession.getInstance().setAreaName("浦东新区");
    }

    static BookingDetailsActivity openBooking(Intent intent) {
        return Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
    }

    static void fill(BookingDetailsActivity booking, int id, String text) {
        ((EditText) booking.findViewById(id)).setText(text);
    }

    /** Books with the phone 13800138000 and the name, street address and remarks, and waits for the answer. */
    static void book(final BookingDetailsActivity booking, String name, String address, String remarks) throws Exception {
        fill(booking, R.id.phone_number_edit, "13800138000");
        fill(booking, R.id.name_edit, name);
        fill(booking, R.id.address_edit, address);
        fill(booking, R.id.remarks_edit, remarks);
        booking.findViewById(R.id.schedule).performClick();
        // resultDialog is set when the request answers, so a caller can read mtorders as soon as
        // this returns.
        waitFor(() -> booking.resultDialog != null);
    }

    @Test
    public void bookingAsksForPhoneAndAddress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class);
        intent.putExtra(IntentKeys.MAINTAIN_TYPE, "小保养");
        BookingDetailsActivity booking = openBooking(intent);
        // Nothing is filled in yet, so the phone is the first check to fail.
        booking.findViewById(R.id.schedule).performClick();
        assertEquals("请正确输入您的联系方式", ShadowToast.getTextOfLatestToast());

        fill(booking, R.id.phone_number_edit, "13800138000");
        // An address of only spaces is rejected with the same message as an empty one.
        fill(booking, R.id.address_edit, "  ");
        booking.findViewById(R.id.schedule).performClick();
        assertEquals("请输入预约地址", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingSubmitsTheQuotedOrderAndTheSuccessDialogLeadsToMain() throws Exception {
        // The quote comes first so that the booking carries its prices. With the code applied, the
        // big-service total drops from 791 to 771, and the wait makes sure the discounted total is
        // in place before the next step.
        final MainTainDetailsActivity quote = MainTainDetailsActivityTest.openQuote("大保养");
        ((EditText) quote.findViewById(R.id.coupon_edt)).setText("B5566778");
        shadowOf(quote).setCurrentFocus(quote.findViewById(R.id.coupon_edt));
        quote.findViewById(R.id.inspection).performClick();
        waitFor(() -> "771".equals(text(quote, R.id.price)));
        quote.findViewById(R.id.next_step).performClick();
        Intent next = shadowOf(quote).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), next.getComponent().getClassName());

        final BookingDetailsActivity booking = openBooking(next);
        // The label shows the session city and area set in @Before, joined by a space.
        assertEquals("上海市 浦东新区", text(booking, R.id.address_city));
        book(booking, "王芳", "世纪大道100号", "上午");
        assertTrue(texts(booking.resultDialog.dialog.getWindow().getDecorView()).containsAll(Arrays.asList("预约成功", "稍后客服将会与您联系")));

        Map<String, Object> order = backend.find("mtorders", "Name", "王芳");
        assertNotNull(order);
        // The order carries the home car's model id, the big-service type, the four default part
        // ids, 0 for own parts, the code, the phone, the address as city, area and street with no
        // spaces, the remarks, the discounted total and the toconfirm status.
        assertEquals(Arrays.asList("1311", "type2", "2001", "2101", "2201", "2301", "0", "B5566778", "13800138000",
                "上海市浦东新区世纪大道100号", "上午", "771", "toconfirm"),
                Arrays.asList(order.get("ModelId"), order.get("Type"), order.get("OilId"), order.get("FilterId"),
                        order.get("AirFilterId"), order.get("ACFilterId"), order.get("IsSelfParts"), order.get("PromoCode"),
                        order.get("PhoneNumber"), order.get("Address"), order.get("Remark"), order.get("TotlePrice"),
                        order.get("ServiceStatus")));

        // The dialog's OK button leads to the main screen.
        booking.resultDialog.getOkButton().performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cityWheelOpensTurnsAndSavesItsChoiceIntoTheAddress() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class);
        intent.putExtra(IntentKeys.MAINTAIN_TYPE, "小保养");
        // with_accessory makes the order use the customer's own parts, so IsSelfParts is "1" and
        // the total is the small-service price of 100 alone.
        intent.putExtra("with_accessory", true);
        final BookingDetailsActivity booking = openBooking(intent);
        booking.findViewById(R.id.address_layout).performClick();
        Dialog wheelDialog = ShadowDialog.getLatestDialog();
        assertTrue(wheelDialog.isShowing());
        // The wheel's first column holds only the one province, and the area column starts on the
        // session's area.
        assertEquals(Arrays.asList("上海市"), texts(wheelDialog.findViewById(R.id.wheelcity_country)));
        WheelView city = (WheelView) wheelDialog.findViewById(R.id.wheelcity_city);
        assertEquals(Arrays.asList(CityData.CITIES[0]).indexOf("浦东新区"), city.getCurrentItem());
        // Turning to index 2 and saving writes the province and that area into the label;
        // reopening shows that the wheel keeps the saved index.
        city.setCurrentItem(2);
        click(wheelDialog.getWindow().getDecorView(), "保存");
        assertEquals(CityData.PROVINCES[0] + " " + CityData.CITIES[0][2], text(booking, R.id.address_city));

        booking.findViewById(R.id.address_layout).performClick();
        assertEquals(2, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelcity_city)).getCurrentItem());
        // The reopened wheel is dismissed without saving, so the order keeps the area that was
        // saved before.
        ShadowDialog.getLatestDialog().dismiss();

        book(booking, "赵强", "漕溪北路88号", "");
        Map<String, Object> order = backend.find("mtorders", "Name", "赵强");
        assertEquals(Arrays.asList("上海市徐汇区漕溪北路88号", "1", "100"),
                Arrays.asList(order.get("Address"), order.get("IsSelfParts"), order.get("TotlePrice")));
    }

    @Test
    public void withNoLocationTheDefaultCityShowsAndAnUnturnedWheelKeepsIt() throws Exception {
        UserSession.getInstance().setCityName("*上海"); // the session's default city, as with no location fix
        UserSession.getInstance().setAreaName("徐汇区");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class);
        intent.putExtra(IntentKeys.MAINTAIN_TYPE, "小保养");
        final BookingDetailsActivity booking = openBooking(intent);
        // Although the session city is "*上海", the label shows "上海市" with the area. Saving an
        // unturned wheel changes nothing, and the order uses the same prefix.
        assertEquals("上海市 徐汇区", text(booking, R.id.address_city));
        booking.findViewById(R.id.address_layout).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存");
        assertEquals("上海市 徐汇区", text(booking, R.id.address_city));

        book(booking, "钱军", "漕溪北路88号", "");
        assertEquals("上海市徐汇区漕溪北路88号", backend.find("mtorders", "Name", "钱军").get("Address"));
    }

    @Test
    public void aPickedCityAndTypedTextWithAmpersandPlusAndHashReachTheOrderWhole() throws Exception {
        // Picking index 2 and saving overrides this session city, so the order's address begins
        // with the wheel's city and area.
        UserSession.getInstance().setCityName("北京");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookingDetailsActivity.class);
        intent.putExtra(IntentKeys.MAINTAIN_TYPE, "小保养");
        final BookingDetailsActivity booking = openBooking(intent);
        booking.findViewById(R.id.address_layout).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelcity_city)).setCurrentItem(2);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存");
        // The name, address and remarks hold &, +, # and %, and the order must keep them exactly;
        // the order is found by the name with its ampersand.
        book(booking, "孙&李", "漕溪北路88号 A+B座", "机油+机滤 & 5#门 50%");
        Map<String, Object> order = backend.find("mtorders", "Name", "孙&李");
        assertNotNull(order);
        assertEquals(Arrays.asList("上海市徐汇区漕溪北路88号 A+B座", "机油+机滤 & 5#门 50%", "13800138000"),
                Arrays.asList(order.get("Address"), order.get("Remark"), order.get("PhoneNumber")));
    }

    /** Taps the view under the root that shows the text. */
    static boolean click(View root, String text) {
        // Depth-first search: the first TextView whose text matches is clicked and the result of
        // performClick is returned. A match that reports no handled click returns false, so the
        // search goes on to later siblings, and false at the top means nothing matched and was
        // clicked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root.performClick();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (click(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
