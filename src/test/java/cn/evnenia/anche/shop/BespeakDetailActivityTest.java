/*
 * Drives the quick-booking screen through its submit button and checks that validation stops at
 * the first bad field, in a fixed order: service item, name, phone, plate, time. Each fix clears
 * one toast and exposes the next, so the steps must keep this order. The last submit completes
 * asynchronously. The test then reads the stored order back from the shared backend by owner name
 * and removes it.
 */
package cn.evnenia.anche.shop;

import static cn.evnenia.anche.shop.ShopScreens.intent;
import static cn.evnenia.anche.shop.ShopScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.UserSession;

/** Quick booking: each field's check, then the signed order the stand-in stores. */
@RunWith(RobolectricTestRunner.class)
public class BespeakDetailActivityTest extends AppTestCase {

    /**
     * Clicks submit and compares the latest toast, so each call checks only the message raised by
     * this click.
     */
    static void submitExpecting(BespeakDetailActivity booking, String toast) {
        booking.findViewById(R.id.subscribe).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    static void fill(BespeakDetailActivity booking, int id, String text) {
        ((EditText) booking.findViewById(id)).setText(text);
    }

    @Test
    public void bookingChecksEachFieldThenStoresTheOrder() throws Exception {
        login();
        // Set before the screen opens so that the booking carries shop "1", which the stored
        // ShopId must match.
        UserSession.getInstance().setShopId("1");
        BespeakDetailActivity booking = open(BespeakDetailActivity.class, intent(BespeakDetailActivity.class));
        submitExpecting(booking, "请选择服务项目");
        ((CheckBox) booking.findViewById(R.id.keep)).setChecked(true);
        submitExpecting(booking, "请填写姓名");
        fill(booking, R.id.user_name_edit, "张&伟");
        // A ten-digit number is rejected at the phone check; the eleven-digit number below passes
        // it.
        fill(booking, R.id.phone_number_edit, "1380013800");
        submitExpecting(booking, "请正确填写手机号");
        fill(booking, R.id.phone_number_edit, "13900139000");
        submitExpecting(booking, "请正确填写车牌号");
        fill(booking, R.id.plate_number_edit, "沪A+1234");
        submitExpecting(booking, "请正确填写时间");
        fill(booking, R.id.time_number_edit, "2015-06-01 10:00");
        booking.findViewById(R.id.subscribe).performClick();

        // The success toast only comes after the asynchronous submit, so the test waits for it
        // instead of asserting at once.
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(booking.isFinishing());
        // The name's & and the plate's + are looked up and compared as typed, which shows both
        // characters reach the stored row unchanged.
        Map<String, Object> order = backend.find("shoporders", "OwnerName", "张&伟");
        assertEquals(Arrays.asList("1", "1", "13900139000", "沪A+1234", "1", "2015-06-01 10:00"),
                Arrays.asList(order.get("UserId"), order.get("ShopId"), order.get("OwnerMobile"), order.get("LicenseNo"),
                        order.get("OrderCnt"), order.get("OrderTime")));
        // Removed so that later tests see the shoporders table without this order.
        backend.table("shoporders").remove(order);
    }
}
