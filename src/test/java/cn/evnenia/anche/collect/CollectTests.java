/*
 * Seeds rows into the backend's favs table and counts a list's data rows, for the collect, coupon
 * and points tests.
 */
package cn.evnenia.anche.collect;

import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.Map;

import cn.evnenia.anche.AppTestCase;

/** Small helpers the collect, coupon and points tests share. */
class CollectTests {
    /** Adds a collect of the user to the stand-in, as fav/add stores it. */
    static void fav(String userId, String favType, String favId, String favSubId) {
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("UserId", userId);
        f.put("FavType", favType);
        f.put("FavId", favId);
        f.put("FavSubId", favSubId);
        AppTestCase.backend.table("favs").add(f);
    }

    /** The number of rows the list shows, without the list's header and footer rows. */
    static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // Lists such as XListView add their own header and footer rows to the adapter count. With
        // one of each, a count of 5 means 3 data rows. A missing adapter counts as 0, so waitFor
        // can poll before the first load.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

}
