/*
 * Opens the record tab as a logged-in user, waits for its empty-state layout to hide, and reads
 * the XListView through MaintainScreens.rows. It then adds an order to the backend, pulls to
 * refresh until the new row appears, and taps a row to check the extras sent to
 * OrderDetailsActivity.
 */
package cn.evnenia.anche.maintain.order;

import static cn.evnenia.anche.maintain.MaintainScreens.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;
import cn.evnenia.anche.R;
import cn.evnenia.anche.maintain.MaintainScreens;
import me.maxwin.view.XListView;

/** The order record tab: the logged-in user's orders, pull to refresh, a tap opens the details. */
@RunWith(RobolectricTestRunner.class)
public class OrderRecordActivityTest extends AppTestCase {

    @Test
    public void recordTabListsTheUsersOrdersRefreshesAndOpensOne() throws Exception {
        login();
        final OrderRecordActivity tab = Robolectric.buildActivity(OrderRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderRecordActivity.class)).setup().get();
        final XListView list = (XListView) tab.findViewById(R.id.check_record_list);
        // The empty-state layout hiding is the sign that the orders have arrived.
        waitFor(() -> !MaintainScreens.shown(tab, R.id.no_content_layout));
        List<List<String>> rows = rows(list);
        // containsAll ignores row order and the empty lists of header and footer rows, and
        // rows.toString() as the message prints every row on failure. Each row reads a time (or a
        // not-finished note), the type with the mileage, and the status.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList(
                Arrays.asList("2015-05-20 10:30", "小保养 15000", "已完成"),
                Arrays.asList("本次保养尚未完成", "大保养 ", "待确认"),
                Arrays.asList("2015-03-08 15:00", "更换pm2.5空调滤芯 12000", "已完成"))));
        assertFalse(rows.toString().contains("沪B67890") || rows.toString().contains("已确认")); // another phone's order

        // A copy of 5001 with a fresh id and ServiceStatus assigned, which the list shows as 已派工.
        Map<String, Object> order = new LinkedHashMap<String, Object>(backend.find("mtorders", "Id", "5001"));
        order.put("Id", backend.nextId());
        order.put("MaintainTime", "2099-01-02 09:00");
        order.put("ServiceStatus", "assigned");
        order.put("CreateTime", "2099-01-01 09:00:00");
        backend.table("mtorders").add(order);
        list.pullToRefresh();
        waitFor(() -> rows(list).contains(Arrays.asList("2099-01-02 09:00", "小保养 15000", "已派工")));

        // rows covers every adapter position, header included, so indexOf yields the adapter
        // position that is handed to tap.
        int position = rows(list).indexOf(Arrays.asList("2015-03-08 15:00", "更换pm2.5空调滤芯 12000", "已完成"));
        tap(list, position);
        Intent next = shadowOf(tab).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("5003", "typePM25"),
                Arrays.asList(next.getStringExtra("order_id"), next.getStringExtra("order_type")));
    }
}
