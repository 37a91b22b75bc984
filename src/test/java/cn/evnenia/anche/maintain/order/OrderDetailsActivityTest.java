/*
 * Drives OrderDetailsActivity under Robolectric against the orders in the backend's mtorders
 * table. Every test logs in, then openDetails sends the order id and type the way the record tab
 * does and polls until the scroll view is visible. The tests compare field texts and which part
 * rows show for each order type. They check that unfinished and already evaluated orders only
 * toast, and follow a finished order into ArtificerEvaluationActivity, reading the written scores
 * back from both the table and the details screen's itemDetail.
 */
package cn.evnenia.anche.maintain.order;

import static cn.evnenia.anche.maintain.MaintainScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;

/** Order details (parts by order type, the evaluation rules) and the evaluation of a finished order. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest extends AppTestCase {

    @Before
    public void loggedIn() {
        // Runs before each test, so every screen below is opened with a logged-in session.
        login();
    }

    /** Opens an order's details as the record tab does, and waits for them to be shown. */
    static OrderDetailsActivity openDetails(String id, String type) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class);
        intent.putExtra("order_id", id);
        intent.putExtra("order_type", type);
        final OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // Tests read texts right after this returns, so they depend on this poll; waitFor retries
        // the condition until it holds.
        waitFor(() -> shown(details, R.id.scrollview));
        return details;
    }

    /**
     * Gives the visibility of the five part rows in a fixed order (engine oil, filter, air, AC,
     * PM), which callers compare with Arrays.equals because arrays have no value equality of their
     * own.
     */
    static boolean[] partRows(OrderDetailsActivity details) {
        int[] ids = {R.id.engine_oil_layout, R.id.filter_layout, R.id.air_layout, R.id.ac_layout, R.id.pm_layout};
        boolean[] shown = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) shown[i] = shown(details, ids[i]);
        return shown;
    }

    @Test
    public void detailsShowThePartsOfTheOrderTypeUnlessOwnParts() throws Exception {
        OrderDetailsActivity small = openDetails("5001", "type1");
        // The expected model text keeps its leading space, so the shown text is compared as it is,
        // not trimmed.
        assertEquals(Arrays.asList("上汽大众", " 朗逸", "2013款 1.6L 自动舒适版", "沪A12345", "15000", "2015-05-20 10:30", "586"),
                Arrays.asList(text(small, R.id.car_brand_name), text(small, R.id.car_model_name), text(small, R.id.car_styles_name),
                        text(small, R.id.plate_number), text(small, R.id.mileage), text(small, R.id.this_time),
                        text(small, R.id.title_money)));
        // A type1 order shows only the oil and filter rows.
        assertTrue(Arrays.equals(new boolean[] {true, true, false, false, false}, partRows(small)));
        assertEquals(Arrays.asList("美孚 美孚1号 5W-40 4L", "马勒"), Arrays.asList(text(small, R.id.engine_oil), text(small, R.id.filter)));

        OrderDetailsActivity big = openDetails("5002", "type2");
        // type2 adds the air and AC rows; the PM row stays hidden.
        assertTrue(Arrays.equals(new boolean[] {true, true, true, true, false}, partRows(big)));
        assertEquals(Arrays.asList("壳牌 超凡喜力 5W-30 4L", "马勒", "博世", "马勒"), Arrays.asList(text(big, R.id.engine_oil),
                text(big, R.id.filter), text(big, R.id.air), text(big, R.id.ac)));

        OrderDetailsActivity ownParts = openDetails("5003", "typePM25");
        // typePM25 hides all five rows.
        assertTrue(Arrays.equals(new boolean[] {false, false, false, false, false}, partRows(ownParts)));
    }

    @Test
    public void evaluationIsRefusedForUnfinishedAndEvaluatedOrders() throws Exception {
        OrderDetailsActivity unfinished = openDetails("5002", "type2");
        unfinished.findViewById(R.id.evaluation).performClick();
        assertEquals("订单尚未完成，无法评价", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unfinished).getNextStartedActivity());

        OrderDetailsActivity evaluated = openDetails("5003", "typePM25");
        evaluated.findViewById(R.id.evaluation).performClick();
        assertEquals("您已评价过了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(evaluated).getNextStartedActivity());
    }

    @Test
    public void evaluatingAFinishedOrderStoresStarsAndTextAndTheDetailsShowItEvaluated() throws Exception {
        // Copies order 5001 under a fresh id, so the evaluation writes to a new row and the seeded
        // 5001 that the other tests read stays untouched.
        Map<String, Object> order = new LinkedHashMap<String, Object>(backend.find("mtorders", "Id", "5001"));
        final String id = backend.nextId();
        order.put("Id", id);
        backend.table("mtorders").add(order);
        final OrderDetailsActivity details = openDetails(id, "type1");
        details.findViewById(R.id.evaluation).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ArtificerEvaluationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("order_id"));

        // Built from the very intent the details screen started, so it carries the new order id.
        final ArtificerEvaluationActivity evaluation = Robolectric.buildActivity(ArtificerEvaluationActivity.class, next).setup().get();
        evaluation.findViewById(R.id.release).performClick();
        // With no text the release button only toasts, and the screen stays open.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluation.isFinishing());

        // Stars map to scores one above their suffix: attitude_star_2 is stored as AScore "3" and
        // quality_star_3 as QScore "4", as asserted below.
        evaluation.findViewById(R.id.attitude_star_2).performClick();
        evaluation.findViewById(R.id.quality_star_3).performClick();
        ((android.widget.EditText) evaluation.findViewById(R.id.review_content)).setText("准时+细心 & 耐心");
        // The text holds + and &, so the stored Comment shows that they survive the request
        // unchanged.
        evaluation.findViewById(R.id.release).performClick();
        // Release completes asynchronously here, so finishing is polled before the toast and the
        // stored row are read.
        waitFor(() -> evaluation.isFinishing());
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = backend.find("mtorders", "Id", id);
        assertEquals(Arrays.asList("准时+细心 & 耐心", "3", "4", "commented"),
                Arrays.asList(stored.get("Comment"), stored.get("AScore"), stored.get("QScore"), stored.get("CustomerStatus")));

        // The details screen, still open behind, learns the commented status on its own; once
        // itemDetail shows it, evaluation is refused again.
        waitFor(() -> "commented".equals(details.itemDetail.CustomerStatus));
        details.findViewById(R.id.evaluation).performClick();
        assertEquals("您已评价过了", ShadowToast.getTextOfLatestToast());
    }
}
